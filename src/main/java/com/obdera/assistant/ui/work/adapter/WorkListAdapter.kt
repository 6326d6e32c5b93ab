/*
 * Renders work records whose layout depends on the adapter-wide type string, which the host sets
 * before binding and which applies to every row. The type picks which name field fills tv_name and
 * which date field fills tv_time, and only its default value shows the shift fields. When
 * HuachuangApp.isStudent is true, the name fields are hidden.
 */
package com.obdera.assistant.ui.work.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Work

import org.jetbrains.anko.textColorResource

class WorkListAdapter(data: ArrayList<Work>) : HFRecyclerAdapter<Work>(data, R.layout.item_work) {
    var type = "日常工作量"
    override fun onBind(holder: ViewHolder, position: Int, data: Work) {
        holder.setText(R.id.tv_state, data.stateStr)
        (holder.bind(R.id.tv_state) as TextView).textColorResource = data.stateColor
        (holder.bind(R.id.tv_state) as TextView).setCompoundDrawablesWithIntrinsicBounds(data.stateImg, 0, 0, 0)
        holder.setText(R.id.tv_work_type, type)
        holder.setText(R.id.tv_job_name, data.sectionName)
        // tv_name takes userName only for the "书写病历" type; all other types show studentName.
        holder.setText(R.id.tv_name, if (type == "书写病历")
            data.userName else data.studentName)
        // The name title and value are only hidden here and are never shown again by this method.
        if (HuachuangApp.isStudent) {
            holder.bind(R.id.tv_title_name).gone()
            holder.bind(R.id.tv_name).gone()
        }
        // A type matching no branch leaves the shift fields' visibility and tv_time as the
        // previous binding left them; each branch trims its date to ten characters.
        when (type) {
            "日常工作量" -> {
                holder.setText(R.id.tv_shift_name, data.shiftName)
                holder.bind(R.id.tv_shift_name).visible()
                holder.bind(R.id.tv_cz_title).visible()
                holder.setText(R.id.tv_time, data.workDate?.substring(0, 10))
            }
            "医疗管理工作" -> {
                holder.bind(R.id.tv_shift_name).gone()
                holder.bind(R.id.tv_cz_title).gone()
                holder.setText(R.id.tv_time, data.startDate?.substring(0, 10))
            }
            "临床带教" -> {
                holder.bind(R.id.tv_shift_name).gone()
                holder.bind(R.id.tv_cz_title).gone()
                holder.setText(R.id.tv_time, data.startDate?.substring(0, 10))
            }
            "阅读文献" -> {
                holder.bind(R.id.tv_shift_name).gone()
                holder.bind(R.id.tv_cz_title).gone()
                holder.setText(R.id.tv_time, data.created?.substring(0, 10))
            }
            "书写病历" -> {
                holder.bind(R.id.tv_shift_name).gone()
                holder.bind(R.id.tv_cz_title).gone()
                holder.setText(R.id.tv_time, data.writeDate?.substring(0, 10))
            }
        }
    }
}
