/*
 * Shows question types as checkable rows whose checked state mirrors membership in checked.
 */
package com.obdera.assistant.ui.mine.adapter

import android.view.View
import android.widget.CheckedTextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.QuestionType

class QuestionTypeAdapter(data:ArrayList<QuestionType>) : HFRecyclerAdapter<QuestionType>(data, R.layout.item_choose_student) {
    var checked=ArrayList<QuestionType>()
    override fun onBind(holder: ViewHolder, position: Int, data: QuestionType) {
        holder.setText(R.id.ctv_content,data.name)
        // Membership uses contains, so it follows QuestionType's equals; changes to checked show
        // only after a rebind.
        holder.bind<CheckedTextView>(R.id.ctv_content).isChecked=checked.contains(data)
        // The divider shows at positions 0, 4, 8 and so on; position 5 gives 5%4=1 and hides it.
        holder.bind<View>(cn.sinata.xldutils.R.id.view).visibility=if (position%4==0){View.VISIBLE}else{View.GONE}
    }
}
