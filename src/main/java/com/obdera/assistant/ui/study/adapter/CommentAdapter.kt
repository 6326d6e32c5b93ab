/*
 * Binds each comment's user name, text and avatar into item_course_comment.
 */
package com.obdera.assistant.ui.study.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Comment
import com.obdera.assistant.uitls.resUrl

class CommentAdapter(datas: ArrayList<Comment>) : HFRecyclerAdapter<Comment>(datas, R.layout.item_course_comment) {
    override fun onBind(holder: ViewHolder, position: Int, data: Comment) {
        holder.setText(R.id.tv_name, data.userName)
        holder.setText(R.id.tv_comment, data.content)
        (holder.bind(R.id.simple_avatar) as SimpleDraweeView).setImageURI((data.avatar ?: "").resUrl())
    }
}
