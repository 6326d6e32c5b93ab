/*
 * Handles a student-list result by writing a count and up to three student names into the first
 * list block of the work fragment. The list overload resets all nine row views with gone(), then
 * shows and fills the row for each of the first three indices and binds a detail click listener to
 * it. Every callback dismisses the dialog of the passed fragment. On the logged-out message,
 * onError also removes the stored userId, opens LoginActivity and finishes the main activity when
 * one is set.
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
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.accout.LoginActivity

/**
 * fragment supplies the dialog to dismiss and the context for the login redirect, while
 * workFragment owns the views being filled. workFragment is internal so other classes in this
 * module can read it from the subscriber.
 */
class StudentsSubscriber(
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper,
    internal val workFragment: WorkFragment
) : ResultDataSubscriber<Student>(helper) {
    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * count is written as-is and is not checked against list.size.
     */
    override fun onSuccess(count: Int, list: ArrayList<Student>) {
        fragment.dismissDialog()
        // requireView() throws IllegalStateException when the fragment has no view, for example
        // when a response arrives after its view is destroyed.
        workFragment.requireView().findViewById<TextView>(R.id.tv_uncheck_work_count).text = count.toString()
        // All row slots are reset before refilling, so rows from an earlier, longer result do not
        // remain after a shorter one; with an empty list all three rows stay gone.
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_1).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_2).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_3).gone()
        workFragment.requireView().findViewById<View>(R.id.line_1_list_1).gone()
        workFragment.requireView().findViewById<View>(R.id.line_2_list_1).gone()
        workFragment.requireView().findViewById<View>(R.id.line_3_list_1).gone()
        if (!list.isEmpty()) {
            // Only indices 0, 1 and 2 match a branch and the when has no else, so with five
            // students rows 1 to 3 show the first three and the last two are dropped.
            for ((index, o) in list.withIndex()) {
                val student = o as Student
                when (index) {
                    0 -> {
                        workFragment.requireView().findViewById<View>(R.id.line_1_list_1).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_1).visible()
                        // Only the name text is set; tv_list_1_time_1 is shown but its text is not
                        // changed here.
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).text = student.studentName
                        // Each row gets its own listener bound to that row's student and to this
                        // subscriber.
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).setOnClickListener(
                            StudentDetailClickListener(student, this)
                        )
                    }
                    1 -> {
                        workFragment.requireView().findViewById<View>(R.id.line_2_list_1).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_2).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).text = student.studentName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).setOnClickListener(
                            StudentDetailClickListener2(student, this)
                        )
                    }
                    2 -> {
                        workFragment.requireView().findViewById<View>(R.id.line_3_list_1).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_3).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).text = student.studentName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).setOnClickListener(
                            StudentDetailClickListener3(student, this)
                        )
                    }
                }
            }
        }
    }

    /**
     * The single-object overload only dismisses the dialog.
     */
    override fun onSuccess(msg: String?, data: Student?) {
        fragment.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        // The dialog is dismissed before the base handler runs, so it closes on every error and
        // not only on the logged-out one.
        fragment.dismissDialog()
        super.onError(code, msg)
        // Session expired: drop the stored user and go back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            // The safe call means that when mainActivity is null the login screen still opens but
            // no activity is finished.
            HuachuangApp.mainActivity?.finish()
        }
    }
}
