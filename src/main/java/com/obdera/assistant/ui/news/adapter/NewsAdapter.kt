/*
 * Fills each item_news row from a News item: its thumbnail image, title, click count and comment
 * count.
 */
package com.obdera.assistant.ui.news.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.News

class NewsAdapter(data: ArrayList<News>) : HFRecyclerAdapter<News>(data, R.layout.item_news) {
    override fun onBind(holder: ViewHolder, position: Int, data: News) {
        // A thumb that starts with "http" is used as it is; any other value is appended to
        // HuachuangApp.path, so "a.jpg" becomes path + "a.jpg".
        holder.bind<SimpleDraweeView>(R.id.iv_icon).setImageURI(if(data.thumb.startsWith("http")) data.thumb
        else HuachuangApp.path + data.thumb)
        holder.setText(R.id.tv_title, data.title)
        holder.setText(R.id.tv_hot, data.clickCount.toString())
        holder.setText(R.id.tv_comment, data.commentNum.toString())

    }
}
