/*
 * Lists checkout section plans with section name, checkout date and remark.
 */
package com.obdera.assistant.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.CheckoutSectionPlan
import java.util.ArrayList

class CheckOutSectionPlanAdapter(datas: ArrayList<CheckoutSectionPlan>) : HFRecyclerAdapter<CheckoutSectionPlan>(datas, R.layout.item_section_exam) {

    override fun onBind(holder: ViewHolder, position: Int, data: CheckoutSectionPlan) {
        holder.setText(R.id.tv_section, data.sectionName)
        // Keeps the first 10 characters of checkoutDate. If checkoutDate is null, the cut is
        // skipped and null is passed to setText.
        holder.setText(R.id.tv_checkout_date, data.checkoutDate?.substring(0, 10))
        holder.setText(R.id.tv_content, data.remark)
    }
}
