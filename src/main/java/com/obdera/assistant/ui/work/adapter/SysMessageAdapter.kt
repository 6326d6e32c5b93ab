/*
 * Binds system messages into rows with a Fresco avatar, a title, HTML-rendered content and the
 * creation time, choosing the Html.fromHtml overload by API level.
 */
package com.obdera.assistant.ui.work.adapter

import android.os.Build
import android.text.Html

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SystemMsg
import com.obdera.assistant.uitls.resUrl

class SysMessageAdapter(datas: ArrayList<SystemMsg>) : HFRecyclerAdapter<SystemMsg>(datas, R.layout.item_user_msg) {
    override fun onBind(holder: ViewHolder, position: Int, data: SystemMsg) {
        (holder.bind(R.id.iv_avatar) as SimpleDraweeView).setImageURI(data.avatar?.resUrl())
        holder.setText(R.id.tv_name, data.title)
        // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.setText(R.id.tv_content, Html.fromHtml(data.content, 1))
        } else {
            holder.setText(R.id.tv_content, Html.fromHtml(data.content))
        }
        // created is shown as delivered, with no trimming, unlike the dates in the other adapters.
        holder.setText(R.id.tv_time, data.created)
    }


}
