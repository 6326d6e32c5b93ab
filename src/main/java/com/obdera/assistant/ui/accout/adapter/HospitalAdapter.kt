/*
 * Renders each hospital row with its name, an alphabet letter header and a radio-style check icon.
 * The header appears only on the first row of each run of rows sharing an initial, and the icon is
 * selected only for the row whose position equals checked.
 */
package com.obdera.assistant.ui.accout.adapter

import android.view.View
import android.widget.ImageView

import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Hospital

import org.jetbrains.anko.imageResource

/**
 * 医院列表
 */
class HospitalAdapter(data: ArrayList<Hospital>) :
    HFRecyclerAdapter<Hospital>(data, R.layout.item_hospital) {
    /**
     * Allowed header letters; an initial not in this list is shown as "#".
     */
    private val index =
        arrayListOf(
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z",
            "#"
        )
    /**
     * Position of the selected row, or -1 for none; rows only redraw the icon when rebound.
     */
    var checked = -1

    override fun onBind(holder: ViewHolder, position: Int, data: Hospital) {
        holder.setText(R.id.tv_hospital, data.name)
        holder.setText(R.id.tv_letter, if (index.contains(data.initial)) data.initial else "#")
        // Compares raw initials, so initials "B","B","C" show B, blank, C; invisible keeps the
        // header's space so names stay aligned.
        if (position != 0 && data.initial == mData[position - 1].initial) {
            holder.bind<View>(R.id.tv_letter).invisible()
        } else {
            holder.bind<View>(R.id.tv_letter).visible()
        }
        holder.bind<ImageView>(R.id.iv_check).imageResource =
            if (position == checked) R.mipmap.icon_selected else R.mipmap.icon_raidobutton
    }
}
