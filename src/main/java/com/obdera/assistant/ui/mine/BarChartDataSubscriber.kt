package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.LineChartItem
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class BarChartDataSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val chartActivity: BarChartActivity) : ResultDataSubscriber<LineChartItem>(helper) {
    /**
     * This single-object callback only closes the dialog; the chart is not drawn from it.
     */
    override fun onSuccess(msg: String?, any: LineChartItem?) {
        val data = any as LineChartItem?
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // The session is matched by its exact message text. The stored userId is removed,
        // MainActivity is started with LoginActivity on top, and the previous main activity
        // instance is finished.
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

    override fun onSuccess(code: Int, list: ArrayList<LineChartItem>) {
        // One bar per item at x = its index, which the x-axis formatter names from dataList.
        chartActivity.dataList.clear()
        chartActivity.dataList.addAll(list)
        val dataSets: ArrayList<IBarDataSet> = ArrayList()
        dataSets.add(BarDataSet(list.mapIndexed { i, item -> BarEntry(i.toFloat(), item.total.toFloat()) }, ""))
        chartActivity.findViewById<BarChart>(R.id.chart).apply {
            axisLeft.setLabelCount(0, false)
            data = BarData(dataSets)
            invalidate()
        }
        activity.dismissDialog()
    }
}
