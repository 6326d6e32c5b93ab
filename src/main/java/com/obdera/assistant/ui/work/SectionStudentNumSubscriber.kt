/*
 * Fills WorkFragment's header with student counts per grade year from a list result. The first
 * three entries go into three fixed title/count slots in list order, and the sum of all entries
 * goes into one total view. Each callback dismisses the hosting fragment's loading dialog. A
 * login-expired error clears the stored userId and routes to LoginActivity. Views are reached
 * through workFragment.view!!, so results must arrive while that view exists.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SectionStudentNum
import com.obdera.assistant.ui.accout.LoginActivity

import java.util.Calendar

/**
 * 各年级学生人数网络结果回调
 */
class SectionStudentNumSubscriber(private val fragment: BaseFragment, private val showToast: Boolean, requestHelper: RequestHelper, private val workFragment: WorkFragment) : ResultDataSubscriber<SectionStudentNum>(requestHelper) {

    /**
     * Example: totals 10, 20, 30, 5 fill the three slots with 10, 20 and 30 and show 65 as the
     * total. An empty list shows 0, and the slots keep their previous text.
     */
    override fun onSuccess(code: Int, list: ArrayList<SectionStudentNum>) {
        fragment.dismissDialog()
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        // The sum covers every entry, including those past the third that get no slot of their
        // own.
        var total = 0
        list.forEachIndexed { index, data ->
            total += data.total
            // Slot order follows the server's list order, and indices above 2 only add to the
            // total.
            when (index) {
                0 -> {
                    workFragment.view!!.findViewById<TextView>(R.id.tv_title_1).text = "${data.year}级:"
                    workFragment.view!!.findViewById<TextView>(R.id.tv_uncheck_work_count).text = "${data.total}"
                }
                1 -> {
                    workFragment.view!!.findViewById<TextView>(R.id.tv_title_2).text = "${data.year}级:"
                    workFragment.view!!.findViewById<TextView>(R.id.tv_total_card_2).text = "${data.total}"
                }
                2 -> {
                    workFragment.view!!.findViewById<TextView>(R.id.tv_title_3).text = "${data.year}级:"
                    workFragment.view!!.findViewById<TextView>(R.id.tv_unevaluate_count).text = "${data.total}"
                }
            }
        }
        // The grand total is written to the tv_teacher view.
        workFragment.view!!.findViewById<TextView>(R.id.tv_teacher).text = "$total"
    }


    /**
     * The single-object callback only closes the dialog.
     */
    override fun onSuccess(msg: String?, data: SectionStudentNum?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * The dialog is closed first; a login-expired message then clears userId, opens login and
     * finishes the main activity if present.
     */
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
