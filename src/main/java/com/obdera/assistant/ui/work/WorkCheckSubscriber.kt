/*
 * Fills the pending-work card on the work screen from one of five per-type work requests, each
 * handled by its own subscriber. The subscribers share two counters kept on the work fragment: how
 * many requests have returned and the summed count of pending items. On the fifth return, a
 * teacher sees the pending total, and the card is blanked if nothing is pending. The first
 * non-empty list to arrive fills the card and binds its click to the matching detail screen.
 * Errors still count as a return.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Work
import com.obdera.assistant.ui.accout.LoginActivity

import org.jetbrains.anko.textColorResource

class WorkCheckSubscriber(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper?,
        val type: String,
        val workFragment: WorkFragment
) : ResultDataSubscriber<Work>(helper) {
    override fun onSuccess(count: Int, list: ArrayList<Work>) {
        fragment.dismissDialog()
        // The counters live on workFragment because all five subscribers update the same totals;
        // for example, counts 2, 0, 1, 0, 0 give workCheckTotal 3 on the fifth return.
        workFragment.workResultCount++
        workFragment.workCheckTotal += count
        // all five work type requests have returned
        if (workFragment.workResultCount == 5) {
            if (HuachuangApp.role == "teacher") {
                workFragment.requireView().findViewById<TextView>(R.id.tv_uncheck_work_count).text = workFragment.workCheckTotal.toString()
            }
            // Clearing tv_work_state matters because its empty text is what marks the card as not
            // yet filled.
            if (workFragment.workCheckTotal == 0) {
                workFragment.requireView().findViewById<TextView>(R.id.tv_work_time).text = "暂无待审批工作量"
                workFragment.requireView().findViewById<TextView>(R.id.tv_work_state).text = ""
                workFragment.requireView().findViewById<TextView>(R.id.tv_work_name).text = ""
                workFragment.requireView().findViewById<TextView>(R.id.tv_work_type).text = ""
                workFragment.requireView().findViewById<TextView>(R.id.tv_work_room).text = ""
                workFragment.requireView().findViewById<TextView>(R.id.tv_work_shift).text = ""
            }
        }
        // show the first pending work only if no other type has filled the card yet
        if (list.isNotEmpty() && workFragment.requireView().findViewById<TextView>(R.id.tv_work_state).text.isEmpty()) {
            val work = list[0] as Work
            // Keeps only the first ten characters of created.
            workFragment.requireView().findViewById<TextView>(R.id.tv_work_time).text = work.created!!.substring(0, 10)
            workFragment.requireView().findViewById<TextView>(R.id.tv_work_state).text = work.stateStr
            workFragment.requireView().findViewById<TextView>(R.id.tv_work_state).textColorResource = work.stateColor
            workFragment.requireView().findViewById<TextView>(R.id.tv_work_name).text = String.format("提交人:%s", work.studentName ?: "——")
            workFragment.requireView().findViewById<TextView>(R.id.tv_work_type).text = String.format("类型:%s", type)
            workFragment.requireView().findViewById<TextView>(R.id.tv_work_room).text = String.format("科室:%s", work.sectionName)

            // For this type the submitter comes from userName, replacing the studentName line
            // written just above.
            if (type == "书写病历") {
                workFragment.requireView().findViewById<TextView>(R.id.tv_work_name).text = String.format("提交人:%s", work.userName ?: "——")
            }
            if (type == "日常工作量") {
                workFragment.requireView().findViewById<TextView>(R.id.tv_work_shift).text = String.format("班次:%s", work.shiftName)
            } else {
                workFragment.requireView().findViewById<TextView>(R.id.tv_work_shift).text = ""
            }
            // The listener gets this subscriber, so the click can use its type to choose the
            // screen.
            workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_work_check).setOnClickListener(WorkCheckClickListener(work, this))
        }
    }

    override fun onSuccess(msg: String?, data: Work?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // a failed type still counts as returned, with no pending work
        onSuccess(0, ArrayList())
        // session expired: clear the stored user and go back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            fragment.startActivity(Intent(fragment.context, LoginActivity::class.java))
            HuachuangApp.mainActivity?.finish()
        }
    }

}
