/*
 * Binds TeachActivity records into activity rows and, for student users only, decides whether the
 * evaluate button shows and what it does. The button state comes from a chain of checks on status,
 * stuActStatus and evalId, and each branch returns early once it has set the button. An active
 * evaluate button passes the row position to the OnEvaluate callback given in the constructor.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.View
import android.widget.TextView
import android.widget.Toast
import cn.jiguang.dy.Protocol
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TeachActivity
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.setTextColorResource

//教学活动Adapter
class TeachActivityAdapter(datas: ArrayList<TeachActivity>, private val callback: OnEvaluate) : HFRecyclerAdapter<TeachActivity>(datas, R.layout.item_teach_activity) {

    override fun onBind(holder: ViewHolder, position: Int, data: TeachActivity) {
        holder.setText(R.id.tv_title, data.subject)
        holder.setText(R.id.tv_teacher, String.format("讲师：%s", data.teacherName))
        // Start date cut to its first ten characters, followed by startTime.
        holder.setText(R.id.tv_time, String.format("%s %s", data.startDate?.substring(0, 10), data.startTime))
        holder.setText(R.id.tv_address, data.location)
        holder.setText(R.id.tv_state, data.stateStr)
        (holder.bind<TextView>(R.id.tv_state)).setTextColorResource(data.stateColor)
        // Rows are recycled, so every path below sets visibility itself, either in a branch or
        // through the final GONE.
        val tvEvaluate = holder.bind<TextView>(R.id.tv_evaluate)
        //仅学生端显示评价按钮
        if (HuachuangApp.isStudent && data.status == 2 && data.stuActStatus == 1) {
            // Status 2 with stuActStatus 1 and no evalId shows an enabled 未结束 button that only
            // shows a toast saying the activity has not ended.
            if (data.evalId.isNullOrEmpty()) {//未评价
                tvEvaluate.text = "未结束"
                tvEvaluate.visibility = View.VISIBLE
                tvEvaluate.isEnabled = true
                tvEvaluate.backgroundDrawable = context.resources.getDrawable(R.drawable.bg_blue_line_4dp)
                tvEvaluate.setOnClickListener {
                    Toast.makeText(Protocol.mContext, "教学活动状态未结束,无法评价!", Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
        // Status 3 with stuActStatus 1 and no evalId is the only case that wires the button to
        // callback.onEvaluate with this row's position.
        if (HuachuangApp.isStudent && data.status == 3 && data.stuActStatus == 1) {
            if (data.evalId.isNullOrEmpty()) {//未评价
                tvEvaluate.visibility = View.VISIBLE
                tvEvaluate.text = "评价"
                tvEvaluate.isEnabled = true
                tvEvaluate.backgroundDrawable = context.resources.getDrawable(R.drawable.bg_blue_line_4dp)
                tvEvaluate.setOnClickListener { callback.onEvaluate(position) }
                return
            }
        }
        // Status 3 with any stuActStatus other than 0 and an evalId shows a disabled 已评价 label
        // with no background.
        if (HuachuangApp.isStudent && data.status == 3 && data.stuActStatus != 0) {
            if (data.evalId.isNullOrEmpty().not()) {//已评价
                tvEvaluate.text = "已评价"
                tvEvaluate.visibility = View.VISIBLE
                tvEvaluate.isEnabled = false
                tvEvaluate.backgroundDrawable = null
                return
            }
        }
        // Any other combination, and any non-student user, hides the button.
        tvEvaluate.visibility = View.GONE
    }

    /**
     * Supplied through the constructor, it receives the position of the row whose evaluate button
     * was tapped.
     */
    interface OnEvaluate {
        fun onEvaluate(position: Int)
    }
}
