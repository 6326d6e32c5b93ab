/*
 * Shows a paged, searchable list of students and lets the user accept or refuse each one after a
 * confirmation dialog. initView sets up the swipe list so that pull-to-refresh, load-more and the
 * search box all feed getData, which fetches one page with the current name filter and merges it
 * into datas, the list the adapter renders. Accept and refuse send chooseStudent with a different
 * numeric flag, then reload from page 1. The page and name fields are shared between these callers
 * and getData, so each caller sets them before it calls getData.
 */
package com.obdera.assistant.ui.mine

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.ChooseEachOtherAdapter

import kotlinx.android.synthetic.main.activity_list_seacher.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class ChooseEachOtherActivity: TransparentStatusBarActivity() {
    /**
     * The adapter holds this same list; getData changes it in place and then notifies the adapter,
     * and the confirm callbacks read items from it by position.
     */
    private val datas = ArrayList<Student>()
    /**
     * Page number starting at 1; refresh, search and a successful accept or refuse all reset it to
     * 1, which makes getData replace the list rather than append to it.
     */
    private var page = 1
    /**
     * Null means no name filter is sent; the search box sets it.
     */
    private var name: String? = null //姓名
    /**
     * Built at field initialization around the datas reference, so the adapter shows whatever
     * getData puts into that list.
     */
    private val adapter = ChooseEachOtherAdapter(datas, object : ChooseEachOtherAdapter.OperationCallback {
        override fun onRefuse(position: Int) {
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否确认拒绝该学生？")
            dialog.callback = object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // The item is read from datas only when the dialog is confirmed, and its id,
                    // studentId and sequence are sent with flag 1; onReceive sends the same fields
                    // with 11.
                    HttpManager.chooseStudent(datas[position].id,datas[position].studentId,1,datas[position].sequence)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this@ChooseEachOtherActivity){
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                myToast("操作成功")
                                // Shows the refresh spinner and reloads from page 1, so the list
                                // is rebuilt with the current name filter.
                                lv_list.setRefreshing(true)
                                page = 1
                                getData()
                                dismissDialog()
                            }

                            // Only the list-shaped success callback; for this request it just
                            // closes the loading dialog.
                            override fun onSuccess(total: Int, list: ArrayList<JsonObject>) {
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean = true

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                // The session check matches the server message text exactly; on a
                                // match the stored userId is removed and LoginActivity is started
                                // after MainActivity, so login sits on top, and the old main
                                // activity is finished.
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
            dialog.show(supportFragmentManager, "choose")
        }

        override fun onReceive(position: Int) {
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否确认选择该学生？")
            dialog.callback = object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // Same request as in onRefuse, but with flag 11 instead of 1.
                    HttpManager.chooseStudent(datas[position].id,datas[position].studentId,11,datas[position].sequence)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this@ChooseEachOtherActivity){
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                myToast("操作成功")
                                lv_list.setRefreshing(true)
                                page = 1
                                getData()
                                dismissDialog()
                            }

                            override fun onSuccess(total: Int, list: ArrayList<JsonObject>) {
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean = true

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

                override fun onCancel() {

                }

            }
            dialog.show(supportFragmentManager, "choose")
        }

    })
    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        lv_list.layoutManager = LinearLayoutManager(this)
        // Both turns on pull-to-refresh at the top and load-more at the bottom.
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onLoadMore() {
                // The page is advanced before the request, and a failed load-more steps the
                // page number back again.
                page++
                getData()
            }

            override fun onRefresh() {
                page = 1
                getData()
            }

        })
        lv_list.adapter = adapter
        getData()
        // Returning false leaves the editor action unconsumed, so the default handling still runs.
        et_search.setOnEditorActionListener { view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                //隐藏软键盘
                val imm: InputMethodManager = et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this@ChooseEachOtherActivity.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                val content = et_search.text.toString()
                // An empty box clears the filter, so the search lists all students again.
                if (content.isNotEmpty())
                    name = content
                else name = null
                page = 1
                getData()
            }
            return@setOnEditorActionListener false
        }
    }

    private fun getData(){
        // The page and the name filter come from the fields; the two nulls and the path are passed
        // as they stand.
        HttpManager.students(page,name,null,null,"tutorchoice/listQueryStudent")
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Student>(this@ChooseEachOtherActivity){

                    override fun onSuccess(total: Int, list: ArrayList<Student>) {
                        lv_list.setRefreshing(false)
                        // A first page replaces the list; later pages are appended below.
                        if (page == 1){
                            datas.clear()
                        }
                        // For example, with total 25 and ten items per page, pages 1 to 3 bring
                        // the list to 10, 20 and 25. A fourth load finds datas.size equal to
                        // total, shows the no-more text and ignores that page's items.
                        if (total == 0){
                            lv_list.setLoadMoreText("暂无数据")
                        } else {
                            //如果总数相等
                            if (datas.size == total) lv_list.setLoadMoreText("没有更多")
                            else datas.addAll(list)
                        }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: Student?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // This undoes the page++ done in onLoadMore; page 1 is never lowered.
                        if (page > 1) page--
                        lv_list.setRefreshing(false)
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

    /**
     * The layout supplies lv_list and et_search, which the synthetic imports use.
     */
    override fun setContentView(): Int = R.layout.activity_list_seacher

    override fun initClick() {
    }
}
