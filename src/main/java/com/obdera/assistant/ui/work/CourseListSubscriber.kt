/*
 * Fills the work screen's pending-evaluation block from a course-list response: it writes the
 * total count, then shows the first three courses as clickable rows. All three row slots (title,
 * time, divider) are hidden first, and only the slots that have a matching row are made visible
 * again. Tapping a title opens NetCourseDetailActivity with that course under the "data" extra.
 * Every view is looked up through workFragment.requireView(), so this must run while that fragment
 * still has a view.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.visible
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.CourseList
import com.obdera.assistant.ui.study.NetCourseDetailActivity

//查询待评价列表
class CourseListSubscriber(
    private val fragment: BaseFragment,
    helper: RequestHelper?,
    private val workFragment: WorkFragment
) : ResultCommonSubscriber<Any?>(helper) {

    /**
     * Takes the response as Any? and casts it to CourseList?; a response of another type would
     * make that cast throw.
     */
    override fun onSuccess(data: Any?) {
        // When list is null, (list?.total).toString() gives the text "null" rather than a number.
        val list = data as CourseList?
        workFragment.requireView().findViewById<TextView>(R.id.tv_unevaluate_count).text =
            (list?.total).toString()
        // Everything is hidden first so rows left over from an earlier, longer response do not
        // stay on screen; e.g. a previous 3-row result followed by a 1-row result leaves only slot
        // 1 visible.
        gone(workFragment.requireView().findViewById(R.id.tv_list_1_item_1))
        gone(workFragment.requireView().findViewById(R.id.tv_list_1_item_2))
        gone(workFragment.requireView().findViewById(R.id.tv_list_1_item_3))

        gone(workFragment.requireView().findViewById(R.id.tv_list_1_time_1))
        gone(workFragment.requireView().findViewById(R.id.tv_list_1_time_2))
        gone(workFragment.requireView().findViewById(R.id.tv_list_1_time_3))

        gone(workFragment.requireView().findViewById(R.id.line_1_list_1))
        gone(workFragment.requireView().findViewById(R.id.line_2_list_1))
        gone(workFragment.requireView().findViewById(R.id.line_3_list_1))
        val rows = list?.rows
        // A null or empty rows list leaves all three slots hidden and only the count updated.
        if (!rows.isNullOrEmpty()) {
            rows.forEachIndexed { index, netCourse ->
                when (index) {
                    0 -> {
                        visible(workFragment.requireView().findViewById(R.id.line_1_list_1))
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_item_1))
                        // The time view is made visible here, but its text is never set in this
                        // method.
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_time_1))
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1).text =
                            netCourse.name
                        // The listener captures this row's netCourse, so each title opens its own
                        // course even though the three branches share the same code.
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_1)
                            .setOnClickListener {
                                workFragment.startActivity(
                                    Intent(
                                        workFragment.context,
                                        NetCourseDetailActivity::class.java
                                    ).putExtra("data", netCourse)
                                )
                            }
                    }
                    1 -> {
                        visible(workFragment.requireView().findViewById(R.id.line_2_list_1))
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_item_2))
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_time_2))
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2).text =
                            netCourse.name
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_2)
                            .setOnClickListener {
                                workFragment.startActivity(
                                    Intent(
                                        workFragment.context,
                                        NetCourseDetailActivity::class.java
                                    ).putExtra("data", netCourse)
                                )
                            }
                    }
                    2 -> {
                        visible(workFragment.requireView().findViewById(R.id.line_3_list_1))
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_item_3))
                        visible(workFragment.requireView().findViewById(R.id.tv_list_1_time_3))
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3).text =
                            netCourse.name
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_1_item_3)
                            .setOnClickListener {
                                workFragment.startActivity(
                                    Intent(
                                        workFragment.context,
                                        NetCourseDetailActivity::class.java
                                    ).putExtra("data", netCourse)
                                )

                            }
                    }
                }
            }
        }
    }
}
