/*
 * Shows the participants of one sign-in record as a list, and lets the user delete a participant
 * by long-pressing a row. The record id comes from the launching intent. getData fetches the
 * check-ins for that id and refills the datas list that the adapter renders. A confirmed deletion
 * sends the delete request and then calls getData again. Both requests treat the login-expired
 * message the same way: they clear the stored userId and send the user to login.
 */
package com.obdera.assistant.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckIn
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.ActivitySignAdapter
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class SignDetailActivity : TransparentStatusBarActivity() {

    /**
     * The adapter is built from this list, so getData changes it in place and then calls
     * notifyDataSetChanged instead of assigning a new list.
     */
    val datas = arrayListOf<CheckIn>()
    val adapter by lazy {
        ActivitySignAdapter(datas)
    }
    val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }
    /**
     * Read lazily on first use, once the intent is available. It is null if the launcher put no
     * "id" extra, and it is passed to signDetail unchanged.
     */
    private val id by lazy {
        intent.getStringExtra("id")
    }

    override fun setContentView() = R.layout.base_recyclerview_layout

    override fun initClick() {
        adapter.setOnLongClickCallback(object : ActivitySignAdapter.OnLongClickCallback {

            // data is the long-pressed row. Its id goes to deleteByMemberId only after the user
            // presses OK in the dialog; Cancel does nothing.
            override fun onLongClick(data: CheckIn) {
                TipDialog().apply {
                    arguments = bundleOf("msg" to "是否确认删除参与人员？")

                    callback = object : TipDialog.OnClickCallback {
                        override fun onOk() {
                            defaultScheduler(HttpManager.deleteByMemberId(data.id))
                                .subscribe(object : ResultDataSubscriber<JsonNull>(this@SignDetailActivity) {

                                    override fun onSuccess(count: Int, list: ArrayList<JsonNull>) {
                                        dismissDialog()
                                    }

                                    // A successful delete reloads the whole list from the server
                                    // instead of removing the row locally, so the screen shows
                                    // what the server now holds.
                                    override fun onSuccess(msg: String, data: JsonNull?) {
                                        getData()
                                        dismissDialog()
                                    }

                                    override fun isShowToast(): Boolean {
                                        return true
                                    }

                                    override fun onError(code: Int, msg: String) {
                                        super.onError(code, msg)
                                        dismissDialog()
                                        // Only this exact server message counts as an expired
                                        // session. The stored userId is removed, MainActivity and
                                        // then LoginActivity are started so that login ends up on
                                        // top, and the instance held in HuachuangApp.mainActivity
                                        // at that moment is finished. Any other error only
                                        // dismisses the dialog.
                                        if (msg == "未登录或登录失效") {
                                            SPUtils.instance().remove("userId").apply()
                                            startActivity<MainActivity>()
                                            startActivity<LoginActivity>()
                                            HuachuangApp.mainActivity?.finish()
                                        }
                                    }
                                })
                        }

                        override fun onCancel() {

                        }
                    }
                }.show(supportFragmentManager, "delMem")
            }
        })
    }

    override fun initView() {
        setTitle("参与情况")
        lvList.setLayoutManager(LinearLayoutManager(this))
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        // No refresh listener is set on this screen, so the list loads only from the getData call
        // below and after a deletion.
        lvList.adapter = adapter

        getData()
    }

    fun getData() {
        defaultScheduler(HttpManager.signDetail(id, null)).subscribe(object : ResultDataSubscriber<ArrayList<CheckIn>>(this) {
            override fun onSuccess(count: Int, list: ArrayList<ArrayList<CheckIn>>) {
                dismissDialog()
            }

            override fun onSuccess(msg: String, data: ArrayList<CheckIn>?) {
                // A success with null data throws here. An empty list is valid and shows the
                // no-data text.
                val list = data!!
                // Reloads after a deletion replace the whole list
                datas.clear()
                datas.addAll(list)
                if (datas.isEmpty()) lvList.setLoadMoreText("暂无数据")

                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                dismissDialog()
                if (msg == "未登录或登录失效") {
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
    }

}
