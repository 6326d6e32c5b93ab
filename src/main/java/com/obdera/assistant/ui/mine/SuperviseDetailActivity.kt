/*
 * Shows one Supervise record passed in the intent under "data". The screen has a header with the
 * record's name, type, dates and remark, followed by its schedules from
 * HttpManager.superviseDetailList. initView builds the header, sets up the list and starts the
 * load. initClick wires two actions: the publish button, which asks for confirmation in a
 * TipDialog before calling HttpManager.publishSupervise, and item taps, which open
 * SuperviseSectionDetailActivity. The adapter reads the same datas list that the load appends to.
 * A load error carrying the logged-out message clears the stored userId and routes to login.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optJsonObj
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Supervise
import com.obdera.assistant.network.entity.SuperviseSchedule
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.SuperviseSectionAdapter

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class SuperviseDetailActivity : TransparentStatusBarActivity() {
    /**
     * Lazy, so the view is looked up only on first use, after the content view from setContentView
     * is in place.
     */
    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.rv_list) }
    private val datas = ArrayList<SuperviseSchedule>()
    /**
     * The adapter wraps this same datas list, so rows added to datas appear after
     * notifyDataSetChanged.
     */
    private val adapter = SuperviseSectionAdapter(datas)
    /**
     * Read lazily from the intent; the cast throws if the extra is missing or is not a Supervise.
     */
    private val supervise by lazy { intent.getSerializableExtra("data") as Supervise }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            TipDialog().apply {
                arguments = bundleOf("msg" to "是否确认发布该督导通知？")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // Publishes by the record's id, and only after the user confirms in the
                        // dialog.
                        HttpManager.publishSupervise(supervise.id)
                                .defaultScheduler().subscribe(object : ResultCommonSubscriber<JsonObject>(this@SuperviseDetailActivity) {
                                    override fun onSuccess(data: JsonObject?) {
                                        if (data?.optJsonObj("data")?.optBoolean("success") == true) {
                                            this@SuperviseDetailActivity.myToast("发布成功")
                                        }
                                        // The result and the hidden button depend only on
                                        // onSuccess being reached; the toast alone also needs
                                        // data.success to be true.
                                        setResult(Activity.RESULT_OK)
                                        findViewById<TextView>(R.id.tv_action).gone()
                                    }

                                    override fun onError(t: Throwable) {
                                        super.onError(t)
                                    }
                                })
                    }

                    override fun onCancel() {

                    }
                })
                show(supportFragmentManager, "pub")
            }
        }
        adapter.setOnItemClickListener { _, position ->
            datas[position].let { data ->
                startActivity<SuperviseSectionDetailActivity>("data" to data)
            }
        }
    }

    override fun initView() {
        setTitle("督导通知")
        // The publish button is made visible here only when status is 0.
        if (supervise.status == 0)
            findViewById<TextView>(R.id.tv_action).visible()
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.adapter = adapter
        val header = layoutInflater.inflate(R.layout.header_supervise_detail, lvList, false)
        header.findViewById<TextView>(R.id.tv_name).text = supervise.name
        header.findViewById<TextView>(R.id.tv_type).text = supervise.typeName
        // Keeps the first ten characters of the date string; a non-null value shorter than ten
        // characters throws here, and null leaves the text empty.
        header.findViewById<TextView>(R.id.tv_start_time).text = supervise.startDate?.substring(0, 10)
        header.findViewById<TextView>(R.id.tv_end_time).text = supervise.endDate?.substring(0, 10)
        header.findViewById<TextView>(R.id.tv_remark).text = supervise.remark
        // The header is set before getData, so the record details are shown while the schedules
        // load.
        adapter.setHeaderView(header)
        getData()
    }

    override fun setContentView() = R.layout.activity_recycler_with_btn

    private fun getData() {
        HttpManager.superviseDetailList(supervise.id).defaultScheduler().subscribe(object : ResultDataSubscriber<SuperviseSchedule>(this@SuperviseDetailActivity) {
            override fun isShowToast() = true

            // The single-object callback only closes the loading dialog; rows arrive through the
            // list overload below.
            override fun onSuccess(msg: String?, data: SuperviseSchedule?) {
                dismissDialog()
            }

            override fun onSuccess(nextPageNum: Int, data: ArrayList<SuperviseSchedule>) {
                // Rows are appended, not replaced, and the empty text is set only when nothing has
                // arrived.
                datas.addAll(data)
                if (datas.isEmpty())
                    lvList.setLoadMoreText("暂无通知科室")
                adapter.notifyDataSetChanged()

                dismissDialog()
            }

            override fun onError(code: Int, message: String) {
                super.onError(code, message)
                dismissDialog()
                // An exact match on this message triggers the logout path; any other error only
                // shows the default handling.
                if (message == "未登录或登录失效") {
                    SPUtils.instance().remove("userId").apply()
                    // MainActivity is started first and LoginActivity second, so login opens on
                    // top; then the activity held in HuachuangApp.mainActivity, if any, is
                    // finished.
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
    }
}
