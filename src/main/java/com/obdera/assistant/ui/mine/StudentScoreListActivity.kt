/*
 * Shows a paged, filterable list of score records whose type comes from the launching intent, and
 * opens a detail screen for a tapped record. The type decides which endpoint getData queries and
 * is also handed to the list adapter and the detail screen. Refresh, load-more and both filters
 * change page or a filter field and then call getData, which either replaces or appends to datas.
 * A status drop-down and a year picker dialog set the filter fields, and getMajors fills majors
 * once at start.
 */
package com.obdera.assistant.ui.mine

import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateYearDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckScore
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.ScoreListAdapter
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import kotlinx.android.synthetic.main.activity_student_score_list.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class StudentScoreListActivity : TransparentStatusBarActivity(), View.OnClickListener {
    /**
     * Defaults to TYPE_COUNTRY when the intent carries no "typeValue"; unknown values fall through
     * to the else endpoint in getData.
     */
    private val type by lazy {//类型
        intent.getIntExtra("typeValue", TYPE_COUNTRY)
    }
    private val titleName by lazy {
        intent.getStringExtra("titleName")
    }
    private val majors = ArrayList<Major>()
    /**
     * Shared with adapter, so it must be changed on the main thread followed by
     * notifyDataSetChanged.
     */
    private val datas = ArrayList<CheckScore>()
    /**
     * Each index is the status value sent to the server, except the last one, which clears the
     * filter.
     */
    private val statusArr =  arrayListOf("合格","不合格","缺考","全部")

    private val adapter by lazy {
        ScoreListAdapter(datas,type)
    }
    private val strings = ArrayList<String>()
    private val filterAdapter by lazy {
        CenterTextAdapter(strings)
    }
    /**
     * 1-based; set back to 1 whenever the list must be rebuilt from scratch.
     */
    private var page = 1
    //参数
    private var name: String? = null
    private var majorId: String? = null
    private var startYear: Int? = null
    private var status :Int ? = null
    internal var years : Int ? = null

    override fun setContentView(): Int {
        return R.layout.activity_student_score_list
    }

    override fun initView() {
        setTitle(titleName)
        lv_list.layoutManager = LinearLayoutManager(this)
        // Load-more raises page before fetching; onError lowers it again, so a failed page is
        // requested again on the next attempt.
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
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lv_filter.adapter = filterAdapter
        lv_list.adapter = adapter
        // The first fetch runs with page 1 and every filter null.
        getData()
        getMajors()
    }

    override fun initClick() {
        // Opening the status drop-down unchecks cb_years and refills the shared strings list with
        // the status labels.
        cb_state.setOnCheckedChangeListener { compoundButton, b ->
            if (b){
                cb_state.setTypeface(Typeface.DEFAULT_BOLD)
                cb_years.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.addAll(statusArr)
                filterAdapter.notifyDataSetChanged()
            }else{
                cb_state.setTypeface(Typeface.DEFAULT)
                if (!cb_state.isChecked){
                    lv_filter.gone()
                }
            }
        }

        cb_years.setOnClickListener {
            val dialog = ChooseDateYearDialog()
            dialog.arguments = bundleOf("title" to "选择年度", "hasDuration" to false)
            dialog.setCallback(object : ChooseDateYearDialog.Callback {
                override fun onOk(date: String) {
                    val dateIf = date.replace("年", "-")
                    years = dateIf.toInt()
                    cb_years.text = dateIf
                    // A new year refetches from page 1, like the status filter.
                    page = 1
                    getData()
                }
            })
            dialog.show(supportFragmentManager, "time")
            // Hides the status drop-down while the year dialog is showing.
            if (cb_state.isChecked){
                lv_filter.gone()
            }
        }
        filterAdapter.setOnItemClickListener { view, i ->
            //最后一项"全部"不按状态筛选
            status = if (i == statusArr.size -1) null else i
            // Unchecking runs the listener's else branch, which hides lv_filter.
            cb_state.isChecked = false
            cb_state.text = strings[i]
            page = 1
            getData()
        }
        // The click position indexes datas directly, so it has to match the adapter's current
        // rows.
        adapter.setOnItemClickListener{_,i ->
            startActivity<ScoreDetailActivity>("type" to type, "data" to datas[i],"title" to titleName)
        }
    }

    internal fun getData() {
        lv_list.setRefreshing(true)
        HttpManager.checkScore(page,years,name,majorId,startYear,status,type,
                when (type) {
                    TYPE_COUNTRY -> "annualexamscore/listNowMajor"
                    TYPE_HOSPITAL -> "annualexamscore/listHospitalScore"
                    TYPE_SECTION -> "checkoutsection/listQueryAll"
                    TYPE_SIMULATED -> "annualexamscore/getSimulatedListAuthQueryByPage"
                    TYPE_GRADUATION -> "checkouthospital/getListAuthQueryByPage"
                    else ->
                        "studentstatistics/listSignupIdentityByParams"
                }
        ).defaultScheduler().subscribe(object : ResultDataSubscriber<CheckScore>(this) {
            // Page 1 clears datas first. With a total of 25 and 20 rows loaded, page 2 appends 5
            // rows. Page 3 then finds datas.size equal to total and shows "没有更多" without adding
            // rows.
            override fun onSuccess(total: Int, rows: ArrayList<CheckScore>) {
                lv_list.setRefreshing(false)
                if (page == 1) datas.clear()
                if (total == 0) {
                    lv_list.setLoadMoreText("暂无数据")
                } else {
                    if (total == datas.size) {
                        lv_list.setLoadMoreText("没有更多")
                    } else {
                        datas.addAll(rows)
                    }
                }
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            override fun onSuccess(msg: String?, data: CheckScore?) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            // A session-expired message clears the stored userId and opens MainActivity with
            // LoginActivity on top. It then finishes the MainActivity held by HuachuangApp, if
            // there is one.
            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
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
     * Appends the rows of the response to majors; a null response or null rows adds nothing.
     */
    private fun getMajors() {
        HttpManager.majors(1,2000).defaultScheduler().subscribe(object : ResultCommonSubscriber<MajorList>(this){
            override fun onSuccess(data: MajorList?) {
                majors.addAll(data?.rows?:ArrayList())
            }
            override fun onError(t: Throwable) {
                super.onError(t)
            }
        })
    }

    /**
     * These values are read as the "typeValue" extra and select the endpoint in getData.
     */
    companion object {
        const val TYPE_COUNTRY = 0//国考
        const val TYPE_HOSPITAL = 1//医院合格
        const val TYPE_SECTION = 2//科室考核
        const val TYPE_SIMULATED = 3//模拟考试
        const val TYPE_GRADUATION = 4//毕业考核
    }

    /**
     * Left empty because clicks are handled by the listeners set up in initClick.
     */
    override fun onClick(v: View) {}
}
