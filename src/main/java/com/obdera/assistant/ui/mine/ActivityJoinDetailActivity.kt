/*
 * Shows attendance figures for one item whose id arrives as the "id" Intent extra. It loads the
 * counts from the server once when the screen opens and passes the same id on to the sign-in
 * detail screen. If the server reports an expired login, it clears the stored user and routes to
 * login.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optDouble
import cn.sinata.xldutils.utils.optString
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_join_detail.*
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class ActivityJoinDetailActivity:TransparentStatusBarActivity(){
    /**
     * Lazy, so the extra is first read when getData runs from initView; a missing extra is passed
     * on as null.
     */
    private val id by lazy { intent.getStringExtra("id") }
    override fun setContentView() = R.layout.activity_join_detail

    override fun initView() {
        setTitle("参与情况")
        getData()
    }

    override fun initClick() {
        tv_sign_detail.setOnClickListener {
            startActivity<SignDetailActivity>("id" to id)
        }
    }

    private fun getData(){
        HttpManager.joinDetail(id).defaultScheduler()
                .subscribe(object: ResultDataSubscriber<JsonObject>(this){
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let {
                            tv_total.text = it.optString("count")
                            tv_actual.text = it.optString("checked")
                            tv_miss.text = it.optString("notChecked")
                            // toInt truncates toward zero, so 87.9 is shown as "87%".
                            tv_rate.text = "${it.optDouble("checkedReta",0.0).toInt()}%"
                        }
                        // This runs even when data is null, so the progress dialog always closes
                        // on success.
                        dismissDialog()
                    }

                    // A list-shaped result fills nothing and only closes the dialog.
                    override fun onSuccess(i: Int, list: ArrayList<JsonObject>) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        // The base handling runs first, then the dialog is closed for every error.
                        super.onError(code, msg)
                        dismissDialog()
                        // Exact text match; any other message only closes the dialog.
                        if(msg == "未登录或登录失效"){
                            SPUtils.instance().remove("userId").apply()
                            // Main is started before Login so Login sits on top of a fresh main
                            // screen; then whatever HuachuangApp.mainActivity refers to at this
                            // moment is finished, if it is set.
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

}
