/*
 * Shows a paged list of TeachActivity records from HttpManager.transferEducation, filtered by an
 * optional name from the search box and an optional status picked from a drop-down list.
 * Pull-to-refresh, load-more, a search, a filter pick and an OK result from a child screen all set
 * page and then call getData. They share the mutable page, name and status fields, so each query
 * uses whatever filters were last set. getData replaces datas when page is 1 and appends
 * otherwise. A session-expired error clears the stored userId and routes to login.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.TeachActivity
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.TransferEducationAdapter
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import kotlinx.android.synthetic.main.activity_transfer_education.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class TransferEducationActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_transfer_education

    /**
     * The chosen position in this list is sent as the status value, so picking the third entry
     * sends 2.
     */
    private val states = arrayListOf("未发布", "已发布", "开展中", "已结束")
    private val strings = arrayListOf<String>()
    private val filterAdapter by lazy { CenterTextAdapter(strings) }

    internal val datas = arrayListOf<TeachActivity>()
    internal val adapter by lazy { TransferEducationAdapter(datas) }
    /**
     * One-based page number; page 1 means the next response replaces datas instead of appending to
     * it.
     */
    internal var page = 1
    private var name: String? = null
    /**
     * Null means no status filter; the shown code only ever sets it to a list position, never back
     * to null.
     */
    private var status: Int? = null//状态id

    override fun initClick() {
        cb_state.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cb_state.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                // strings is filled only when the drop-down opens, so filterAdapter positions
                // always line up with states.
                strings.clear()
                strings.addAll(states)
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_state.typeface = Typeface.DEFAULT
                lv_filter.gone()
            }
        }
        // Unchecking cb_state here runs the checked listener, which hides the list. A reload from
        // page 1 runs even when cb_state was not checked.
        filterAdapter.setOnItemClickListener { _, position ->
            if (cb_state.isChecked) {
                cb_state.text = strings[position]
                cb_state.isChecked = false
                status = position
            }
            lv_list.setRefreshing(true)
            page = 1
            getData()
        }
        adapter.setOnItemClickListener { _, position ->
            startActivityForResult<ActivityDetailActivity>(1, "type" to "TransferEducation", "data" to datas[position])
        }
    }

    override fun initView() {
        setTitle("入科教育")

        if (!HuachuangApp.isStudent)
            // Only non-students get the add button; request code 1 is shared with the detail
            // screen, and both reload in onActivityResult.
            titleBar.addRightButton(null, R.mipmap.icon_add) {
                startActivityForResult<AddTransferEducationActivity>(1)
            }

        lv_list.layoutManager = LinearLayoutManager(this@TransferEducationActivity)
        // Both enables pull-to-refresh and load-more.
        lv_list.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page += 1
                getData()
            }
        })
        lv_list.adapter = adapter
        getData()


        //过滤选择栏
        lv_filter.layoutManager = LinearLayoutManager(this@TransferEducationActivity)
        lv_filter.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lv_filter.adapter = filterAdapter

        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS)

                val text = et_search.text.toString()
                // An empty search box clears the name filter, so the query sends null.
                name = if (text.isNotEmpty()) text else null
                page = 1
                getData()

            }
            // Returning false does not consume the action, so default editor handling still runs.
            false
        }
    }

    private fun getData() {
        HttpManager.transferEducation(name, status, page).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<TeachActivity>(this@TransferEducationActivity) {

                override fun onSuccess(total: Int, list: ArrayList<TeachActivity>) {
                    lv_list.setRefreshing(false)
                    if (page == 1)
                        datas.clear()
                    // total is compared with datas.size after any clear. Total 0 shows the empty
                    // text. If total equals the rows already shown, for example 20 of 20, nothing
                    // is appended and the end text is shown. Otherwise the received page is
                    // appended.
                    when (total) {
                        0 -> lv_list.setLoadMoreText("暂无数据")
                        datas.size -> lv_list.setLoadMoreText("没有更多")
                        else -> datas.addAll(list)
                    }
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: TeachActivity?) {
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    lv_list.setRefreshing(false)
                    if (page > 1)
                        page -= 1
                    dismissDialog()
                    // On this session-expired message the stored userId is removed and
                    // MainActivity then LoginActivity are started, so login sits on top. The
                    // earlier main activity is finished.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // requestCode is not checked, so any OK result from the add or detail screen reloads from
        // page 1.
        if (resultCode == Activity.RESULT_OK) {
            page = 1
            getData()
        }
    }
}
