/*
 * Lists plain strings in item_center_text rows and highlights the rows whose positions are
 * selected.
 */
package com.obdera.assistant.ui.work.adapter

import android.graphics.Typeface
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R

import org.jetbrains.anko.textColorResource

class CenterTextAdapter(data: ArrayList<String>) : HFRecyclerAdapter<String>(data, R.layout.item_center_text) {
    /**
     * Holds the selected positions. The starting -1 matches no row, so nothing is highlighted
     * until the caller changes the list and rebinds.
     */
    var checked = arrayListOf(-1)

    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        holder.setText(R.id.tv_name, data)
        with(holder.bind(R.id.tv_name) as TextView) {
            // Colour and weight are set on every bind in both branches, so a recycled row never
            // keeps an old highlight.
            textColorResource = if (checked.contains(position)) R.color.colorPrimary else R.color.colorDark
            typeface = if (checked.contains(position)) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
