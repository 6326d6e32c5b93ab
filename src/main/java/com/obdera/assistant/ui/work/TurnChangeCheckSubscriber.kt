/*
 * Shows the first Review of a list result on WorkFragment's review card: status text and colour,
 * created time, applicant, and old and new section names. A tap on the card then opens
 * ReviewActivity with that Review. With no results the card is blanked, a placeholder line is
 * shown, and TurnChangeCheckClickListener takes over the click. Errors also show a toast on
 * workFragment and may return the user to login.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Review
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.ReviewActivity

import java.util.ArrayList

import org.jetbrains.anko.textColorResource

class TurnChangeCheckSubscriber (val fragment: BaseFragment, val showToast: Boolean, helper: RequestHelper, private val workFragment: WorkFragment, workFragment1: WorkFragment): ResultDataSubscriber<Review>(helper){
    override fun onSuccess(i: Int, list: ArrayList<Review>) {
        fragment.dismissDialog()
        // Both checks are needed. With i = 0 and a non-empty list, or with i > 0 and an empty
        // list, the code takes the empty branch, so list[0] is read only when it exists.
        if (i != 0 && list.isNotEmpty()) {
            val data = list[0] as Review

            workFragment.requireView().findViewById<TextView>(R.id.tv_turn_change_state).text = data.statusStr
            // Anko's textColorResource treats statusColor as a color resource id, so it must hold
            // a valid R.color value.
            workFragment.requireView().findViewById<TextView>(R.id.tv_turn_change_state).textColorResource = data.statusColor
            workFragment.requireView().findViewById<TextView>(R.id.tv_turn_change_time).text = "申请时间：%s".format(data.created)
            workFragment.requireView().findViewById<TextView>(R.id.tv_turn_change_student).text = "申请人：%s".format(data.studentName)
            workFragment.requireView().findViewById<TextView>(R.id.tv_old_section).text = "原科室：%s".format(data.fromSectionName)
            workFragment.requireView().findViewById<TextView>(R.id.tv_new_section).text = "新科室：%s".format(data.toSectionName)
            // The listener captures this response's Review, and a later refresh replaces it.
            // ReviewActivity receives type 0 and the Review under "data", which needs Review to
            // match a Parcelable or Serializable putExtra overload.
            workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_turn_change_check).setOnClickListener {
                val intent = Intent(workFragment.context,ReviewActivity::class.java)
                intent.putExtra("type",0)
                intent.putExtra("data",data)
                workFragment.startActivity(intent)
            }
        }else{
            workFragment.requireView().findViewById<TextView>(R.id.tv_turn_change_state).text =""
            workFragment.requireView().findViewById<TextView>(R.id.tv_turn_change_time).text = "暂无待审核信息"
            workFragment.requireView().findViewById<TextView>(R.id.tv_turn_change_student).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_old_section).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_new_section).text = ""
            // This replaces any listener that opened ReviewActivity for an earlier item, so the
            // card stays clickable but only logs.
            workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_turn_change_check).setOnClickListener(TurnChangeCheckClickListener)
        }
    }

    override fun onSuccess(msg: String?, data: Review?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // This toast is shown on every error, whatever showToast is set to.
        workFragment.myToast("轮转调整审核信息刷新失败")
        // Session expired: drop the stored user and go back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
