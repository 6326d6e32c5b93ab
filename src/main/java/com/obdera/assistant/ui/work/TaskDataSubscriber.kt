/*
 * Handles a task-list result by writing the names and teacher names of up to three tasks into the
 * second list block of the work fragment. The list overload resets all nine row views with gone(),
 * then shows and fills the row for each of the first three indices. Each filled row gets one of
 * the TaskDataClickListener classes, which opens TaskDetailActivity. The error path dismisses the
 * dialog and, on the logged-out message, clears the stored userId and returns to LoginActivity.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Task
import com.obdera.assistant.ui.accout.LoginActivity

/**
 * fragment supplies the dialog and the login context, and workFragment owns the views.
 * workFragment is internal because the TaskDataClickListener classes read subscriber.workFragment
 * to start the detail screen.
 */
class TaskDataSubscriber(
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper,
    internal val workFragment: WorkFragment
) : ResultDataSubscriber<Task>(helper) {
    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * Unlike the student list, count is not shown anywhere; only the list drives the views.
     */
    override fun onSuccess(count: Int, list: ArrayList<Task>) {
        fragment.dismissDialog()
        // Resetting every slot first means a result with fewer tasks than the previous one leaves
        // no old rows visible.
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_time_1).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_time_2).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_time_3).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_1).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_2).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_3).gone()
        workFragment.requireView().findViewById<View>(R.id.line_1_list_2).gone()
        workFragment.requireView().findViewById<View>(R.id.line_2_list_2).gone()
        workFragment.requireView().findViewById<View>(R.id.line_3_list_2).gone()
        // With an empty list the loop never runs, so all nine views stay gone.
        if (!list.isEmpty()) {
            for ((index, o) in list.withIndex()) {
                val task = o as Task
                // A list of two tasks fills rows 1 and 2, and row 3 stays gone from the reset; a
                // fourth or later task matches no branch and is skipped.
                when (index) {
                    0 -> {
                        workFragment.requireView().findViewById<View>(R.id.line_1_list_2).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_1).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_time_1).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_1).text = task.taskName
                        // The time column of each row shows the task's teacherName.
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_time_1).text = task.teacherName
                        // The three listener classes have identical bodies; each one opens
                        // TaskDetailActivity with the task bound here.
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_1).setOnClickListener(
                            TaskDataClickListener1(task, this)
                        )
                    }
                    1 -> {
                        workFragment.requireView().findViewById<View>(R.id.line_2_list_2).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_2).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_time_2).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_2).text = task.taskName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_time_2).text = task.teacherName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_2).setOnClickListener(
                            TaskDataClickListener2(task, this)
                        )
                    }
                    2 -> {
                        workFragment.requireView().findViewById<View>(R.id.line_3_list_2).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_3).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_time_3).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_3).text = task.taskName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_time_3).text = task.teacherName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_2_item_3).setOnClickListener(
                            TaskDataClickListener3(task, this)
                        )
                    }
                }
            }
        }
    }

    /**
     * The single-object overload only dismisses the dialog.
     */
    override fun onSuccess(msg: String?, data: Task?) {
        fragment.dismissDialog()
        val task = data as Task?
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        // The dialog is dismissed before the base handler runs, so it closes on every error code.
        super.onError(code, msg)
        // Session expired: drop the stored user and go back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            // finish runs only when mainActivity is non-null.
            HuachuangApp.mainActivity?.finish()
        }
    }
}
