/*
 * Shows a paged, searchable list of check-out or check-in records, chosen by the "isOut" intent
 * extra, and lets the user filter it by major, month and name. Every filter change or refresh sets
 * page back to 1 and calls getData, which sends the current majorId, inMonth and name and then
 * replaces or extends datas. getMajors runs once to fill the major choices in the shared lv_filter
 * list. Tapping a record opens a detail screen with request code 1, and a RESULT_OK return reloads
 * the first page.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateMonthDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.network.entity.OutInRoom
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.ReviewActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import com.obdera.assistant.ui.work.adapter.OutInRoomCheckAdapter

import kotlinx.android.synthetic.main.activity_transfer_checkin_search.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class OutInRoomCheckListActivity : TransparentStatusBarActivity() {
    /**
     * A null value means no major filter; it is set when a filter row is tapped, and row 0 sets it
     * back to null.
     */
    private var majorId: String? = null
    var inMonth: String? = null
    private var name: String? = null
    /**
     * The adapter holds this same list, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    val datas = arrayListOf<OutInRoom>()
    private val strings = arrayListOf<String>()//筛选项
    val majors = arrayListOf<Major>()
    private val filterAdapter by lazy {
        CenterTextAdapter(strings)
    }
    val adapter by lazy {
        OutInRoomCheckAdapter(datas, isOut)
    }
    private val isOut by lazy {
        intent.getBooleanExtra("isOut", false)
    }
    var page = 1

    override fun initClick() {
        adapter.setOnItemClickListener { _, i ->
            if (isOut)
                startActivityForResult<ReviewActivity>(1, "type" to ReviewActivity.TYPE_OUT_CHECK, "data" to datas[i])
            else
                startActivityForResult<InRoomCheckActivity>(1, "data" to datas[i])
        }
        // lv_filter serves both checkboxes, so unchecking the major box hides the list only when
        // the month box is not also checked.
        cb_major.setOnCheckedChangeListener { _, b ->
            if (b) {
                cb_major.typeface = Typeface.DEFAULT_BOLD
                cb_month.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.addAll(majors.map { it.name })
                // "不限" comes first so that position i maps to majors[i - 1]
                strings.add(0, "不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_major.typeface = Typeface.DEFAULT
                if (!cb_month.isChecked)
                    lv_filter.gone()
            }
        }
        cb_month.setOnClickListener {
            val dialog = ChooseDateMonthDialog()
            dialog.arguments = bundleOf("title" to "选择月份", "hasDuration" to false)
            dialog.callback = object : ChooseDateMonthDialog.Callback {
                override fun onOk(s: String) {
                    // Month text in the "X年Y月" form becomes "X-Y", which is shown on the checkbox
                    // and sent as inMonth.
                    inMonth = s.replace("年", "-").replace("月", "")
                    cb_month.text = inMonth
                    page = 1
                    getData()
                }
            }
            dialog.show(supportFragmentManager, "time")
        }
        // The branch depends on cb_month's state. When cb_month is unchecked, the tapped row sets
        // the major filter and label. Both branches then reload page 1.
        filterAdapter.setOnItemClickListener { _, i ->
            if (cb_month.isChecked) {
                cb_month.text = ""
                inMonth = null
                cb_month.isChecked = false
            } else {
                // Tapping row 3 selects majors[2], because row 0 is the unfiltered entry.
                majorId = if (i == 0) null else majors[i - 1].id
                cb_major.isChecked = false
                cb_major.text = strings[i]
            }
            page = 1
            getData()
        }
    }

    override fun initView() {
        setTitle(if (isOut) "出科" else "入科报到")
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                lv_list.isRefreshing = true
                getData()
            }

            override fun onLoadMore() {
                // The page number is raised before the request, so onSuccess appends this page
                // instead of clearing the list.
                page++
                getData()
            }
        })
        lv_list.adapter = adapter
        val etSearch = findViewById<EditText>(cn.sinata.xldutils.R.id.et_search)
        etSearch.visible()
        etSearch.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                val manager = etSearch.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                // An empty search box is stored as null, the same value used when no name search
                // is set.
                name = etSearch.text.toString().run {
                    if (isNotEmpty()) this
                    else null
                }
                lv_list.isRefreshing = true
                page = 1
                getData()
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }
        // The first page is requested before the filter list is wired up. getMajors fills majors
        // in the background.
        getData()
        getMajors()
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_filter.adapter = filterAdapter
    }

    override fun setContentView(): Int {
        return R.layout.activity_transfer_checkin_search
    }

    fun getData() {
        lv_list.isRefreshing = true
        HttpManager.inRoomList(page, isOut, name = name, majorId = majorId, inMonth = inMonth)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<OutInRoom>(this) {
                    override fun onSuccess(total: Int, list: ArrayList<OutInRoom>) {
                        lv_list.isRefreshing = false
                        // On page 1, old rows are cleared before the new page arrives, so a
                        // refresh or filter change never mixes results.
                        if (page == 1) datas.clear()
                        if (total == 0) lv_list.loadMoreText = "暂无数据"
                        // The size check runs before appending. With total 25 and 20 rows held,
                        // the 5 new rows are added. The next load then sees 25 == 25, sets the end
                        // text and adds nothing. With total 0 the list is empty, so this line
                        // overrides the text set just above.
                        if (total == datas.size) lv_list.loadMoreText = "没有更多"
                        else datas.addAll(list)
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    // The single-object callback is not used by this list; it only closes the
                    // dialog.
                    override fun onSuccess(msg: String?, data: OutInRoom?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lv_list.isRefreshing = false
                        if (page > 1) page--
                        dismissDialog()
                        // The session check compares the error text. On a match, the stored userId
                        // is removed, MainActivity and then LoginActivity are started, and
                        // HuachuangApp.mainActivity is finished if it is set.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    private fun getMajors() {
        // All majors are requested as a single page of up to 2000 rows.
        HttpManager.majors(1, 2000)
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<MajorList>(this) {
                    override fun onSuccess(data: MajorList?) {
                        // A null body adds nothing. The list is appended to, not cleared, so it
                        // relies on being loaded once.
                        majors.addAll(data?.rows ?: arrayListOf())
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }

    /**
     * A reload happens only for request code 1 with RESULT_OK. A cancelled detail screen leaves
     * the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == 1) {
                page = 1
                getData()
            }
    }
}
