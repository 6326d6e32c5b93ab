/*
 * Handles the network result for out-of-department and return-to-department requests and writes it
 * into WorkFragment's pending-review card. A list result either shows the first record and
 * attaches an OutRoomClickListener bound to that record, or clears the card and installs
 * OutRoomEmptyClickListener. Each callback first dismisses the hosting fragment's loading dialog.
 * Errors carrying the login-expired message clear the stored userId and send the user to
 * LoginActivity. Every UI write goes through workFragment.view!!, so callbacks must arrive while
 * that fragment's view exists.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.OutInRoom
import com.obdera.assistant.ui.accout.LoginActivity

import org.jetbrains.anko.textColorResource

/**
 * 出入科网络结果回调
 */
class OutRoomSubscriber(private val fragment: BaseFragment, private val showToast: Boolean, requestHelper: RequestHelper, val workFragment: WorkFragment) : ResultDataSubscriber<OutInRoom>(requestHelper) {

    /**
     * Only a nonzero code with at least one record fills the card; code 0 or an empty list takes
     * the empty branch. Records after the first are ignored.
     */
    override fun onSuccess(code: Int, list: ArrayList<OutInRoom>) {
        fragment.dismissDialog()
        if (code != 0 && list.isNotEmpty()) {
            val data = list[0]
            // Status colour comes from the record as a colour resource id, applied through Anko's
            // textColorResource.
            workFragment.view!!.findViewById<TextView>(R.id.tv_out_state).text = data.statusStr
            workFragment.view!!.findViewById<TextView>(R.id.tv_out_state).textColorResource = data.statusColor
            workFragment.view!!.findViewById<TextView>(R.id.tv_out_name).text = "出科人：%s".format(data.staffName)
            workFragment.view!!.findViewById<TextView>(R.id.tv_out_section).text = "科室：%s".format(data.sectionName)
            workFragment.view!!.findViewById<TextView>(R.id.tv_out_time).text = "申请时间：%s".format(data.applyTime)
            // The listener receives the record and this subscriber, replacing whatever listener an
            // earlier result left on the card.
            workFragment.view!!.findViewById<ConstraintLayout>(R.id.cl_out_check).setOnClickListener(OutRoomClickListener(data,this))
        } else {
            // Every field is reset, so a previous record's text does not linger. The no-op
            // listener stops a click from acting on that stale record.
            workFragment.view!!.findViewById<TextView>(R.id.tv_out_state).text = ""
            workFragment.view!!.findViewById<TextView>(R.id.tv_out_name).text = "暂无待审核数据"
            workFragment.view!!.findViewById<TextView>(R.id.tv_out_time).text = ""
            workFragment.view!!.findViewById<TextView>(R.id.tv_out_section).text = ""
            workFragment.view!!.findViewById<ConstraintLayout>(R.id.cl_out_check).setOnClickListener(OutRoomEmptyClickListener)
        }

    }


    /**
     * The single-object callback only closes the dialog and leaves the card unchanged.
     */
    override fun onSuccess(msg: String?, data: OutInRoom?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * The dialog is closed before the base error handling, so it never stays up after a failure.
     */
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // Exact string match on the session-expired message. On a match the saved userId is
        // removed, login is opened, and the main activity is finished if one is registered.
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
