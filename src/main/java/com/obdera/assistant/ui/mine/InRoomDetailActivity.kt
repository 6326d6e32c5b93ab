/*
 * Shows the read-only details of one OutInRoom record taken from the "data" extra. The lazy cast
 * runs on first use in initView, so the extra must be present. A status of 1 shows yes and any
 * other value shows no.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.OutInRoom
import kotlinx.android.synthetic.main.activity_in_room.*

class InRoomDetailActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.activity_in_room

    private val data by lazy { intent.getSerializableExtra("data") as OutInRoom }

    override fun initView() {
        setTitle("入科详情")
        tv_name.text = data.studentName
        tv_sex.text = data.genderName
        tv_room.text = data.sectionName
        tv_start_date.text = data.startDate
        tv_end_date.text = data.endDate
        tv_is_arrive.text = if (data.status == 1) "是" else "否"
        // Shows only the first 16 characters of checkTime; a null checkTime leaves the field
        // empty.
        tv_arrive_time.text = data.checkTime?.substring(0, 16)
    }

    override fun initClick() {

    }
}
