/*
 * Binds formative evaluation records into rows whose content depends on HuachuangApp.isStudent.
 * Students see the teacher's serial number, name and creation time, with the source and start-year
 * fields hidden. Other users see the student's serial number, name, source and start year, with
 * the time fields hidden. Every row shows major, section and period. The count field shows how
 * many evaluations exist, and a tap on it is forwarded to a callback registered through
 * setOnBtnClickCallback.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.FormativeEvaluate

import org.jetbrains.anko.setTextColorResource

class FormativeEvaluateAdapter(data: ArrayList<FormativeEvaluate>) : HFRecyclerAdapter<FormativeEvaluate>(data, R.layout.item_formative_evaluate) {
    override fun onBind(holder: ViewHolder, position: Int, data: FormativeEvaluate) {
        // With evaluateTimes of 0 or less, every user sees 未评价. Above 0, a student sees 评价次数 and
        // other users see 已评价.
        val status1= if (data.evaluateTimes>0&&HuachuangApp.isStudent) "评价次数"
        else if (data.evaluateTimes>0&&!HuachuangApp.isStudent) "已评价" else "未评价"

        holder.setText(R.id.tv_status,status1)
        // With evaluateTimes of 3, non-students see 3次 and students see 第3次, both in blue. With 0
        // or less the count text is cleared.
        if(!HuachuangApp.isStudent&&data.evaluateTimes>0){
            (holder.bind(R.id.tv_count) as TextView).setTextColorResource(R.color.blue)
            holder.setText(R.id.tv_count,"${data.evaluateTimes}次")
        }else  if(HuachuangApp.isStudent&&data.evaluateTimes>0){
            (holder.bind(R.id.tv_count) as TextView).setTextColorResource(R.color.blue)
            holder.setText(R.id.tv_count,"第${data.evaluateTimes}次")
        }else{
            holder.setText(R.id.tv_count,"")
        }

        (holder.bind(R.id.tv_status) as TextView).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_list_other, 0, 0, 0)
        if(HuachuangApp.isStudent){
            holder.setText(R.id.tv_serial_no, data.teacherSerialNo)
            holder.setText(R.id.tv_student_name, data.teacherName)
            holder.setText(R.id.tv_time, data.created)
            holder.bind(R.id.tv_source).gone()
            holder.bind(R.id.tv_source_name).gone()
            holder.bind(R.id.tv_start_year).gone()
            holder.bind(R.id.tv_year_name).gone()
        }else{
            holder.setText(R.id.tv_serial_no, data.serialNo)
            holder.setText(R.id.tv_student_name, data.studentName)
            holder.setText(R.id.tv_time, data.formativeDate)
            holder.setText(R.id.tv_start_year, data.startYear.toString())
            holder.setText(R.id.tv_source, data.sourceName)
            // For non-students tv_time is filled with formativeDate and then hidden along with its
            // label, so that value is not visible.
            holder.bind(R.id.tv_time).gone()
            holder.bind(R.id.tv_time_name).gone()
        }
        holder.setText(R.id.tv_major, data.majorName)
        holder.setText(R.id.tv_office, data.sectionName)
        holder.setText(R.id.tv_period, "${data.startDate}至${data.endDate}")
        // The listener is attached to every row, even when the count text is empty, and it passes
        // that row's record to the callback.
        holder.bind(R.id.tv_count).setOnClickListener {
            onBtnClickCallback?.onBtnClickCallback(data)
        }
    }
    /**
     * Null until setOnBtnClickCallback is called, and taps do nothing while it is null.
     */
    private var onBtnClickCallback: OnBtnClickCallback? = null

    fun setOnBtnClickCallback(onBtnClickCallback: OnBtnClickCallback?) {
        this.onBtnClickCallback = onBtnClickCallback
    }

    /**
     * Implemented by the caller to react to a tap on a row's count, and receives that row's
     * record.
     */
    interface OnBtnClickCallback {
        fun onBtnClickCallback(data: FormativeEvaluate)

    }
}
