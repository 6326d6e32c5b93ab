/*
 * Renders the rotation list into WorkFragment: the current, previous and next departments, their
 * teachers, and attendance progress bars. On success it first resets every view to placeholders
 * and clears the fragment's currentSectionId and lastSectionId. It then overwrites the views from
 * entries whose order field matches. Each callback dismisses the hosting fragment's loading
 * dialog. Errors always show a refresh-failed toast, and the login-expired message also triggers a
 * logout to LoginActivity.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Row
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.views.MyProgressBar

/**
 * 轮科信息网络结果处理
 */
class StudentTurnSubscriber(private val fragment: BaseFragment, private val showToast: Boolean, requestHelper: RequestHelper, private val workFragment: WorkFragment, owner: WorkFragment) : ResultDataSubscriber<Row>(requestHelper) {
    /**
     * Entries are matched on order values "current", "previous" and "next". Other values are
     * ignored, and a missing entry leaves its placeholders and zero progress in place.
     */
    override fun onSuccess(code: Int, list: ArrayList<Row>) {
        fragment.dismissDialog()
        // Both ids are shared state on WorkFragment. They are blanked first so a section absent
        // from this result does not keep an old id.
        workFragment.currentSectionId = ""
        workFragment.lastSectionId = ""

        // Progress bars restart at 0 before any entry is applied.
        workFragment.view!!.findViewById<MyProgressBar>(R.id.progress_now).setProgress(0)
        workFragment.view!!.findViewById<MyProgressBar>(R.id.progress_last).setProgress(0)

        // The "——" placeholders remain wherever no matching entry arrives.
        workFragment.view!!.findViewById<TextView>(R.id.tv_current_name).text = workFragment.getString(R.string.current_turn,"——")
        workFragment.view!!.findViewById<TextView>(R.id.tv_last_name).text = workFragment.getString(R.string.last_trun, "——")

        workFragment.view!!.findViewById<TextView>(R.id.tv_current_teacher).text = workFragment.getString(R.string.teacher_value, "——")
        workFragment.view!!.findViewById<TextView>(R.id.tv_last_teacher).text = workFragment.getString(R.string.teacher_value, "——")

        workFragment.view!!.findViewById<TextView>(R.id.tv_next_time).text = ""
        workFragment.view!!.findViewById<TextView>(R.id.tv_next_name).text = workFragment.getString(R.string.next_turn,"——")

        // If two entries share an order value, the later one wins, since each simply overwrites
        // the views.
        list.forEach { data ->
            when (data.order) {
                "current" -> {
                    workFragment.view!!.findViewById<TextView>(R.id.tv_current_name).text = workFragment.getString(R.string.current_turn,data.sectionName)
                    workFragment.view!!.findViewById<TextView>(R.id.tv_current_teacher).text = workFragment.getString(R.string.teacher_value, data.teacherName)
                    // A missing count or workday shows 0 with the "暂无" label instead of a ratio.
                    if (data.approvalCount == null || data.workday == null) {
                        workFragment.view!!.findViewById<MyProgressBar>(R.id.progress_now).setProgress(0,"暂无")
                    } else {
                        // Integer percentage: 7 approvals over 20 workdays gives 700/20 = 35, and
                        // 13 over 30 truncates to 43. A workday of 0 yields 0 rather than
                        // dividing.
                        workFragment.view!!.findViewById<MyProgressBar>(R.id.progress_now).setProgress(if (data.workday == 0) 0 else (data.approvalCount ?: 0) * 100 / (data.workday ?: 1))
                    }
                    // Only the current and previous entries record a section id; next does not.
                    workFragment.currentSectionId = data.sectionId
                }
                "previous" -> {
                    workFragment.view!!.findViewById<TextView>(R.id.tv_last_name).text = workFragment.getString(R.string.last_trun, data.sectionName)
                    workFragment.view!!.findViewById<TextView>(R.id.tv_last_teacher).text = workFragment.getString(R.string.teacher_value, data.teacherName)
                    if (data.approvalCount == null || data.workday == null) {
                        workFragment.view!!.findViewById<MyProgressBar>(R.id.progress_last).setProgress(0,"暂无")
                    } else {
                        workFragment.view!!.findViewById<MyProgressBar>(R.id.progress_last).setProgress(if (data.workday == 0) 0 else (data.approvalCount ?: 0) * 100 / (data.workday ?: 1))
                    }
                    workFragment.lastSectionId = data.sectionId
                }
                "next" -> {
                    // Each date keeps its first ten characters with dashes turned into slashes, so
                    // a yyyy-MM-dd prefix becomes yyyy/MM/dd. A non-null date shorter than ten
                    // characters throws, and a null date is formatted as the text null.
                    workFragment.view!!.findViewById<TextView>(R.id.tv_next_time).text = "时间:%s-%s".format(data.startDate?.substring(0, 10)?.replace("-", "/"), data.endDate?.substring(0, 10)?.replace("-", "/"))
                    workFragment.view!!.findViewById<TextView>(R.id.tv_next_name).text = workFragment.getString(R.string.next_turn, data.sectionName)
                }
            }
        }
    }


    /**
     * The single-object callback only closes the dialog.
     */
    override fun onSuccess(msg: String?, data: Row?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * The dialog is closed before the base error handling runs.
     */
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // This toast appears on every error, alongside whatever the base class shows.
        workFragment.myToast("轮转信息刷新失败")
        // Exact match on the session-expired message clears userId, opens login and finishes the
        // main activity if one is registered.
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
