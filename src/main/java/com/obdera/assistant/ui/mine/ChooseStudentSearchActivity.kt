package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateYearDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.network.entity.StudentIdentity
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import com.obdera.assistant.ui.work.adapter.ChooseJoinStudentAdapter

import kotlinx.android.synthetic.main.activity_common_three_search_checkall.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

//根据条件搜索学生
class ChooseStudentSearchActivity : TransparentStatusBarActivity() {
    private var name: String? = null
    private val filterAdapter by lazy {
        CenterTextAdapter(strings)
    }
    private val titleName by lazy {
        intent.getStringExtra("title")
    }

    private var majorId: String? = null//专业id
    private var startYear: Int? = null//年级
    private var sourceId: String? = null//身份id
    private var status: Int? = null
    private val datas = ArrayList<Student>()
    private val adapter by lazy {
        ChooseJoinStudentAdapter(datas, studentList)
    }
    private val majors = ArrayList<Major>()
    private val identityList = ArrayList<StudentIdentity>()
    private val strings = ArrayList<String>()
    private var checkAllFlag = true

    /**
     * This holds the staffIds of already-added students, each mapped to itself, and is used as a
     * lookup set.
     */
    val mapList = HashMap<String, String>(2)

    //已经添加的学生
    private val studentList by lazy {
        // This is the list of students already added by the caller. It is unchecked-cast from the
        // "data" extra, and a missing extra throws when first accessed.
        intent.getSerializableExtra("data") as ArrayList<Student>
    }
    private val type by lazy {
        intent.getStringExtra("type")
    }

    companion object {
        const val TYPE_TURN = 1
        const val TYPE_STUDENT = 2
    }

    override fun setContentView(): Int {
        return R.layout.activity_common_three_search_checkall
    }

    override fun initView() {
        setTitle(titleName)
        // Students with a null or empty staffId are left out of mapList, so they are never
        // filtered as already added.
        for (student in studentList) {
            if (student.staffId.isNullOrEmpty()) {
            } else {
                mapList[student.staffId!!] = student.staffId!!
            }
        }
        titleBar.addRightButton("确定", 0, View.OnClickListener {
            if (adapter.checked.isEmpty()) {
                myToast("请选择学生")
            } else {
                val intent = Intent()
                val checked = adapter.checked
                if (type == "edit") {
                    val newList = ArrayList<Student>()
                    for (student in checked) {
                        // In edit mode only newly checked students are returned, and any whose
                        // staffId is in mapList is skipped. Other modes return the whole checked
                        // set, including preselected ones.
                        if (mapList[student.staffId].isNullOrEmpty()) {
                            newList.add(student)
                        }
                    }

                    intent.putExtra("data", newList)
                } else {
                    intent.putExtra("data", checked)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        cb_param_1.setText("专业")
        cb_param_2.setText("年级")
        cb_param_3.setText("身份")
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                // A pull-to-refresh restarts paging from page 1. A load-more increments page
                // before fetching.
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }

        })
        lv_list.adapter = adapter
        getData()
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_filter.adapter = filterAdapter
        getMajors()
        studentIdentityList()
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == 3) {
                val imm = et_search.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                imm.hideSoftInputFromWindow(
                        currentFocus?.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
                val s = et_search.text.toString()
                this@ChooseStudentSearchActivity.name = if (s.isNotEmpty()) s else null
                page = 1
                getData()
            }
            // Returning false lets the default editor-action handling still run.
            false
        }
    }

    override fun initClick() {
        adapter.setOnItemClickListener { _, i ->
            if (adapter.checked.contains(datas[i])) {
                adapter.checked.remove(datas[i])
            } else {
                adapter.checked.add(datas[i])
            }
            adapter.notifyDataSetChanged()
            changeText()
        }
        tv_check.setOnClickListener {
            // checkAllFlag true means the next tap selects everything currently in datas. The flag
            // flips on each tap.
            if (checkAllFlag) {
                checkAllFlag = !checkAllFlag
                adapter.checked.clear()
                adapter.checked.addAll(datas)
            } else {
                checkAllFlag = !checkAllFlag
                adapter.checked.clear()
            }
            adapter.notifyDataSetChanged()
            changeText()
        }
        cb_param_1.setOnCheckedChangeListener { _, value ->
            if (value) {
                cb_param_1.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings.addAll(majors.map {
                    it.name
                })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_1.typeface = Typeface.DEFAULT
                if (cb_param_1.isChecked == false) {
                    lv_filter.gone()
                }
            }
        }
        // The year dialog opens on every checked-state change, both check and uncheck. Picking a
        // year reloads from page 1.
        cb_param_2.setOnCheckedChangeListener { _, value ->
            val dialog = ChooseDateYearDialog()
            dialog.arguments = bundleOf("title" to "选择年份", "hasDuration" to false)
            dialog.callback = object : ChooseDateYearDialog.Callback {
                override fun onOk(output: String) {
                    // The dialog output has its "年" replaced by "-" before toInt(). Any text left
                    // that is not a plain integer makes toInt() throw.
                    val format = output.replace("年", "-")
                    startYear = format.toInt()
                    cb_param_2.text = format
                    page = 1
                    getData()
                }
            }
            dialog.show(supportFragmentManager, "time")
        }
        cb_param_3.setOnCheckedChangeListener { _, value ->
            if (value) {
                cb_param_3.typeface = Typeface.DEFAULT_BOLD
                cb_param_1.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.addAll(identityList.map {
                    it.name
                })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_3.typeface = Typeface.DEFAULT
                // This checks cb_param_1, not cb_param_3. The filter list is hidden only when the
                // major panel is also closed.
                if (cb_param_1.isChecked == false) {
                    lv_filter.gone()
                }
            }
        }
        filterAdapter.setOnItemClickListener { _, i ->
            val checkedFlag = cb_param_1.isChecked
            if (checkedFlag) {
                // The filter list is the loaded items plus a trailing "不限", so index == size
                // clears that filter. Example: 3 majors gives rows 0..2 plus "不限" at 3, and
                // tapping row 3 sets majorId to null.
                majorId = if (i == majors.size) {
                    null
                } else majors[i].id
                // Unchecking closes the panel through the listener, and the chosen label replaces
                // the button text.
                cb_param_1.isChecked = false
                cb_param_1.text = strings[i]
            } else {
                sourceId = if (i == identityList.size) {
                    null
                } else identityList[i].id
                cb_param_3.isChecked = false
                cb_param_3.text = strings[i]
            }
            page = 1
            getData()
        }
    }

