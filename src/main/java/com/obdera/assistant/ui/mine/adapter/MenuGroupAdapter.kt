/*
 * Binds each menu group as a title plus a four-column grid of its children, building a new
 * MenuItemAdapter for the grid on every bind. One delete-mode flag lives here and is copied into
 * every child adapter, so a long press in any grid flips the mode for all groups and tells
 * MoreMenusActivity to match it. Item and right-button callbacks are stored here and handed down
 * to each child grid.
 */
package com.obdera.assistant.ui.mine.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Menus
import com.obdera.assistant.ui.mine.MoreMenusActivity

class MenuGroupAdapter(datas: ArrayList<Menus>) : HFRecyclerAdapter<Menus>(datas, R.layout.item_menu_gourp) {
    /**
     * Shared delete mode; each rebind copies it into the child grid through setDelVisible.
     */
    private var onLongClickFlag = false

    override fun onBind(holder: ViewHolder, position: Int, data: Menus) {
        holder.setText(R.id.tv_day,data.name)
        val rv=holder.bind<RecyclerView>(R.id.rv_menu)
        rv.setLayoutManager(GridLayoutManager(context,4))
        data.children?.let {
            rv.adapter=MenuItemAdapter(it as ArrayList<Menus>,"add").apply{
                setOnLongClickCallback(object : MenuItemAdapter.OnLongClickCallback{
                    override fun onLongClick() {
                        // Flipping and notifying rebinds every group, which installs child
                        // adapters that carry the new flag.
                        this@MenuGroupAdapter.onLongClickFlag=!this@MenuGroupAdapter.onLongClickFlag
                        this@MenuGroupAdapter.notifyDataSetChanged()
                        (this@MenuGroupAdapter.context as MoreMenusActivity).setDelVisible(this@MenuGroupAdapter.onLongClickFlag)
                    }
                })
                setDelVisible(this@MenuGroupAdapter.onLongClickFlag)
                // Both callbacks are unwrapped with !!, so a group with children must not bind
                // before both setters have received non-null values, or this throws.
                setOnClickCallback(this@MenuGroupAdapter.onItemClickCallBack!!)
                setOnRightBtnClickCallback(this@MenuGroupAdapter.onRightBtnClickCallback!!)
            }
        }
    }

    fun setDelVisible(onLongClickFlag:Boolean){
        this.onLongClickFlag=onLongClickFlag
        notifyDataSetChanged()
    }

    private var onItemClickCallBack:MenuItemAdapter.OnClickCallback?=null
    /**
     * Notifying makes existing rows rebind and pass the new callback down to their child grids.
     */
    fun setItemClickCallBack(c:MenuItemAdapter.OnClickCallback?){
        this.onItemClickCallBack=c
        notifyDataSetChanged()
    }
    private var onRightBtnClickCallback:MenuItemAdapter.OnRightBtnClickCallback?=null
    fun setRightBtnClickCallBack(c:MenuItemAdapter.OnRightBtnClickCallback?){
        this.onRightBtnClickCallback=c
        notifyDataSetChanged()
    }
}
