/*
 * Lets the user pick one person from a paged, searchable list and returns that choice to the
 * caller as an activity result. The "type" extra chooses which HttpManager list call fills the
 * list. For the work type, the "externFlag" extra also chooses between two calls. Each call's
 * subscriber clears the rows when page 1 arrives and appends later pages into two parallel lists:
 * datas holds the Teacher objects and strings holds the labels the adapter shows. Search,
 * pull-to-refresh and load-more each set page (search also sets name) before calling getData,
 * which reads both fields when it builds the request. Tapping a row sets RESULT_OK with "name" and
 * "id" extras and closes the screen.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.network.entity.TeacherList
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import com.obdera.assistant.uitls.Const

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ChooseTeacherActivity : TransparentStatusBarActivity() {

    /**
     * Sent as the section argument by teacherList, concertTeacherList and getResponseMan; the
     * TYPE_ACTIVITY request does not use it.
     */
    private val id by lazy {
        intent.getStringExtra("sectionId")
    }

    /**
     * Defaults to 1, so the concert list and the add button appear only for callers that pass 0.
     */
    private val externFlag by lazy {
        intent.getIntExtra("externFlag",1)
    }

    /**
     * Read only when externFlag is 0; otherwise it stays null.
     */
    private var concertId: String? = null
    /**
     * Search keyword sent with every request. It is null until a non-empty search is submitted,
     * and goes back to null when an empty one is.
     */
    private var name: String? = null

    val lvList by lazy {
        find<SwipeRefreshRecyclerLayout>(R.id.base_list)
    }

    /**
     * Kept index-aligned with strings: both are cleared together on page 1 and appended from the
     * same rows, so adapter row i maps to datas[i] on click.
     */
    val datas = ArrayList<Teacher>()
    val strings = ArrayList<String>()
    val adapter by lazy {
        CenterTextAdapter(strings)
    }

    /**
     * One-based number of the page the next getData call asks for.
     */
    var page = 1

    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }

    override fun initView() {
        // TYPE_SUPERVISE, and any unknown type, falls through to the else title.
        setTitle(when (type) {
            TYPE_WORK -> "带教老师"
            TYPE_ACTIVITY -> "主讲人"
            else -> "选择负责人"
        })

        if (externFlag == 0) {
            concertId = intent.getStringExtra("concertId")

            // Request code 1 is the one onActivityResult reacts to.
            titleBar.addRightButton("添加") {
                startActivityForResult<AddConcertTeacherActivity>(1, "concertId" to concertId)
            }
        }

        findViewById<View>(cn.sinata.xldutils.R.id.view).visible()

        val et = findViewById<EditText>(cn.sinata.xldutils.R.id.et_search)
        et.visible()

        // The listener returns false, so the editor action is reported as not consumed, whether or
        // not it was a search.
        et.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                //点击搜索的时候隐藏软键盘
                (et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                val s = et.text.toString()
                name = if (s.isNotEmpty()) s else null
                // A new search restarts from page 1, so the held rows are replaced on success.
                page = 1
                // The progress dialog opened here is dismissed by the subscriber callbacks in
                // getData.
                showDialog()
                getData()
            }
            false
        }

        lvList.layoutManager = LinearLayoutManager(this)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting to page 1 makes the next success clear the held rows before adding the
                // fresh first page.
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // If this load fails, the common-subscriber branches step page back down.
                page++
                getData()
            }
        })
        lvList.adapter = adapter
        // First load: page 1, with name still null.
        getData()
    }

    override fun initClick() {
        // Relies on strings and datas staying aligned, because the label comes from one list and
        // the id from the other.
        adapter.setOnItemClickListener { _, i ->
            setResult(Activity.RESULT_OK, intent
                    .putExtra("name", strings[i])
                    .putExtra("id", datas[i].id))
            finish()
        }
    }

    /**
     * Declared after initView but lazy, so it is read from the intent on first use in initView; it
     * defaults to TYPE_WORK.
     */
    private val type by lazy {
        intent.getIntExtra("type", TYPE_WORK)
    }

    /**
     * Sends one request for the current page and name. Every branch follows the same append rule:
     * on page 1 both lists are cleared first; total 0 shows an empty message; a total equal to the
     * rows already held shows "no more" and adds nothing; anything else appends the rows.
     */
    private fun getData() {
        when (type) {
            TYPE_WORK -> {
                if (externFlag == 1) {
                    HttpManager.teacherList(page, id, name)
                            .defaultScheduler()
                            .subscribe(object : ResultCommonSubscriber<TeacherList>(this@ChooseTeacherActivity) {
                                override fun onError(t: Throwable) {
                                    super.onError(t)
                                    dismissDialog()
                                    lvList.isRefreshing = false
                                    // Undoes the increment from a failed load-more, so the next
                                    // load-more asks for the same page again; page 1 never drops
                                    // below 1.
                                    if (page > 1) page--
                                }

                                override fun onSuccess(result: TeacherList?) {
                                    dismissDialog()
                                    lvList.isRefreshing = false
                                    if (result != null) {
                                        if(page == 1){
                                            datas.clear()
                                            strings.clear()
                                        }

                                        // Example: total 25 with pages of 10. Pages 1 to 3 bring
                                        // datas to 25. On page 4, total equals datas.size, so the
                                        // end text is shown and the returned rows are not added.
                                        if (result.total == 0) {
                                            lvList.setLoadMoreText("暂无可选老师")
                                        } else if (result.total == datas.size) {
                                            lvList.setLoadMoreText("没有更多")
                                        } else {
                                            datas.addAll(result.rows)
                                            // This branch labels rows with teacherName; the other
                                            // branches use name.
                                            strings.addAll(result.rows.map{it.teacherName})
                                        }
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                            })
                } else {
                    // Concert list used when externFlag is 0; it uses the same section id and
                    // keyword.
                    HttpManager.concertTeacherList(page, id, name)
                            .defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<Teacher>(this) {
                                override fun isShowToast(): Boolean {
                                    return true
                                }

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    lvList.isRefreshing = false
                                    dismissDialog()

                                    // On this message, the stored userId is removed, MainActivity
                                    // and then LoginActivity are started, and the application's
                                    // held mainActivity is finished if set.
                                    if (msg == "未登录或登录失效") {
                                        SPUtils.instance().remove("userId").apply()
                                        startActivity<MainActivity>()
                                        startActivity<LoginActivity>()
                                        HuachuangApp.mainActivity?.finish()
                                    }

                                }


                                // The single-object success callback only closes the dialog; the
                                // list arrives through the total/list overload below.
                                override fun onSuccess(msg: String?, data: Teacher?) {
                                    dismissDialog()
                                }

                                // Unlike the common-subscriber branches, page is not stepped back
                                // on error here.
                                override fun onSuccess(total: Int, list: ArrayList<Teacher>) {
                                    lvList.isRefreshing = false

                                    if(page == 1){
                                        datas.clear()
                                        strings.clear()
                                    }

                                    if (total == 0) {
                                        lvList.setLoadMoreText("暂无数据")
                                    } else if (total == datas.size) {
                                        lvList.setLoadMoreText("没有更多")
                                    } else {
                                        datas.addAll(list)
                                        strings.addAll(list.map{it.name})
                                    }
                                    adapter.notifyDataSetChanged()
                                    dismissDialog()
                                }
                            })
                }
            }

            TYPE_ACTIVITY -> {
                // Sends the keyword and Const.PAGE_SIZE; the section id is not part of this
                // request.
                HttpManager.speakers(page, name, Const.PAGE_SIZE)
                        .defaultScheduler()
                        .subscribe(object : ResultCommonSubscriber<TeacherList>(this@ChooseTeacherActivity) {
                            override fun onError(t: Throwable) {
                                super.onError(t)
                                dismissDialog()
                                lvList.isRefreshing = false
                                if (page > 1) page--
                            }

                            override fun onSuccess(result: TeacherList?) {
                                lvList.isRefreshing = false
                                dismissDialog()
                                if (result != null) {
                                    if(page == 1){
                                        datas.clear()
                                        strings.clear()
                                    }

                                    if (result.total == 0) {
                                        lvList.setLoadMoreText("暂无可选老师")
                                    } else if (result.total == datas.size) {
                                        lvList.setLoadMoreText("没有更多")
                                    } else {
                                        datas.addAll(result.rows)
                                        strings.addAll(result.rows.map{it.name})
                                    }
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        })
            }

            TYPE_SUPERVISE -> {
                // Argument order differs from teacherList: id comes first, then page, then name.
                HttpManager.getResponseMan(id,page,name)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<Teacher>(this) {
                            override fun isShowToast(): Boolean {
                                return true
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                lvList.isRefreshing = false
                                dismissDialog()

                                if (msg == "未登录或登录失效") {
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }

                            }


                            override fun onSuccess(msg: String?, data: Teacher?) {
                                dismissDialog()
                            }

                            override fun onSuccess(total: Int, list: ArrayList<Teacher>) {
                                lvList.isRefreshing = false
                                if(page == 1){
                                    datas.clear()
                                    strings.clear()
                                }

                                if (total == 0) {
                                    lvList.setLoadMoreText("暂无可选责任人")
                                } else if (total == datas.size) {
                                    lvList.setLoadMoreText("没有更多")
                                } else {
                                    datas.addAll(list)
                                    strings.addAll(list.map{it.name})
                                }
                                adapter.notifyDataSetChanged()
                                dismissDialog()
                            }
                        })
            }
        }
    }

    /**
     * Reacts only when the add screen, started with request code 1, returns RESULT_OK with no data
     * intent. This screen then also returns RESULT_OK, without name or id extras, and closes.
     * Every other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK){
            if(data == null){
                if(requestCode == 1){
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    companion object {
        /**
         * Values of the "type" intent extra; they select the title and the request branch in
         * getData.
         */
        const val TYPE_WORK = 0
        const val TYPE_ACTIVITY = 1
        const val TYPE_SUPERVISE = 2
    }
}
