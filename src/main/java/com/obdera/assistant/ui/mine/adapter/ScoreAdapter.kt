/*
 * Binds each Score to a row of the in/out room layout, putting the course name and the score into
 * the name and status views.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Score

class ScoreAdapter(datas: ArrayList<Score>) :
    HFRecyclerAdapter<Score>(datas, R.layout.item_outin_room) {

    override fun onBind(holder: ViewHolder, position: Int, data: Score) {
        holder.apply {
            setText(R.id.tv_name,data.courseName)
            // The status view is reused for the score, and its compound drawables are cleared so
            // that no icon shows beside the number.
            setText(R.id.tv_status,data.score.toString())
            (bind(R.id.tv_status) as TextView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

}
