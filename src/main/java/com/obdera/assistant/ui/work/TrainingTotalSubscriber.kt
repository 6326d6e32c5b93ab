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
     * The server's "data" field is written as text on the card chosen by role. If data is null the
     * safe call gives null and the card shows "null".
     */
    override fun onSuccess(data: Any?) {
        data as JsonObject?
        // Department managers see the total on a different card
        if (HuachuangApp.role == "DeptManager") {
            workFragment.requireView().findViewById<TextView>(R.id.tv_total_card_2).text = data?.get("data").toString()
        } else {
            workFragment.requireView().findViewById<TextView>(R.id.tv_uncheck_work_count).text = data?.get("data").toString()
        }
    }
}
