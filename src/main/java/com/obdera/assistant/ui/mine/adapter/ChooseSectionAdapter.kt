/*
 * Lists schedule sections as checkable rows for multi-selection, backed by the checked list.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.View
import android.widget.CheckedTextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SuperviseSchedule
import java.util.ArrayList

class ChooseSectionAdapter(data: ArrayList<SuperviseSchedule>) :
    HFRecyclerAdapter<SuperviseSchedule>(data, R.layout.item_choose_student) {
    override fun onBind(holder: ViewHolder, position: Int, data: SuperviseSchedule) {
        holder.setText(R.id.tv_student_name, data.sectionName)
        (holder.bind(R.id.tv_student_name) as CheckedTextView).isChecked =
            checked.contains(data)
        // The view with the library id is visible only at positions divisible by 4. For example,
        // positions 0, 4 and 8 show it, while position 5 gives 5 % 4 = 1 and hides it.
        holder.bind(cn.sinata.xldutils.R.id.view).visibility =
            if (position % 4 == 0) View.VISIBLE else View.GONE
    }

    /**
     * Membership is tested with contains, which relies on SuperviseSchedule equality. Changing the
     * list does not redraw rows by itself.
     */
    val checked = arrayListOf<SuperviseSchedule>()
}
