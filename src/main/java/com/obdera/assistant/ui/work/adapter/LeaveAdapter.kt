/*
 * Fills a leave-request row and shows a check-in control only when status is 2 and returnStatus is
 * null, 0 or 1; that control opens FinishLeaveActivity for a result. Every other case hides the
 * control and its divider, so a recycled row never keeps a stale button. The student and major
 * fields are always hidden, and the state text, color and leading icon come straight from the
 * Leave entry.
 */
package com.obdera.assistant.ui.work.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Leave
import com.obdera.assistant.ui.work.FinishLeaveActivity

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColorResource

class LeaveAdapter(data: ArrayList<Leave>) : HFRecyclerAdapter<Leave>(data, R.layout.item_leave) {
    override fun onBind(holder: ViewHolder, position: Int, data: Leave) {
        val tvCheckin = holder.bind<View>(R.id.tv_check_in)

        if (data.status == 2) {
            // A null returnStatus counts the same as 0 or 1, so a status-2 request with no return
            // value still gets the button.
            if (data.returnStatus == null || data.returnStatus == 0||data.returnStatus==1) {
                holder.bind<View>(R.id.view_line).visible()
                tvCheckin.visible()
                // Request code 1 and the "data" extra carry this Leave to FinishLeaveActivity; the
                // hosting context must be a BaseActivity or the cast throws.
                tvCheckin.setOnClickListener {
                    (context as BaseActivity).startActivityForResult<FinishLeaveActivity>(1, "data" to data)
                }
            } else {
                holder.bind<View>(R.id.view_line).gone()
                tvCheckin.gone()
            }
        } else {
            holder.bind<View>(R.id.view_line).gone()
            tvCheckin.gone()
        }

        holder.setText(R.id.tv_state, data.stateStr)
        // Because these views are hidden here, the majorName set further down stays invisible.
        holder.bind<View>(R.id.tv_student_name).gone()
        holder.bind<View>(R.id.tv_title_name).gone()
        holder.bind<View>(R.id.tv_major_name).gone()
        holder.bind<View>(R.id.tv_major_title).gone()
        holder.bind<TextView>(R.id.tv_state).textColorResource = data.stateColor


        holder.bind<TextView>(R.id.tv_state).setCompoundDrawablesWithIntrinsicBounds(data.statusIcon, 0, 0, 0)
        holder.setText(R.id.tv_name, data.sectionName)
        holder.setText(R.id.tv_leave_type, data.typeName)//请假类型
        holder.setText(R.id.tv_major_name, data.majorName)
        // Only the first ten characters of each date are shown; a null date skips substring and
        // passes null on.
        holder.setText(R.id.tv_start_state, data.startDate?.substring(0, 10))
        holder.setText(R.id.tv_end_state, data.endDate?.substring(0, 10))
        holder.setText(R.id.tv_apply_time, data.created)
    }
}
