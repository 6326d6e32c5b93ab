/*
 * Lists Staff entries with check marks. Membership in the caller's list, held by reference,
 * decides the checked state on each bind.
 */
package com.obdera.assistant.ui.work.adapter

import android.view.View
import android.widget.CheckedTextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Staff

class ChooseStaffAdapter(data: ArrayList<Staff>, chooseStudentList: ArrayList<Staff>) : HFRecyclerAdapter<Staff>(data, R.layout.item_choose_student) {
    val checked = chooseStudentList

    override fun onBind(holder: ViewHolder, position: Int, data: Staff) {

        // serialNo is always bracketed, so an empty number gives name() and a null one gives
        // name(null).
        holder.setText(R.id.tv_name,data.name + "(${data.serialNo})")
        with(holder.bind(R.id.tv_name) as CheckedTextView) {
            isChecked = checked.contains(data)
        }
        // The view with id view shows on rows 0, 4, 8 and so on.
        holder.bind(cn.sinata.xldutils.R.id.view).visibility = if (position % 4 == 0) View.VISIBLE else View.GONE
    }
}
