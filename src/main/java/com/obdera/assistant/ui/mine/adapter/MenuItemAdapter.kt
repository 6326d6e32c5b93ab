/*
 * Shows menus as icon-and-name cells with a corner button whose icon and callback depend on the
 * type given at construction: "add" picks the add icon, any other value the close icon. The corner
 * button is visible only while onLongClickFlag is true. A long press vibrates, reports to
 * longClickCallback, then flips the flag and rebinds every cell; setDelVisible sets the flag
 * directly. Taps on a cell go to onClickCallback, taps on the corner button to
 * onRightBtnClickCallback with the menu and the type.
 */
package com.obdera.assistant.ui.mine.adapter

import android.app.Service
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.jiguang.dy.Protocol
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Menus

class MenuItemAdapter(datas: ArrayList<Menus>,private val type:String) : HFRecyclerAdapter<Menus>(datas, R.layout.item_menu_list) {
    var onLongClickFlag = false
    var longClickCallback:OnLongClickCallback ?=null
    /**
     * The property setter is renamed on the JVM because its generated name, setOnClickCallback,
     * would clash with the declared function of the same signature below; the next line does the
     * same for the right-button setter.
     */
    @set:JvmName("assignOnClickCallback") var onClickCallback:OnClickCallback?=null
    @set:JvmName("assignOnRightBtnClickCallback") var onRightBtnClickCallback:OnRightBtnClickCallback?=null

    override fun onBind(holder: ViewHolder, position: Int, data: Menus) {
        holder.setText(R.id.tv_menu,data.name)
        holder.bind<ImageView>(R.id.btn_add).setImageResource(if (type=="add"){R.mipmap.add}else{R.mipmap.close})
        holder.bind<TextView>(R.id.tv_menu).setCompoundDrawablesWithIntrinsicBounds(0,data.icon,0,0)
        if (!onLongClickFlag){
            holder.bind<View>(R.id.btn_add).gone()
        }else{
            holder.bind<View>(R.id.btn_add).visible()
        }
        holder.bind<View>(R.id.btn_add).setOnClickListener {
            onRightBtnClickCallback?.onRightBtnClickCallback(data,type)
        }
        holder.itemView.setOnClickListener {
            onClickCallback?.onItemClick(data)
        }
        holder.itemView.setOnLongClickListener {
            val vibrator = Protocol.mContext.getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
            // VibrationEffect exists only from API 26, so older devices use the duration-only
            // call; both vibrate for 100 ms.
            if (Build.VERSION.SDK_INT < 26) {
                vibrator.vibrate(100);
            } else {
                vibrator.vibrate(VibrationEffect.createOneShot(100, 1))
            }
            longClickCallback?.onLongClick()
            onLongClickFlag =!onLongClickFlag
            notifyDataSetChanged()
            // Returning true consumes the long press, so the cell's click listener does not also
            // fire.
            true
        }
    }

    fun setDelVisible(onLongClickFlag:Boolean){
        this.onLongClickFlag=onLongClickFlag
        notifyDataSetChanged()
    }

    fun setOnLongClickCallback(c:OnLongClickCallback?){
        longClickCallback=c
    }

    fun setOnClickCallback(c:OnClickCallback?){
        onClickCallback=c
    }

    fun setOnRightBtnClickCallback(c:OnRightBtnClickCallback?){
        onRightBtnClickCallback=c
    }



    interface OnLongClickCallback{
        fun onLongClick()
    }

    interface OnClickCallback{
        fun onItemClick(data: Menus)
    }

    interface OnRightBtnClickCallback{
        fun onRightBtnClickCallback(data: Menus,type:String)
    }


}
