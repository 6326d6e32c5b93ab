/*
 * Fills the teacher card on WorkFragment from a list of Student results: the count i goes into
 * tv_teacher, and up to three students fill three fixed rows, each made of a name text, a time
 * text and a divider line. Every callback closes the fragment's progress dialog before anything
 * else. Views are looked up through workFragment.requireView() on each use, so WorkFragment's view
 * must still exist when the response arrives, or requireView() throws.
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

import java.util.ArrayList

/**
 * The dialog and the login navigation go through fragment, while all view updates go through
 * workFragment; the two may be different objects.
 */
class TeacherStudentSubscriber (val fragment: BaseFragment, val showToast: Boolean, helper: RequestHelper, val workFragment: WorkFragment): ResultDataSubscriber<Student>(helper){
    override fun onSuccess(i: Int, list: ArrayList<Student>) {
        fragment.dismissDialog()
        workFragment.requireView().findViewById<TextView>(R.id.tv_teacher).text = i.toString()

        // All three rows are hidden first so that a shorter list leaves no stale rows from an
        // earlier response; for example, a refresh that returns one student after three leaves
        // only row 1 visible.
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_1).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_2).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_3).gone()

        workFragment.requireView().findViewById<View>(R.id.line_1_list_1).gone()
        workFragment.requireView().findViewById<View>(R.id.line_2_list_1).gone()
        workFragment.requireView().findViewById<View>(R.id.line_3_list_1).gone()


        // Only indices 0, 1 and 2 have a branch, so a fourth or later student is skipped. An empty
        // list leaves every row hidden while tv_teacher still shows i.
        list.forEachIndexed { index, data ->
            data as Student
            when(index){
                0->{
                    workFragment.requireView().findViewById<View>(R.id.line_1_list_1).visible()
                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).visible()
                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_1).visible()

                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).text = data.staffName
                    // Each response sets a new listener that holds this row's Student and this
                    // subscriber, replacing any listener from an earlier response.
                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).setOnClickListener(
                        TeacherStudentClickListener1(data,this)
                    )
                }
                1->{
                    workFragment.requireView().findViewById<View>(R.id.line_2_list_1).visible()
                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).visible()
                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_2).visible()

                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).text = data.staffName
                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).setOnClickListener(
                        TeacherStudentClickListener2(data,this)
                    )
                }
                2->{
                    workFragment.requireView().findViewById<View>(R.id.line_3_list_1).visible()
                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).visible()
                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_3).visible()

                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).text = data.staffName
                    workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).setOnClickListener(
                        TeacherStudentClickListener3(data,this)
                    )
                }
            }
        }
    }

    /**
     * A single-object result changes no view; only the dialog is closed.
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
        // Session expired: drop the stored user and go back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
