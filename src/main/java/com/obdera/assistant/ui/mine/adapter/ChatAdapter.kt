/*
 * Renders chat messages, placing the avatar and text alignment on one side or the other according
 * to the message direction. Each bind sets both avatar views, so a recycled row never keeps the
 * layout of its previous message.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.Gravity
import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.ChatMsg
import com.obdera.assistant.uitls.resUrl
import java.util.ArrayList

class ChatAdapter(datas: ArrayList<ChatMsg>) : HFRecyclerAdapter<ChatMsg>(datas, R.layout.item_msg) {

    override fun onBind(holder: ViewHolder, position: Int, data: ChatMsg) {
        holder.setText(R.id.tv_content, data.content)
        val ivRight = holder.bind(R.id.iv_right) as SimpleDraweeView
        val ivLeft = holder.bind(R.id.iv_left) as SimpleDraweeView
        val tvContent = holder.bind(R.id.tv_content) as TextView
        // A direct of "0" shows the right avatar and aligns the text to END. Any other value,
        // including null, shows the left avatar with START alignment.
        val gravity = if (data.direct == "0") {
            gone(ivLeft)
            visible(ivRight)
            // Only the visible avatar view gets the image URI, and the hidden one keeps whatever
            // it last loaded.
            ivRight.setImageURI(data.avatar.resUrl())
            Gravity.END
        } else {
            visible(ivLeft)
            gone(ivRight)
            ivLeft.setImageURI(data.avatar.resUrl())
            Gravity.START
        }
        tvContent.gravity = gravity
    }
}
