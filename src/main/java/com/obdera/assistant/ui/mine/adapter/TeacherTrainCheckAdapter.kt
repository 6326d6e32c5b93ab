/*
 * Binds each TeacherTrain review entry to item_teacher_train_check. The entity supplies the
 * state's text, colour and left icon, and the row also shows staff name, serial number, subject
 * and creation time.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TeacherTrain

import java.util.ArrayList

import org.jetbrains.anko.setTextColorResource

class TeacherTrainCheckAdapter(datas: ArrayList<TeacherTrain>) : HFRecyclerAdapter<TeacherTrain>(datas, R.layout.item_teacher_train_check) {
    override fun onBind(holder: ViewHolder, position: Int, data: TeacherTrain) {
        holder.setText(R.id.tvCheckState, data.stateStr)
        holder.bind<TextView>(R.id.tvCheckState).setTextColorResource(data.stateColor)
        // The icon goes left of the text, and the three zeros leave the top, right and bottom
        // sides without a drawable.
        holder.bind<TextView>(R.id.tvCheckState).setCompoundDrawablesWithIntrinsicBounds(data.stateIcon, 0, 0, 0)
        holder.setText(R.id.tvName, data.staffName)
                .setText(R.id.tvNo, data.serialNo)
                .setText(R.id.tvSubject, data.subject)
                .setText(R.id.tvCheckTime, data.created)
    }

}
