/*
 * Shows a read-only summary of each Skill: its name after a fixed label, its count, and the
 * comma-joined sicker and num values of its chooseData entries.
 */
package com.obdera.assistant.ui.work.adapter

import android.view.View

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Skill

class SkillSickerAdapter(data: ArrayList<Skill>) : HFRecyclerAdapter<Skill>(data, R.layout.item_skill_sicker) {
    override fun onBind(holder: ViewHolder, position: Int, data: Skill) {
        val num = arrayListOf<String>().apply { data.chooseData.map { add(it.num) } }
        val sicker = arrayListOf<String>().apply { data.chooseData.map { add(it.sicker) } }
        holder.setText(R.id.tv_name, "技能：${data.skillName}")
        holder.setText(R.id.tv_count, data.count)
        holder.setText(R.id.tv_pic, sicker.joinToString(separator = ","))
        holder.setText(R.id.tv_num, num.joinToString(separator = ","))
        // v_2 is shown only when at least one chosen entry exists; with none, both joined texts
        // are empty.
        holder.bind(R.id.v_2).visibility = if (sicker.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
