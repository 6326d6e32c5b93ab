/*
 * Handles a tap on a leave item by opening ReviewActivity in leave-detail mode with that Leave.
 * When the leave has a non-zero return status, it first fetches the return record by leave id and
 * copies the process instance id and dates into the Leave. A login-invalid error clears the stored
 * userId and sends the user to login.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optString

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Leave
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.ReviewActivity

/**
 * The subscriber is used only for its workFragment, which closes the dialog, supplies the context
 * and starts activities.
 */
internal class LeaveDataClickListener(private val leave:Leave,private val subscriber: LeaveDataSubscriber):View.OnClickListener{
    override fun onClick(v: View?) {
        // a set, non-zero return status loads the return record before opening the review
        if (leave.returnStatus!=null && leave.returnStatus!=0){

                    HttpManager.getByLeaveId(leave.id).defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(
                            subscriber.workFragment
                        ) {
                            override fun onSuccess(total: Int, list: ArrayList<JsonObject>) {}
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                subscriber.workFragment.dismissDialog()
                                // Only processInstanceId and the two dates are overwritten, so the
                                // Leave keeps its own id and status and a repeated tap requests
                                // the same record; missing values become empty strings.
                                leave.processInstanceId = data?.optString("processInstanceId")?:""
                                leave.leaveDate = data?.optString("startDate")?:""
                                leave.returnDate = data?.optString("endDate")?:""
                                subscriber.workFragment.startActivity(
                                    Intent(
                                        subscriber.workFragment.context,
                                        ReviewActivity::class.java
                                    ).putExtra("type", ReviewActivity.TYPE_LEAVE_DETAIL).putExtra("data", leave)
                                )
                            }
                            // Errors from this request always show a toast.
                            override fun isShowToast(): Boolean {
                                return true
                            }
                            // On the login-invalid message, the stored userId is removed,
                            // LoginActivity is opened and the held main activity is finished.
                            override fun onError(code: Int, msg: String) {
                                subscriber.workFragment.dismissDialog()
                                super.onError(code, msg)
                                if (msg=="未登录或登录失效"){
                                    SPUtils.instance().remove("userId")
                                        .apply()
                                    subscriber.workFragment.startActivity(
                                        Intent(
                                            subscriber.workFragment.context,
                                            LoginActivity::class.java
                                        )
                                    )
                                    HuachuangApp.mainActivity?.finish()
                                }

                            }
                        })
        }else{
            // With no return record, the Leave is shown unchanged.
            subscriber.workFragment.startActivity(
                Intent(
                    subscriber.workFragment.context,
                    ReviewActivity::class.java
                ).putExtra("type", ReviewActivity.TYPE_LEAVE_DETAIL).putExtra("data", leave)
            )
        }

    }

}
