/*
 * Drives the leave-hospital review card on the work screen from a StopStudy list request, and
 * every callback first dismisses the fragment's loading dialog. On success the first item fills
 * the card, and its click opens that item's detail through StopStudyClickListener. With no items
 * the fields are blanked, a placeholder text is shown, and the click goes to
 * LeaveHospitalEmptyClickListener. On failure a toast is shown. For the login-expired message the
 * stored userId is also removed, LoginActivity is started and the main activity is finished.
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
import com.obdera.assistant.network.entity.StopStudy
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.setTextColorResource

class LeaveHospitalCheckSubscriber(
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper,
    val workFragment: WorkFragment,
    outerFragment: WorkFragment
) : ResultDataSubscriber<StopStudy>(helper) {

    /**
     * workFragment's toast is shown for every error code and message.
     */
    override fun onError(code: Int, msg: String) {//请求失败
        fragment.dismissDialog()
        super.onError(code, msg)
        workFragment.myToast("轮转调整审核信息刷新失败")
        // Matches the exact server message; any other wording skips the logout steps.
        if (msg == "未登录或登录失效") {
            // The userId entry is removed and applied before LoginActivity is started.
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }

    override fun onSuccess(count: Int, list: ArrayList<StopStudy>) {
        fragment.dismissDialog()
        // count and list must agree. A nonzero count with an empty list falls to the empty branch,
        // so list[0] is never read from an empty list.
        if (count != 0 && list.isNotEmpty()) {
            val data = list[0]
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_hospital_state)
                .text = data.statusStr
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_hospital_state)
                .setTextColorResource(data.statusColor)
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_hospital_time).text =
                String.format("申请时间：%s", data.created)
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_hospital_student).text =
                String.format("申请人：%s", data.studentName)
            workFragment.requireView().findViewById<TextView>(R.id.tv_go_away).text =
                String.format("离职类型：%s", data.typeName)
            workFragment.requireView().findViewById<TextView>(R.id.tv_at_section).text =
                String.format("所在专业：%s", data.majorName)

            workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_leave_hospital_check)
                .setOnClickListener(StopStudyClickListener(data, this))
        } else {
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_hospital_state).text =
                ""
            workFragment.requireView()
                .findViewById<TextView>(R.id.tv_leave_hospital_time).text = "暂无待审核信息"
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_hospital_student).text =
                ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_go_away).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_at_section).text = ""
            // Setting this listener replaces any earlier StopStudyClickListener, so a refresh that
            // returns nothing cannot reopen the previous item.
            workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_leave_hospital_check)
                .setOnClickListener(LeaveHospitalEmptyClickListener)
        }
    }

    /**
     * The single-item callback only closes the dialog; the card is filled from the list callback.
     */
    override fun onSuccess(msg: String?, data: StopStudy?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }
}
