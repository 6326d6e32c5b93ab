/*
 * Binds chapters into the hot-course item layout. It hides the layout's teacher label and shows
 * statusStr where that layout otherwise shows a read count.
 */
package com.obdera.assistant.ui.study.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Chapter
import com.obdera.assistant.uitls.resUrl

class ChapterAdapter(datas: ArrayList<Chapter>) : HFRecyclerAdapter<Chapter>(datas,R.layout.item_hot_course) {
    override fun onBind(holder: ViewHolder, position: Int, data: Chapter) {
        holder.bind(R.id.tv_teacher).gone()
        (holder.bind(R.id.img_thumb) as SimpleDraweeView).setImageURI(data.thumbImage?.resUrl())
        holder.setText(R.id.tv_title,data.title)
        holder.setText(R.id.tv_read_count,data.statusStr)

    }
}
