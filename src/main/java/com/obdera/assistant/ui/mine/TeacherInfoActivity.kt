/*
 * Reads one TeacherData from the launching intent, lazily, and copies its fields into the shared
 * profile views. initView and initClick both read that same object, so both depend on the "data"
 * extra.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.gone
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TeacherData
import kotlinx.android.synthetic.main.activity_user_info_detail.*
import org.jetbrains.anko.startActivity

/**
 * Profile of one teacher from the teacher query list ("data"), on the student profile layout:
 * phone call and chat; the study progress and rotation entries do not apply and are hidden.
 */
class TeacherInfoActivity : TransparentStatusBarActivity() {

    /**
     * Precondition: the intent must carry a TeacherData under "data". Without it, the cast fails
     * on first access, which is in initView.
     */
    private val data by lazy { intent.getSerializableExtra("data") as TeacherData }

    override fun setContentView() = R.layout.activity_user_info_detail

    override fun initView() {
        setTitle("老师信息")
        tv_progress.gone()
        tv_turn.gone()
        line_turn.gone()
        data.run {
            // The image address is the app's base path plus the avatar. A null avatar leaves only
            // the base path.
            iv_head.setImageURI(HuachuangApp.path + (avator ?: ""))
            // Falls back to name when teacherName is null.
            tv_name.text = teacherName ?: name
            // Shows only the first character of the gender name. A null genderName leaves the
            // field empty.
            tv_sex.text = genderName?.take(1)
            tv_edu.text = academicName
            tv_major.text = majorName
            tv_degree.text = degreeName
            tv_hospital.text = hospitalName
            tv_position.text = positionName
            tv_title.text = titleName
            tv_num.text = serialNo
            tv_type.text = typeName
            tv_office.text = sectionName
            tv_phone.text = teacherMobile
            tv_year.text = years
        }
    }

    override fun initClick() {
        tv_phone.setOnClickListener { callPhone(data.teacherMobile) }
        tv_chat.setOnClickListener {
            // Null name and avatar are sent as empty strings, so ChatActivity gets a string for
            // each of its three extras.
            startActivity<ChatActivity>("receiverId" to data.staffId,
                "receiverName" to (data.teacherName ?: ""),
                "avatar" to (data.avator ?: ""))
        }
    }
}
