/*
 * Binds Evaluate items into item_teacher_evaluate rows showing a name (toStaffName, falling back
 * to typeName) and a start—end date range. The report button appears only when evaluateFlag is
 * set: a nonzero status shows "已上报" with clicks disabled, and status 0 shows "未上报" and passes the
 * row position to OnBtnClick.
 */
package com.obdera.assistant.ui.chuxiong.adapter

import android.widget.TextView

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Evaluate

import java.util.ArrayList

class TeacherEvaluateAdapter(data: ArrayList<Evaluate>,private val callback:OnBtnClick) : HFRecyclerAdapter<Evaluate>(data,R.layout.item_teacher_evaluate) {
    override fun onBind(holder: ViewHolder, position: Int, data: Evaluate) {
        holder.setText(R.id.tv_name,data.toStaffName?:data.typeName)
        holder.setText(R.id.tv_date,"${data.startDate}—${data.endDate}")
        if (data.evaluateFlag){
            if (data.status != 0){
                holder.setText(R.id.btn_report,"已上报")
                holder.bind<TextView>(R.id.btn_report).visible()
                // Rows are recycled, so the listener is cleared here to stop a view reused from a
                // "未上报" row from still calling back.
                holder.bind<TextView>(R.id.btn_report).apply { setOnClickListener(null); isClickable = false }
            }else{
                holder.setText(R.id.btn_report,"未上报")
                holder.bind<TextView>(R.id.btn_report).visible()
                // The position captured at bind time is what the caller receives.
                holder.bind<TextView>(R.id.btn_report).setOnClickListener {
                    callback.btnClick(position)
                }
            }
        }else{
            // Items without evaluateFlag hide the button entirely rather than leaving it invisible
            // but taking space.
            holder.bind<TextView>(R.id.btn_report).gone()
        }
    }

    interface OnBtnClick{
        fun btnClick(position: Int)
    }
}
