package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import org.jetbrains.anko.startActivity

/**
 * Screen for picking one student. The result is returned through the launching intent with extras
 * "name" and "id".
 */
class ChooseTutorStudentActivity : TransparentStatusBarActivity() {
    private val lvList: SwipeRefreshRecyclerLayout by lazy { findViewById(R.id.lv_list) as SwipeRefreshRecyclerLayout }
    /**
     * datas and strings are kept index-aligned: strings[i] is datas[i].studentName, so an item
     * click at position i reads both lists.
     */
    internal val datas = ArrayList<Student>()
    internal val strings = ArrayList<String>()
    private val adapter: CenterTextAdapter by lazy { CenterTextAdapter(strings) }
    private var name: String? = null
    /**
     * Page number for the request. Pull-to-refresh resets it to 1 and load-more increments it.
     */
    internal var page = 1

    override fun initClick() {
        adapter.setOnItemClickListener { _, i ->
            setResult(Activity.RESULT_OK, this.intent.putExtra("name", strings[i])
                    .putExtra("id", datas[i].studentId))
            finish()
        }
    }

    override fun initView() {
        setTitle("选择学生")
        findViewById<View>(R.id.view).visible()
        val et = findViewById(R.id.et_search) as EditText
        et.visible()
        et.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                val imm = et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                val nname = et.text.toString()
                // An empty search box sends a null name, so the next request is not filtered by
                // name.
                name = if (nname.isNotEmpty()) nname else null
                page = 1
                showDialog()
                getData()
            }
            // Returning false leaves the editor action unconsumed, so the default IME handling
            // still runs after the search.
            false
        }
        this.lvList
                .layoutManager = LinearLayoutManager(this)
        lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        })
        this.lvList.adapter = adapter
        getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a result carrying no data intent, for request code 1, is forwarded to this screen's
        // caller before closing.
        if (resultCode == RESULT_OK && data == null && requestCode == 1) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun setContentView() = R.layout.base_recyclerview_layout
    private fun getData() {
        lvList.setRefreshing(true)
        val apply = HttpManager.students(page, name, null, null, "tutorschedule/getTutorStudentListByPage")
        apply.defaultScheduler().subscribe(object : ResultDataSubscriber<Student>(this) {
            override fun onSuccess(i: Int, data: ArrayList<Student>) {
                lvList.setRefreshing(false)
                // Page 1 replaces the list. Later pages append to what is already shown.
                if (page == 1) {
                    datas.clear()
                    strings.clear()
                }
                // Lists are appended only when i is nonzero and differs from the number of rows
                // already held. A count of 0 shows the empty text, and a count equal to datas.size
                // is treated as the end of the list. For example, with 20 rows held and i = 20,
                // nothing is added.
                if (i == 0) {
                    lvList.setLoadMoreText("暂无可选学生")
                } else if (i == datas.size) {
                    lvList.setLoadMoreText("没有更多")
                } else {
                    datas.addAll(data)
                    strings.addAll(data.map { it.studentName })
                }
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            override fun onSuccess(msg: String, data: Student) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                lvList.setRefreshing(false)
                if (page > 1) page--
                dismissDialog()
                // On this session-expired message, the stored userId is removed, the main and
                // login screens are opened, and the activity registered as main is finished.
                if (msg == "未登录或登录失效") {
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity
                            ?.finish()
                }
            }
        })
    }

}
