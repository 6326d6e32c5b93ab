/*
 * Renders a Course list into three fixed rows on WorkFragment, each made of a name view, a time
 * view and a divider. Every result first hides all nine views, then re-shows and fills one row per
 * item by index. Each filled name view gets its own CourseDetailClickListener, which holds that
 * course and this subscriber and reaches workFragment through it. Errors dismiss the dialog, run
 * the base handler and, on the login-expired message, clear userId, open LoginActivity and finish
 * the main activity.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Course
import com.obdera.assistant.ui.accout.LoginActivity

//课程列表，最多展示前三条
/**
 * workFragment is public so that the detail click listeners can reach it.
 */
class CourseDataSubscriber(
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper?,
    val workFragment: WorkFragment
) : ResultDataSubscriber<Course>(helper) {

    /**
     * The first Int argument, named total in the sibling subscribers, is not read here; only the
     * list drives the rows.
     */
    override fun onSuccess(code: Int, list: ArrayList<Course>) {
        fragment.dismissDialog()
        // Hiding everything before filling is what clears stale rows. For example, a result of 3
        // courses followed by one of 1 leaves only row 1 visible.
        gone(workFragment.requireView().findViewById(R.id.tv_list_1_item_1))
        gone(workFragment.requireView().findViewById(R.id.tv_list_1_item_2))
        gone(workFragment.requireView().findViewById(R.id.tv_list_1_item_3))

        gone(workFragment.requireView().findViewById(R.id.tv_list_1_time_1))
        gone(workFragment.requireView().findViewById(R.id.tv_list_1_time_2))
        gone(workFragment.requireView().findViewById(R.id.tv_list_1_time_3))

        gone(workFragment.requireView().findViewById(R.id.line_1_list_1))
        gone(workFragment.requireView().findViewById(R.id.line_2_list_1))
        gone(workFragment.requireView().findViewById(R.id.line_3_list_1))
        // An empty list leaves all three rows hidden.
        if (!list.isNullOrEmpty()) {
            // Indexes above 2 match no branch, so a list of 5 fills rows 1 to 3 and drops the
            // rest.
            list.forEachIndexed { index, any ->
                val data = any as Course
                when (index) {
                    0 -> {
                        visible(workFragment.requireView().findViewById(R.id.line_1_list_1))
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_item_1))
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_time_1))
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).text =
                            data.courseName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_1)
                            .text = String.format("%d%s", data.years, data.termName)
                        // Only the name view is clickable; the time view and divider get no
                        // listener.
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1)
                            .setOnClickListener(
                                CourseDetailClickListener1(
                                    data,
                                    this
                                )
                            )
                    }
                    1 -> {
                        visible(workFragment.requireView().findViewById(R.id.line_2_list_1))
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_item_2))
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_time_2))
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).text =
                            data.courseName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_2)
                            .text = String.format("%d%s", data.years, data.termName)
                        // Row 2 repeats row 1's steps against the _2 views and its own listener
                        // class.
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2)
                            .setOnClickListener(
                                CourseDetailClickListener2(
                                    data,
                                    this
                                )
                            )
                    }
                    2 -> {
                        visible(workFragment.requireView().findViewById(R.id.line_3_list_1))
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_item_3))
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_time_3))
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).text =
                            data.courseName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_time_3)
                            .text = String.format("%d%s", data.years, data.termName)
                        // Row 3 repeats the same steps against the _3 views.
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3)
                            .setOnClickListener(
                                CourseDetailClickListener3(
                                    data,
                                    this
                                )
                            )

                    }
                }
            }
        }
    }

    /**
     * The single-object result only closes the dialog; nothing on screen changes.
     */
    override fun onSuccess(msg: String?, data: Course?) {
        fragment.dismissDialog()
    }

    override fun isShowToast() = showToast


    /**
     * On error the rows are left exactly as the last successful result drew them.
     */
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            fragment.startActivity(Intent(fragment.context, LoginActivity::class.java))
            // mainActivity may be null, and then only the login screen opens.
            HuachuangApp.mainActivity?.finish()
        }
    }
}
