/*
 * Shows every field of one talk record passed under the "data" extra, as sent by the item click in
 * TalkNoteActivity, filling the text views once in initView; the screen has no click handling.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TalkData
import kotlinx.android.synthetic.main.activity_talk_note_detail.*

class TalkNoteDetailActivity : TransparentStatusBarActivity() {
    // Resolved on first use, so a missing extra, or one that is not a TalkData, makes initView
    // throw on the cast.
    private val data by lazy { intent.getSerializableExtra("data") as TalkData }
    override fun setContentView(): Int {
        return R.layout.activity_talk_note_detail
    }

    override fun initView() {
        setTitle("一对一谈话详情")
        tv_name.text = data.studentName
        tv_major.text = data.majorName
        tv_serial_no.text = data.serialNo
        tv_teacher.text = data.teacherName
        tv_section.text = data.sectionName
        tv_way.text = data.wayName
        tv_talk_time.text = data.talkTime
        tv_content.text = data.content
        tv_notice.text = data.notice
        tv_remark.text = data.remark
        tv_position.text = data.location
        tv_type.text = data.typeName
    }

    override fun initClick() {

    }

}
