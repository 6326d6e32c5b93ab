/*
 * Fills the lesson-change review card on WorkFragment from a list of CourseChange items. The first
 * item's state, colour, apply date, applicant, course and new time slot go into the card's text
 * views, and the card's click listener is bound to that item. A zero total or an empty list blanks
 * the fields, shows a placeholder line and installs the shared no-op listener instead. Every
 * callback first dismisses the host fragment's loading dialog. Errors also toast a refresh failure
 * and, on the login-expired message, sign the user out and open LoginActivity.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.CourseChange
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.textColorResource

// outerFragment is accepted for the caller's signature but not used
class ChangeLessonCheckSubscriber(private val fragment: BaseFragment, private val showToast: Boolean, helper: RequestHelper, val workFragment: WorkFragment, outerFragment: WorkFragment) : ResultDataSubscriber<CourseChange>(helper) {
    override fun onSuccess(total: Int, data: ArrayList<CourseChange>?) {
        fragment.dismissDialog()
        // Both conditions must hold. For example, total 3 with an empty list still takes the else
        // branch and shows the placeholder.
        if (total != 0 && !data.isNullOrEmpty()) {
            // Only the first record is shown, even when the server returns several.
            val info =data[0] as CourseChange
            workFragment.requireView().findViewById<TextView>(R.id.tv_change_state).text = info.stateStr
            workFragment.requireView().findViewById<TextView>(R.id.tv_change_state).textColorResource = info.statusColor
            workFragment.requireView().findViewById<TextView>(R.id.tv_lesson_change_time).text = String.format("申请时间：%s", info.applyDate)
            workFragment.requireView().findViewById<TextView>(R.id.tv_change_teacher).text = String.format("申请人：%s", info.userName)
            workFragment.requireView().findViewById<TextView>(R.id.tv_lesson).text = String.format("申请课程：%s",  info.courseName)
            workFragment.requireView().findViewById<TextView>(R.id.tv_lesson_time).text = String.format("上课时间：%s %s-%s", info.newTeachDate, info.newFromTime, info.newToTime)
            // A new listener is bound on every refresh and replaces the previous one, so a tap
            // refers to the record currently on screen.
            workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_lesson_change_check).setOnClickListener(ChangeLessonCheckClickListener(info, this))
        } else {
            workFragment.requireView().findViewById<TextView>(R.id.tv_change_state).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_lesson_change_time).text = "暂无待审核信息"
            workFragment.requireView().findViewById<TextView>(R.id.tv_change_teacher).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_lesson).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_lesson_time).text = ""
            // The listener must be reset here. Without this line the card would keep the previous
            // record's listener after a later result comes back empty.
            workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_lesson_change_check).setOnClickListener(ChangeLessonCheckEmptyClickListener)

        }
    }

    override fun onSuccess(msg: String?, data: CourseChange?) {
        fragment.dismissDialog()
        val totals = data as CourseChange
    }

    override fun isShowToast() = showToast
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // This toast runs on every error, before the login check.
        workFragment.myToast("调课审核信息刷新失败")
        // This is an exact string match on the server message. Any other wording gets only the
        // toasts.
        if (msg == "未登录或登录失效") {
            // Removing the stored userId signs the user out locally before the login screen is
            // opened.
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            // mainActivity may be null, and then only the login screen opens.
            HuachuangApp.mainActivity?.finish()
        }
    }

}
