/*
 * Binds a chat message row: resUrl turns the avatar path into a full image address that the Fresco
 * view loads, and the time is converted with toLong before interval formats it for display.
 */
package com.obdera.assistant.ui.work.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.interval

import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.ChatMsg
import com.obdera.assistant.uitls.resUrl

class MsgAdapter(datas: ArrayList<ChatMsg>) : HFRecyclerAdapter<ChatMsg>(datas,R.layout.item_user_msg) {
    override fun onBind(holder: ViewHolder, position: Int, data: ChatMsg) {
        holder.bind<SimpleDraweeView>(R.id.iv_avatar).setImageURI(data.avatar.resUrl())
        holder.setText(R.id.tv_name,data.name)
        holder.setText(R.id.tv_msg,data.content)
        holder.setText(R.id.tv_time,interval(data.time.toLong()))
    }
}
