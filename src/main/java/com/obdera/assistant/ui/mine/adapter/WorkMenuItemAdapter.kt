/*
 * Shows each Menus entry as its name with its icon above. A shared flag shows or hides the add
 * button, and row clicks go to one optional callback that the host registers through
 * setOnClickCallback.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Menus

import java.util.ArrayList

/**
 * 工作Adapter
 */
class WorkMenuItemAdapter(datas: ArrayList<Menus>) : HFRecyclerAdapter<Menus>(datas, R.layout.item_menu_list) {

    /**
     * Read only in onBind, so rows already on screen keep their old button state until they are
     * bound again.
     */
    var onLongClickFlag = false
    override fun onBind(holder: ViewHolder, position: Int, data: Menus) {
        holder.setText(R.id.tvName, data.name)
        val itemName = holder.bind<TextView>(R.id.tvName)
        itemName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, data.icon, 0, 0)

        if (!onLongClickFlag){
            holder.bind<View>(R.id.btn_add).gone()
        }else{
            holder.bind<View>(R.id.btn_add).visible()
        }

        // Set again on every bind, so a recycled row reports its current data. With no callback
        // registered, a click does nothing.
        holder.itemView.setOnClickListener { view ->
            onClickCallback?.onItemClick(data)
        }
    }

    private var onClickCallback: OnClickCallback? = null

    interface OnClickCallback {
        fun onItemClick(data: Menus)
    }

    fun setOnClickCallback(onClickCallback: OnClickCallback) {
        this.onClickCallback = onClickCallback
    }

}
