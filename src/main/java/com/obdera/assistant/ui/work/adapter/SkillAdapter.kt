/*
 * Binds Skill rows: name, a checked or unchecked icon, and, only when checked, an input group with
 * a count field and the comma-joined sicker values of chooseData. The count is recomputed from
 * chooseData on every bind. Tapping the values text passes the row position to OnSelectSicker,
 * which leaves the choice of entries to the host.
 */
package com.obdera.assistant.ui.work.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Skill

import org.jetbrains.anko.imageResource

class SkillAdapter(data: ArrayList<Skill>, private val sicker: OnSelectSicker) : HFRecyclerAdapter<Skill>(data, R.layout.item_add_skill) {
    override fun onBind(holder: ViewHolder, position: Int, data: Skill) {
        val chooseData = arrayListOf<String>().apply { data.chooseData.map { add(it.sicker) } }
        data.count = chooseData.size.toString()
        holder.setText(R.id.tv_name, data.skillName)
        (holder.bind(R.id.iv_choose) as ImageView).imageResource = if (data.isCheck) R.mipmap.icon_selected else R.mipmap.icon_raidobutton
        holder.bind(R.id.gp_input).visibility = if (data.isCheck) View.VISIBLE else View.GONE
        // An empty chooseData gives a count of "0", which is shown as "1" while data.count stays
        // "0".
        holder.setText(R.id.et_number, if (data.count == "0") "1" else data.count)
        holder.setText(R.id.tv_pic, chooseData.joinToString(separator = ","))
        (holder.bind(R.id.et_number) as EditText).apply {
            tag = position
            isEnabled = false
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Writes back only when the field's tag still equals this watcher's captured
                    // position and the field has focus, so watchers from earlier binds and
                    // unfocused text changes are ignored.
                    if (tag == position && hasFocus()) {
                        data.count = s.toString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
        holder.bind(R.id.tv_pic).setOnClickListener {
            sicker.onSelectSicker(position)
        }
    }

    interface OnSelectSicker {
        fun onSelectSicker(position: Int)
    }
}
