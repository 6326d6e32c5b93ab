/*
 * Lets the user pick one entry of a dictionary type and hands it back to the caller. The caller
 * passes a title and a typeCode in the intent. getData fetches the entries for that typeCode once,
 * from initView, and fills two index-aligned lists: the raw JSON objects and their display names.
 * Tapping a row returns that row's name and id with RESULT_OK and finishes.
 */
package com.obdera.assistant.ui.work

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import org.jetbrains.anko.internals.AnkoInternals

class ChooseDictionaryActivity : TransparentStatusBarActivity() {
    val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.rv_lesson) }
    val datas = arrayListOf<JsonObject>()
    /**
     * Display names for the adapter. strings[i] is the name field of datas[i], so both are filled
     * together and the click handler can index either one with the same position.
     */
    val strings = arrayListOf<String>()
    val adapter : CenterTextAdapter by lazy { CenterTextAdapter(strings) }
    private val titleName by lazy {
        intent.getStringExtra("title")
    }
    private val typeCode by lazy {
        intent.getStringExtra("typeCode")
    }

    override fun initView() {
        setTitle("选择$titleName")
        lvList.layoutManager = LinearLayoutManager(this)
        // Mode None is set on the list and getData is called only here, so entries load once per
        // screen. getData appends without clearing.
        lvList.mode = SwipeRefreshRecyclerLayout.Mode.None
        lvList.adapter = adapter
        getData()
    }

    override fun initClick() {
        // The result reuses the launching intent, so the caller gets its own title and typeCode
        // extras back along with name and id. Each entry must carry string name and id fields,
        // read here and in getData.
        adapter.setOnItemClickListener { _, position ->
            val intent = intent
                    .putExtra("name", strings[position])
                    .putExtra("id", datas[position]["id"].asString)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun setContentView(): Int = R.layout.base_recyclerview_layout

    private fun getData() {
        showDialog()
        HttpManager.getDictionaryData(typeCode)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<JsonObject>>(this@ChooseDictionaryActivity) {
                    override fun onSuccess(totalCount: Int, list: ArrayList<ArrayList<JsonObject>>) {
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: ArrayList<JsonObject>?) {
                        dismissDialog()
                        // A null payload leaves the list empty with no message. Only a non-null
                        // empty list shows the nothing-to-choose text.
                        if (data != null) {
                            datas.addAll(data)
                            strings.addAll(data.map { it["name"].asString })
                            adapter.notifyDataSetChanged()
                            if (datas.isEmpty()) {
                                lvList.loadMoreText = "没有可选内容"
                            }
                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // Session expired: clear the stored user and send the user to login
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            AnkoInternals.internalStartActivity(this@ChooseDictionaryActivity, MainActivity::class.java, emptyArray())
                            AnkoInternals.internalStartActivity(this@ChooseDictionaryActivity, LoginActivity::class.java, emptyArray())
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }
}
