/*
 * Fills each teaching-activity row with the subject, lecturer, date and time range, location and
 * state. It then hides the delete button, so this list only displays entries.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TeachActivity

import java.util.ArrayList

import org.jetbrains.anko.setTextColorResource

/**
 * 转教管理--->>审核列表---->>Adapter
 *
 */
class TransferEducationAdapter(data: ArrayList<TeachActivity>) : HFRecyclerAdapter<TeachActivity>(data, R.layout.item_in_room_edu) {

    override fun onBind(holder: ViewHolder, position: Int, data: TeachActivity) {
        // The date keeps the first 11 characters of startDate. If startDate is null, the safe call
        // yields null and the template prints the word null.
        holder.setText(R.id.tv_state,data.subject)
                .setText(R.id.tvTeacherName,"讲师：${data.teacherName}")
                .setText(R.id.tvCheckTime,"时间：${data.startDate?.substring(0,11)}(${data.startTime}-${data.endTime})")
                .setText(R.id.tvEduAdress,"学习地址：${data.location}")
                .setText(R.id.tvCheckState,data.stateStr)
        // A stuActStatus of 0 shows the state dark, and any other value shows it green.
        holder.bind<TextView>(R.id.tvCheckState).setTextColorResource(if (data.stuActStatus == 0) R.color.colorDark else R.color.colorGreen)
        holder.bind<View>(R.id.ivDelete).gone()
    }

}
