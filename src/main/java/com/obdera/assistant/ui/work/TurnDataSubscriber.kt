/*
 * Fills the work screen's first list with up to three student names and gives each name its own
 * click handler. Each list result first hides all three name slots and their divider lines, then
 * shows only the slots the list reaches, so a shorter list never leaves old names showing. Errors
 * close the dialog and then defer to the base subscriber. On the session message, the user is sent
 * back to login.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.accout.LoginActivity

/**
 * fragment is the screen whose loading dialog closes on every outcome; workFragment is the one
 * whose view holds the list slots.
 */
class TurnDataSubscriber(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper?,
        val workFragment: WorkFragment
) : ResultDataSubscriber<Student>(helper) {
    /**
     * Example: a list of two students shows slots one and two with their lines, while slot three
     * stays hidden from the reset above.
     */
    override fun onSuccess(count: Int, list: ArrayList<Student>) {
        fragment.dismissDialog()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).gone()

        workFragment.requireView().findViewById<View>(R.id.line_1_list_1).gone()
        workFragment.requireView().findViewById<View>(R.id.line_2_list_1).gone()
        workFragment.requireView().findViewById<View>(R.id.line_3_list_1).gone()

        // only the first three students are shown
        if (list.isNotEmpty()) {
            // Indexes past 2 match no branch, so a fourth student onward is iterated but changes
            // nothing.
            list.forEachIndexed { index, it ->
                val student = it as Student

                when(index){
                    0 -> {
                        workFragment.requireView().findViewById<View>(R.id.line_1_list_1).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).text = student.studentName
                        // The click handler gets this student and this subscriber, so it can reach
                        // workFragment later.
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).setOnClickListener(TurnDataStudentClick1(student, this))
                    }
                    1 -> {
                        workFragment.requireView().findViewById<View>(R.id.line_2_list_1).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).text = student.studentName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).setOnClickListener(TurnDataStudentClick2(student, this))
                    }
                    2 -> {
                        workFragment.requireView().findViewById<View>(R.id.line_3_list_1).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).text = student.studentName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).setOnClickListener(TurnDataStudentClick3(student, this))
                    }
                }
            }
        }
    }

    /**
     * A single-object result only closes the dialog and leaves the list slots as they were.
     */
    override fun onSuccess(msg: String?, data: Student?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // session expired: clear the stored user and go back to login
        if(msg == "未登录或登录失效"){
            // Removing userId, then starting the login screen and finishing the main activity if
            // one is registered, leaves the user signed out.
            SPUtils.instance().remove("userId").apply()
            fragment.startActivity(Intent(fragment.context, LoginActivity::class.java))
            HuachuangApp.mainActivity?.finish()
        }
    }

}
