/*
 * Lists the current user's department exit or entry records, chosen by the boolean "isOut" extra,
 * in one recycler list loaded from HttpManager.myCheckIn. Tapping an exit record with no checkout
 * id opens OutRoomActivity for a result, and a successful submission there reloads the list
 * through onActivityResult. An exit record with a checkout id first fetches process details,
 * merges them into the same list item and opens ReviewActivity. Entry records open
 * InRoomDetailActivity.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.OutInRoom
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.OutInRoomAdapter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 出入科申请记录
 */
class OutInRoomActivity :TransparentStatusBarActivity(){

    /**
     * Defaults to false when the extra is missing, so such callers get entry records; the flag
     * also drives the title, the empty text, the adapter and the click routing.
     */
    private val isOut by lazy { intent.getBooleanExtra("isOut",false) }

    private val lvList:SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }

    /**
     * The adapter holds this same list, so getData changes it in place and then calls
     * notifyDataSetChanged.
     */
    val datas = arrayListOf<OutInRoom>()
    private val adapter by lazy { OutInRoomAdapter(datas,isOut) }

    override fun initView() {
        title=if (isOut) "出科记录" else "入科记录"
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.layoutManager= LinearLayoutManager(this)
        lvList.adapter=adapter

        // Loaded once here; the only other reload is in onActivityResult after a successful exit
        // application.
        getData()
    }

    override fun initClick() {
        adapter.setOnItemClickListener { view, position ->
            if (isOut) {
                // A null checkoutId means the record has no exit application yet, so the user is
                // sent to apply; request code 1 must match the check in onActivityResult.
                if (datas[position].checkoutId==null) {
                    //未出科
                    startActivityForResult<OutRoomActivity>(1,"data" to datas[position])
                }else{
                    showDialog()
                    HttpManager.getProcessId(datas[position].checkoutId!!)
                        .defaultScheduler()
                        .subscribe(object :ResultDataSubscriber<JsonObject>(this@OutInRoomActivity){
                            override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean = false

                            // On failure the detail screen still opens, with the record's
                            // processInstanceId, applyTime and remark left as they were.
                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                startActivity<ReviewActivity>("type" to ReviewActivity.TYPE_OUT_DETAIL,"data" to datas[position])
                                dismissDialog()
                                // This is an exact match on the server message, and any other
                                // wording skips logout; logout clears userId, starts MainActivity
                                // and then LoginActivity, and finishes the stored main activity.
                                if (msg=="未登录或登录失效"){
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }

                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                // Writes into the shared list item, so the values stay on that row
                                // afterwards; a missing processInstanceId or remark becomes "",
                                // while applyTime may stay null.
                                datas[position].processInstanceId=data?.optString("processInstanceId")?:""
                                datas[position].applyTime=data?.optString("applyTime")
                                datas[position].remark=data?.optString("remark")?:""

                                startActivity<ReviewActivity>("type" to ReviewActivity.TYPE_OUT_DETAIL,"data" to datas[position])
                                dismissDialog()
                            }
                        })
                }
            } else {
                startActivity<InRoomDetailActivity>("data" to datas[position])
            }
        }
    }

    private fun getData() {
        HttpManager.myCheckIn(1,isOut)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<OutInRoom>(this) {
                    override fun onSuccess(code: Int, list: ArrayList<OutInRoom>) {
                        // Clearing before addAll replaces the rows, so a reload after an
                        // application does not duplicate them.
                        datas.clear()
                        datas.addAll(list)
                        if (datas.isEmpty()){
                            lvList.setLoadMoreText(if (isOut) "暂无出科记录" else "暂无入科记录")
                        }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: OutInRoom?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        if (msg=="未登录或登录失效"){
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    override fun setContentView(): Int = R.layout.base_recyclerview_layout

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 with RESULT_OK, which OutRoomActivity sets after a successful
        // submit, reloads the list; backing out of the application leaves it unchanged.
        if (requestCode==1&&resultCode== Activity.RESULT_OK){
            //出科申请成功
            getData()
        }
    }
}
