package com.obdera.assistant.ui.mine

import android.content.Intent
import android.graphics.Typeface
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.network.entity.RoomList
import com.obdera.assistant.network.entity.TeacherData
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.TeacherQueryAdapter
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import kotlinx.android.synthetic.main.activity_common_three_search.*
import org.jetbrains.anko.startActivity

/**
 * Description : 教师信息查询
 */
class TeacherQueryActivity : TransparentStatusBarActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_common_three_search
    }

    private val datas = arrayListOf<TeacherData>()
    private val adapter = TeacherQueryAdapter(datas)
    private var activeStatus: Int? = null
    private var name: String? = null
    private val states = arrayListOf("在职", "停职", "注销")
    /**
     * 科室/教研室
     */
    private var sectionId: String = ""
    /**
     * 专业
     */
    private var majorId: String = ""
    private var status: String = ""

    private val strings = arrayListOf<String>()
    private val majors = arrayListOf<Major>()
    private val sectionList = arrayListOf<Room>()// 科室/教研室
    private val filterAdapter by lazy { CenterTextAdapter(strings) }
    /**
     * These extras are read lazily, on first use, after the intent is available. typeCode is
     * passed to every query unchanged.
     */
    private val typeCode by lazy { intent.getStringExtra("typeCode") }
    private val titleName by lazy { intent.getStringExtra("title") }


    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            startActivity<TeacherInfoActivity>("data" to datas[position])
        }
        cb_param_1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_param_2.isChecked = false
                cb_param_3.isChecked = false
                cb_param_1.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                // strings is shared by all three boxes. It is rebuilt here with "不限" last, and the
                // click handler relies on that position.
                strings.clear()
                strings.addAll(majors.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_1.typeface = Typeface.DEFAULT
                // If another box is still checked, the shared list stays open.
                if (!cb_param_1.isChecked)
                    lv_filter.gone()
            }
        }
        cb_param_2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_param_1.isChecked = false
                cb_param_3.isChecked = false
                cb_param_2.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings.addAll(sectionList.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_2.typeface = Typeface.DEFAULT
                if (!cb_param_2.isChecked)
                    lv_filter.gone()
            }
        }
        cb_param_3.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_param_1.isChecked = false
                cb_param_2.isChecked = false
                cb_param_3.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings.addAll(states)
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_3.typeface = Typeface.DEFAULT
                if (!cb_param_3.isChecked)
                    lv_filter.gone()
            }
        }
        filterAdapter.setOnItemClickListener { _, position ->
            when {
                cb_param_1.isChecked -> {
                    cb_param_1.text = strings[position]
                    // The last entry is always the appended "不限", so picking it clears the filter.
                    // Any other position maps to the same index in majors because strings was
                    // built from majors in order.
                    if (position == strings.size - 1)
                        majorId = ""
                    else majorId = majors[position].id
                    // Unchecking closes the dropdown through the checked-change listener.
                    cb_param_1.isChecked = false
                }
                cb_param_2.isChecked -> {
                    cb_param_2.text = strings[position]
                    // Same rule as above, with strings built from sectionList in order.
                    if (position == strings.size - 1)
                        sectionId = ""
                    else sectionId = sectionList[position].id
                    cb_param_2.isChecked = false
                }
                else -> {
                    cb_param_3.text = strings[position]
                    if (position == strings.size - 1){
                        activeStatus = null
                    }else {
                        // The status code follows the order of states: 在职 → 0, 停职 → 1, 注销 → 2.
                        activeStatus = if (cb_param_3.text == "在职") {
                            0
                        } else if (cb_param_3.text == "停职") {
                            1
                        } else {
                            2
                        }
                    }
                    cb_param_3.isChecked = false
                }
            }
            // Changing any filter restarts from page 1, since earlier pages were fetched under the
            // old filter.
            lv_list.setRefreshing(true)
            page = 1
            getData()
        }

    }

    override fun initView() {
        setTitle(titleName)
        et_search.hint = "姓名/胸牌号"
        cb_param_1.text = "专业"
        cb_param_2.text = "科室"
        cb_param_3.text = "状态"
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        })
        lv_list.adapter = adapter
        et_search.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideInputMethod()
                // A blank search box sends null, so the name filter is dropped instead of matching
                // an empty string.
                name = et_search.text.toString().run { if (isNotEmpty()) this else null }
                lv_list.setRefreshing(true)
                page = 1
                getData()
            }
            // Returning false leaves the editor's default action handling in place.
            false
        }
        lv_filter.layoutManager = LinearLayoutManager(this)
        // The filter list has no refresh or load-more gestures.
        lv_filter.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lv_filter.adapter = filterAdapter

        // The list, majors and rooms load independently. Until majors or rooms arrive, their
        // dropdowns show only "不限".
        getData()
        getMajors()// 获取专业列表
        getRooms()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private var page = 1
    private fun getData() {
        // Every request sends the current filters and page together. An empty majorId or
        // sectionId, or a null name or activeStatus, means that filter is not applied.
        val flowable = HttpManager.teacherQuery(majorId, sectionId, page, name, typeCode, activeStatus, null)
        flowable.defaultScheduler().subscribe(object : ResultDataSubscriber<TeacherData>(this) {
            override fun onSuccess(count: Int, datas: ArrayList<TeacherData>) {//rows
                lv_list.setRefreshing(false)
                // Page 1 replaces the list, so a refresh or a new filter does not append to stale
                // rows.
                if (page == 1)
                    this@TeacherQueryActivity.datas.clear()
                // count is compared with the rows already held. When the local list already holds
                // count rows, the returned page is not appended and only the end text is shown.
                if (count == 0)
                    lv_list.setLoadMoreText("暂无数据")
                else if (count == this@TeacherQueryActivity.datas.size)
                    lv_list.setLoadMoreText("没有更多")
                else
                    this@TeacherQueryActivity.datas.addAll(datas)
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            // A single-object response carries no rows, so only the dialog is closed.
            override fun onSuccess(t: String, bean: TeacherData?) {//单条
                dismissDialog()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                lv_list.setRefreshing(false)
                if (page > 1) page--
                dismissDialog()
                // A lost session clears the stored userId. It then opens a fresh MainActivity with
                // LoginActivity on top, and finishes the MainActivity held by the app.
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
     * 获取专业列表
     */
    private fun getMajors() {
        // Page 1 with size 2000 fetches the whole list in one call. The list is only added to,
        // never cleared.
        val flowable = HttpManager.majors(1, 2000)
        flowable.defaultScheduler().subscribe(object : ResultCommonSubscriber<MajorList>(this) {
            override fun onSuccess(data: MajorList?) {
                // A null body adds nothing, leaving only "不限" in the dropdown.
                val list = data?.rows ?: arrayListOf()
                majors.addAll(list)

            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }

        })
    }

    private fun getRooms(){
        val flowable = HttpManager.rooms(1,2000)
        flowable.defaultScheduler().subscribe(object : ResultCommonSubscriber<RoomList>(this){
            override fun onSuccess(data: RoomList?) {
                val list = data?.rows?: arrayListOf()
                sectionList.addAll(list)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }
        })
    }
}
