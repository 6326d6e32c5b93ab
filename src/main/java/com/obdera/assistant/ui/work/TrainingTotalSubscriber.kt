package com.obdera.assistant.ui.work

import android.widget.TextView

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R

class TrainingTotalSubscriber(val fragment: BaseFragment, helper: RequestHelper, private val workFragment: WorkFragment) :
    ResultCommonSubscriber<Any?>(helper){
    /**
     * The server's "data" field is written as text on the card chosen by role. If data or the field
     * is missing or null the card is left empty.
     */
    override fun onSuccess(data: Any?) {
        data as JsonObject?
        val count = data?.get("data")?.takeIf { !it.isJsonNull }?.toString() ?: ""
        // Department managers see the total on a different card
        if (HuachuangApp.role == "DeptManager") {
            workFragment.requireView().findViewById<TextView>(R.id.tv_total_card_2).text = count
        } else {
            workFragment.requireView().findViewById<TextView>(R.id.tv_uncheck_work_count).text = count
        }
    }
}
