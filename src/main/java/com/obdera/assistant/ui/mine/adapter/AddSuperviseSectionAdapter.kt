/*
 * Shows supervise schedule entries in the item_outin_room layout, with the section name on the
 * first line and the entry name on the second.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SuperviseSchedule
import java.util.ArrayList
import org.jetbrains.anko.textColorResource

class AddSuperviseSectionAdapter(data: ArrayList<SuperviseSchedule>) :
    HFRecyclerAdapter<SuperviseSchedule>(data, R.layout.item_outin_room) {
    /**
     * The second line always turns green and loses any compound drawables. This differs from the
     * check-in adapters, which use colorDark on the same view.
     */
    override fun onBind(holder: ViewHolder, position: Int, data: SuperviseSchedule) {
        holder.setText(R.id.tv_student_name, data.sectionName)
        holder.setText(R.id.tv_in_out_time, data.name)
        (holder.bind(R.id.tv_in_out_time) as TextView).textColorResource = R.color.colorGreen
        (holder.bind(R.id.tv_in_out_time) as TextView).setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
    }
}
