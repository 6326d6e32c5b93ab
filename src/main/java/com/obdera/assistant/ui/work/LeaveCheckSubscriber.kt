/*
 * Fills the leave-check card in the work fragment's view from a leave list request and decides
 * what a tap on that card does. An empty reply blanks the fields, shows a placeholder and attaches
 * an inert listener. Otherwise the first leave fills the card, and its listener opens
 * ReviewActivity, first fetching the return record when the leave has a non-zero return status.
 * Errors toast a refresh failure, and the login-invalid message also clears the stored userId and
 * sends the user to login.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optString

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Leave
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.ReviewActivity

import org.jetbrains.anko.textColorResource

/**
 * fragment dismisses the loading dialog and launches login on failure, while workFragment supplies
 * the view holding the card and the context for review screens; showToast drives isShowToast.
 */
class LeaveCheckSubscriber(val fragment: BaseFragment,private val showToast: Boolean,helper:RequestHelper, val workFragment: WorkFragment,fragmentt: WorkFragment):ResultDataSubscriber<Leave>(helper){
    /**
     * List callback where msg acts as a count, so zero or an empty list both take the placeholder
     * path. Every lookup goes through requireView, so this must arrive while workFragment's view
     * exists.
     */
    override fun onSuccess(msg: Int, data: ArrayList<Leave>) {
        fragment.dismissDialog()
        if (msg==0 ||data?.isEmpty() ==true) {
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_check_state).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_check_type).text =
                "暂无待审核信息"
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_check_time).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_name).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_start_time).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_end_time).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_leave_reason).text = ""
            // Replacing the listener matters, because a listener from an earlier non-empty reply
            // would otherwise still open that older leave.
            workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_leave_check)
                .setOnClickListener(NoLeaveClickListener())
        } else {
            // Only the first leave in the list is shown; run makes it the receiver here, and
            // this@run refers to it inside the click code.
            data?.get(0)?.run {
                // Drops the first two characters of stateStr and shows the rest, so stateStr must
                // be at least two characters long.
                workFragment.requireView().findViewById<TextView>(R.id.tv_leave_check_state).text = stateStr.substring(2,stateStr.length)
                    .run { this }
                // stateColor is applied as a color resource id, not a raw color value.
                workFragment.requireView().findViewById<TextView>(R.id.tv_leave_check_state).textColorResource = stateColor
                workFragment.requireView().findViewById<TextView>(R.id.tv_leave_check_type)
                    .run { text = typeName }
                workFragment.requireView().findViewById<TextView>(R.id.tv_leave_check_time)
                    .run { text = created.substring(5, 10).replace("-", "/") }
                workFragment.requireView().findViewById<TextView>(R.id.tv_leave_start_time)
                    .run { text = "开始时间：%s".format(startDate?.substring(0, 10)) }
                workFragment.requireView().findViewById<TextView>(R.id.tv_leave_name)
                    .run { text = "申请人：%s".format(studentName) }
                workFragment.requireView().findViewById<TextView>(R.id.tv_leave_end_time)
                    .run { text = "结束时间：%s".format(endDate?.substring(0, 10)) }
                workFragment.requireView().findViewById<TextView>(R.id.tv_leave_reason)
                    .run { text = "理由：%s".format(reason) }
                workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_leave_check)
                    .setOnClickListener(object : View.OnClickListener {
                        private val leaveId = id
                        override fun onClick(v: View?) {
                            // a set, non-zero return status loads the return record before opening the review
                            if (returnStatus != null && returnStatus != 0) {
                                // The request uses the leave's own id, kept when the listener was
                                // set. Only the reply below overwrites id with the record's id.
                                HttpManager.getByLeaveId(leaveId).defaultScheduler()
                                    .subscribe(object :
                                        ResultDataSubscriber<JsonObject>(workFragment) {
                                        override fun onSuccess(total: Int, list: ArrayList<JsonObject>) {}
                                        // Copies the return record into this same Leave, including
                                        // its id and status, with missing values becoming an empty
                                        // string or 0. It then passes the changed Leave to
                                        // ReviewActivity with type 2. The card keeps the changed
                                        // object, so a later tap still requests by the saved
                                        // leaveId.
                                        override fun onSuccess(msg: String?, data: JsonObject?) {
                                            workFragment.dismissDialog()
                                            processInstanceId = data?.optString("processInstanceId")?:""
                                            leaveDate = data?.optString("startDate")?:""
                                            returnDate = data?.optString("endDate")?:""
                                            this@run.id = data?.optString("id")?:""
                                            status = data?.optInt("status")?:0
                                            workFragment.startActivity(
                                                Intent(
                                                    workFragment.context,
                                                    ReviewActivity::class.java
                                                ).putExtra("type", 2).putExtra("data", this@run)
                                            )
                                        }

                                        // Errors from this nested request always toast, whatever
                                        // the outer showToast flag says.
                                        override fun isShowToast(): Boolean {
                                            return true
                                        }

                                        // Dismisses the dialog before the base handling. On the
                                        // server's login-invalid message it clears the stored
                                        // userId, opens LoginActivity and finishes the held main
                                        // activity.
                                        override fun onError(code: Int, msg: String) {
                                            workFragment.dismissDialog()
                                            super.onError(code, msg)
                                            if (msg=="未登录或登录失效"){
                                                SPUtils.instance().remove("userId").apply()
                                                  workFragment.startActivity(Intent(workFragment.context,
                                                      LoginActivity::class.java))
                                                HuachuangApp.mainActivity?.finish()
                                            }
                                        }
                                    })
                            } else {
                                // Without a return record, the leave goes to ReviewActivity
                                // exactly as received.
                                workFragment.startActivity(
                                    Intent(
                                        workFragment.context,
                                        ReviewActivity::class.java
                                    ).putExtra("type", 2).putExtra("data", this@run)
                                )
                            }
                        }
                    })
        }
        }
    }

    /**
     * Single-object replies only close the dialog and leave the card unchanged.
     */
    override fun onSuccess(msg: String?, data: Leave?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }
    /**
     * The refresh-failure toast is shown even when showToast is false, and login is launched from
     * fragment rather than workFragment.
     */
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        workFragment.myToast("请销假审核信息刷新失败")
        if (msg=="未登录或登录失效"){
            SPUtils.instance().remove("userId").apply()
            fragment.startActivity(Intent(fragment.context,
                LoginActivity::class.java))
            HuachuangApp.mainActivity?.finish()
        }
    }
}
