/*
 * Handles the logged-in user's profile response for the work screen. It stores the profile in the
 * global userInfo and in HuachuangApp's static fields, fills the header views, calls initWS and
 * requests gender-specific tips. It then starts the data loads that match HuachuangApp.role. On a
 * login-expired error it clears the stored userId, opens LoginActivity and finishes the main
 * activity.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.UserInfo
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.uitls.userInfo

class GetDataSubscriber(
        private val fragment: BaseFragment,
        private val showToast:Boolean,
        helper: RequestHelper,
val workFragment: WorkFragment
) : ResultDataSubscriber<UserInfo>(helper) {


    /**
     * The list form of the response only closes the dialog; the profile is processed solely by the
     * single-object overload below.
     */
    override fun onSuccess(
            count: Int,
            list: ArrayList<UserInfo>
    ) {
        fragment.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: UserInfo?) {
        fragment.dismissDialog()
        // A null payload still triggers getAskData, the userInfo write and the role-based loads below;
        // only the header, the app fields and the tips request are skipped.
        val result = data as UserInfo?
        workFragment.getAskData()
        userInfo = result
        if (result != null) {
            // The avatar URL is attachURL followed by the avatar path, e.g. "a/" + "b.png" gives
            // "a/b.png"; with no staff or avatar it is attachURL alone.
            workFragment.requireView().findViewById<SimpleDraweeView>(R.id.iv_head).setImageURI("${result.attachURL}${result.staff?.avator ?: ""}")
            HuachuangApp.path = result.attachURL
            HuachuangApp.img = "${result.attachURL}${result.staff?.avator ?: ""}"
            HuachuangApp.name = result.staff?.name ?: ""
            HuachuangApp.studentId = result.student?.id ?: ""
            HuachuangApp.staffId = result.staff?.id ?: ""
            (workFragment.activity!!.application as HuachuangApp).initWS()
            workFragment.requireView().findViewById<TextView>(R.id.tv_name).text = result.staff?.name
            workFragment.requireView().findViewById<TextView>(R.id.tv_room).text = result.staff?.sectionName
            // Subject text, sectionId and currentSectionId are set only for students, so for other
            // users they keep whatever values they had before.
            if (HuachuangApp.isStudent) {
                workFragment.requireView().findViewById<TextView>(R.id.tv_subject).text = result.staff?.majorName
                HuachuangApp.sectionId = result.staff?.sectionId ?: ""
                HuachuangApp.currentSectionId = result.currentSection?.id ?: ""
            }
            val genderName = result.staff?.genderName ?: ""
            if (genderName.isNotEmpty()) {
                // Only the first character of genderName is compared. When genderName is empty,
                // isGirl keeps its previous value, and that value still picks the tips type.
                val gender = genderName.substring(0, 1)
                workFragment.isGirl = gender == "女"
            }
            // tips are requested per gender: 0 for female, 1 otherwise
            HttpManager.getTips(if (workFragment.isGirl) 0 else 1).defaultScheduler().subscribe(
                DataSubscriber(
                    workFragment,
                   true,
                    workFragment,
                    this
                )
            )
        }
        // The role is read from HuachuangApp rather than from this response. Any role not listed
        // falls to else and loads only getTaskData. Within this dispatch, only DeptManager
        // requests getDoctorPassRate.
        when (HuachuangApp.role) {
            "tutor" -> {
                workFragment.getCheckTasks()
                workFragment.getStudents()
                workFragment.getCheckTaskTotal()
            }
            "teacher" -> {
                workFragment.getLeaveCheck()
                workFragment.getWorkCheck()
                workFragment.getActivityCount()
                workFragment.getUnEvaluateTotal()
                workFragment.getTeacherStudent()
            }
            "DeptManager" -> {
                workFragment.getLeaveCheck()
                workFragment.getChangeLessonCheck()
                workFragment.getDoctorPassRate()
                workFragment.getCompletionRate()
                workFragment.getSuperviseRank()
                workFragment.getTraineesTotal()
                workFragment.getTrainingTotal()
                workFragment.getTurnChangeCheck()
                workFragment.getLeaveHospitalCheck()
            }
            "SectionTeachDirector", "SectionDirector", "SectionManager" -> {
                workFragment.getLeaveCheck()
                workFragment.getActivityCountBySection()
                workFragment.getSectionStudentNum()
                workFragment.getLeaveNum()
                workFragment.getInRoom()
                workFragment.getOutRoom()
                workFragment.getTurnData()
            }
            "MajorBaseDirector", "MajorTeachSectionor", "BaseAdministrator" -> {
                workFragment.getActivityCountBySection()
                workFragment.getLeaveNum()
                workFragment.getTrainingTotal()
                workFragment.getCourseList()
            }
            "StudentType_gps" -> {
                workFragment.getTutorList()
                workFragment.getStudentTurn()
                workFragment.getLeaveData()
                workFragment.getTaskData()
                workFragment.getCourseData()
            }
            else -> {
                workFragment.getTaskData()
            }
        }
    }

    override fun isShowToast(): Boolean {
        return showToast
    }
    /**
     * The dialog is closed before the base handling runs. The logout path fires only on an exact
     * match of the server message. It removes the "userId" key with an asynchronous apply, then
     * starts login from this fragment and finishes mainActivity if one is set.
     */
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
