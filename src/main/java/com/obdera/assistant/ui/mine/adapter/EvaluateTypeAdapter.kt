/*
 * Lists evaluation type menus by name in the item_student layout.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.View

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Menus

class EvaluateTypeAdapter(data: ArrayList<Menus>) : HFRecyclerAdapter<Menus>(data, R.layout.item_student) {
    override fun onBind(holder: ViewHolder, position: Int, data: Menus) {
        // position % 3 == 2 shows the view at positions 2, 5, 8 and so on, which is the last item
        // of each group of three. All other rows hide it.
        holder.bind(R.id.view).visibility = if (position % 3 == 2) View.VISIBLE else View.GONE
        holder.setText(R.id.tv_name,data.name)
    }
}
