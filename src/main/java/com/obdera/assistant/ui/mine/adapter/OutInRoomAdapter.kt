/*
 * Lists room check records with the student name and the first 10 characters of checkTime. In out
 * mode a right-hand label appears, and is clickable, only when the record has no checkoutId or its
 * outStatus is 1; tapping it opens OutRoomActivity for a result with request code 1, passing the
 * record as "data".
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.OutInRoom
import com.obdera.assistant.ui.mine.OutInRoomActivity
import com.obdera.assistant.ui.mine.OutRoomActivity
import org.jetbrains.anko.startActivityForResult

class OutInRoomAdapter(data:ArrayList<OutInRoom>,private val isOut:Boolean) : HFRecyclerAdapter<OutInRoom>(data, R.layout.item_outin_room) {
    override fun onBind(holder: ViewHolder, position: Int, data: OutInRoom) {
        holder.setText(R.id.tv_name,data.studentName)
        holder.setText(R.id.tv_time,data.checkTime?.substring(0,10))
        val tv=holder.bind<TextView>(R.id.tv_right)
        tv.setText(if (isOut){if (data.checkoutId.isNullOrEmpty() || data.outStatus==1){"可出科"}else{""}}else{""})
        tv.setOnClickListener {
            if (isOut){
                if (data.checkoutId.isNullOrEmpty() || data.outStatus==1){
                    (context as OutInRoomActivity).startActivityForResult<OutRoomActivity>(1,"data" to data)
                }
            }
        }
    }
}
