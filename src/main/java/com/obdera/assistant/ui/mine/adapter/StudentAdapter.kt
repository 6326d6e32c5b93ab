/*
 * Binds Student records into item_student rows, showing one name per row and, for type 2, a view
 * on every third row.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.View
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Student

class StudentAdapter(data: ArrayList<Student>, private val type: Int = 2) : HFRecyclerAdapter<Student>(data, R.layout.item_student) {
    override fun onBind(holder: ViewHolder, position: Int, data: Student) {
        // With the default type 2, positions 2, 5 and 8 show the view; any other type hides it on
        // every row.
        holder.bind<View>(cn.sinata.xldutils.R.id.view).visibility = if (type == 2 && position % 3 == 2) View.VISIBLE else View.GONE
        // Falls back to staffName when studentName is null or empty.
        holder.setText(R.id.tv_name, if (data.studentName.isNullOrEmpty()) data.staffName else data.studentName)
    }
}
