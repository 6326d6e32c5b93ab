/*
 * Lists the students who can be chosen for one skill check, a page at a time, and opens
 * SkillCheckItemActivity for the student that is tapped. The SkillCheck comes from the launching
 * intent, and getData requests pages of students for its id. The response handler fills two
 * parallel lists: datas holds the Student objects and strings holds the names shown by the
 * adapter. A refresh resets page to 1, a load-more advances it, and a failed request steps it
 * back.
 */
package com.obdera.assistant.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.SkillCheck
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class SkillCheckStudentActivity : TransparentStatusBarActivity() {

    /**
     * Looked up on first access, not at construction, when no layout exists yet.
     */
    val lvList: SwipeRefreshRecyclerLayout by lazy { find<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    /**
     * datas and strings stay index-aligned, so adapter position i names datas[i]; the click
     * handler relies on this.
     */
    val datas = arrayListOf<Student>()
    val strings = arrayListOf<String>()
    /**
     * The adapter holds the strings list itself, so changes to that list appear after
     * notifyDataSetChanged.
     */
    val adapter = CenterTextAdapter(strings)

    /**
     * Read from the "data" extra on first use; if that extra is missing or of another type, the
     * cast throws.
     */
    private val data: SkillCheck by lazy { intent.getSerializableExtra("data") as SkillCheck }

    /**
     * One-based page number sent with each request.
     */
    var page = 1

    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }

    override fun initClick() {
        adapter.setOnItemClickListener { view, i ->

            startActivity<SkillCheckItemActivity>("data" to data, "student" to datas.get(i))


        }
    }

    /**
     * Passed as the name filter of the student request.
     */
    private var name: String? = null

    override fun initView() {
        setTitle("选择学生")
        lvList.run {
            setLayoutManager(LinearLayoutManager(this@SkillCheckStudentActivity))
            setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
                override fun onRefresh() {
                    page = 1
                    getData()
                }

                override fun onLoadMore() {
                    // page is incremented before the request and is rolled back if the request
                    // fails.
                    page++
                    getData()
                }
            })
            setAdapter(this@SkillCheckStudentActivity.adapter)
        }
        getData()
    }

    private fun getData() {
        // Fetches the student page for this skill check's id at the current page number.
        HttpManager.skillStudentList(data.id, page, name = name).defaultScheduler().subscribe(object : ResultDataSubscriber<Student>(this) {


            override fun isShowToast(): Boolean {
                return true
            }

            // The single-item callback only closes the loading dialog.
            override fun onSuccess(msg: String?, data: Student?) {
                dismissDialog()
            }

            // count is the total number of students, list holds the current page
            override fun onSuccess(count: Int, list: ArrayList<Student>) {
                lvList.isRefreshing = false
                // Page 1 clears both lists first, so a refresh replaces the rows instead of
                // appending to them.
                if (page == 1) {
                    datas.clear()
                    strings.clear()
                }

                // Example: with count 12 and 10 students already loaded, the else branch appends
                // the new page. On the next load-more datas.size equals 12, so only the no-more
                // text is set and nothing is appended. The zero case is tested first, so an empty
                // first page shows the no-students text.
                when (count) {
                    0 -> {
                        lvList.loadMoreText = "暂无可选学生"
                    }
                    datas.size -> {
                        lvList.loadMoreText = "没有更多"
                    }
                    else -> {
                        datas.addAll(list)
                        // Blank names get a placeholder, so strings keeps the same length as
                        // datas.
                        strings.addAll(list.map {
                            if (it.studentName.isNullOrBlank()) {
                                "xxx"
                            } else {
                                it.studentName
                            }
                        })
                    }
                }
                adapter.notifyDataSetChanged()
                dismissDialog()

            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                lvList.isRefreshing = false
                if (page > 1) page--
                dismissDialog()

                // On the session-expired message, the stored userId is removed and MainActivity is
                // started, then LoginActivity, so the login screen sits on top; the activity held
                // in HuachuangApp.mainActivity is finished if it is set.
                if ("未登录或登录失效" == msg) {
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    if (HuachuangApp.mainActivity != null) HuachuangApp.mainActivity?.finish()

                }

            }

        })
    }


}