    fun changeText() {
        if (checkAllFlag) {
            tv_check.text = "全选"
        } else {
            tv_check.text = "取消全选"
        }
        // The count shown is for everything currently loaded in datas, not only the last page
        // fetched.
        tv_check_text.text = "当前页共${datas.size}人，已选择${adapter.checked.size}人"
    }

    private var page = 1
    private fun getData() {
        lv_list.setRefreshing(true)
        val flowable = HttpManager.getStudentListByPage(
                name, majorId,
                sourceId, page,
                startYear, status
        )
        flowable.defaultScheduler().subscribe(object : ResultDataSubscriber<Student>(this) {
            override fun onSuccess(msg: String, data: Student?) {
                dismissDialog()
            }

            override fun onSuccess(code: Int, list: ArrayList<Student>) {
                lv_list.setRefreshing(false)
                // Page 1 rebuilds the list from scratch. Add mode seeds it with the already-added
                // students and keeps the checked set, while other modes clear the checked set.
                if (page == 1) {
                    datas.clear()
                    if (type == "add") {
                        datas.addAll(studentList)
                    } else {
                        adapter.checked.clear()
                    }
                }
                // Here code is read as the server's total count. Zero means no results at all, so
                // no page is appended.
                if (code == 0) {
                    lv_list.setLoadMoreText("暂无可选学生")
                } else {
                    // In edit mode the list held no preselected students, so the server total is
                    // compared against datas plus the already-added count. Example: code 30,
                    // studentList 5, datas 25 gives "没有更多 共30条".
                    if (type == "edit" && code == datas.size + studentList.size) {
                        lv_list.setLoadMoreText("没有更多 共${code}条")
                    } else if (code == datas.size) {
                        lv_list.setLoadMoreText("没有更多 共${code}条")
                    } else {
                        // Students whose staffId is already in mapList are dropped, so an
                        // already-added student is never listed twice. In add mode they were put
                        // at the head of page 1 instead.
                        val newList = ArrayList<Student>()
                        for (student in list) {
                            if (mapList[student.staffId].isNullOrEmpty()) {
                                newList.add(student)
                            }
                        }

                        datas.addAll(newList)
                    }
                }
                // Every load resets the toggle to "全选", even if the checked set still holds items.
                checkAllFlag = true
                adapter.notifyDataSetChanged()
                changeText()
                dismissDialog()
            }


            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                lv_list.setRefreshing(false)
                if (page > 1) page--
                dismissDialog()
                // A session-expired message removes the stored userId, starts MainActivity and
                // then LoginActivity, and finishes the stored main activity instance.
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
     * 专业列表
     */
    private fun getMajors() {
        // Majors are fetched once with a page size of 2000, so every major is expected in one
        // response. The result is appended and never cleared.
        val flowable = HttpManager.majors(1, 2000)
        flowable.defaultScheduler().subscribe(object : ResultCommonSubscriber<MajorList>(this) {
            override fun onSuccess(data: MajorList?) {
                majors.addAll(data?.rows ?: ArrayList())
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }
        })
    }

    /**
     * 身份
     */
    private fun studentIdentityList() {
        val flowable = HttpManager.studentIdentityList()
        flowable.defaultScheduler().subscribe(object : ResultDataSubscriber<StudentIdentity>(this) {
            override fun onSuccess(msg: String, data: StudentIdentity?) {
                dismissDialog()
            }

            // Identities are appended only once, when the screen starts. The filter strings are
            // rebuilt from this list each time the panel opens.
            override fun onSuccess(code: Int, list: ArrayList<StudentIdentity>) {
                identityList.addAll(list)
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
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
}
