package com.obdera.assistant.ui.mine

import android.graphics.Typeface
import android.view.View
import android.widget.CheckBox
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
import com.obdera.assistant.dialog.ChooseDateYearDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckScore
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.ScoreListAdapter
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import kotlinx.android.synthetic.main.activity_score_list.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class AdminScoreListActivity : TransparentStatusBarActivity(), View.OnClickListener {
    private var majorId: String? = null
    private var name: String? = null
    private var startYear: Int? = null
    private var status: Int? = null
    private var years: Int? = null
    /**
     * Without a "typeValue" extra, the screen behaves as TYPE_COUNTRY.
     */
    private val type: Int by lazy { intent.getIntExtra("typeValue", TYPE_COUNTRY) }
    private val titleName: String? by lazy { intent.getStringExtra("titleName") }

    private val majors = ArrayList<Major>()
    private val datas = ArrayList<CheckScore>()
    private val statusArr = arrayListOf("合格","不合格","缺考","全部")
    private val adapter by lazy { ScoreListAdapter(datas, type) }
    override fun initClick() {
        findViewById<CheckBox>(R.id.cb_status).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_status.typeface = Typeface.DEFAULT_BOLD
                // Unchecking the other box first runs its listener, which hides lv_filter. Making
                // the list visible afterwards keeps it open when switching directly from one
                // filter to the other.
                cb_major.isChecked = false
                visible(lv_filter)
                // Both filters share strings and filterAdapter, so the list is rebuilt each time a
                // box is checked. Click positions always refer to the current box's rows.
                strings.clear()
                strings.addAll(statusArr)
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_status.typeface = Typeface.DEFAULT
                if (!cb_status.isChecked) gone(lv_filter)
            }
        }
        findViewById<CheckBox>(R.id.cb_major).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_major.typeface = Typeface.DEFAULT_BOLD
                cb_status.isChecked = false
                visible(lv_filter)
                strings.clear()
                // Majors load asynchronously in getMajors. Until that finishes, this list holds
                // only "不限".
                strings.addAll(majors.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_major.typeface = Typeface.DEFAULT
                if (!cb_major.isChecked) gone(lv_filter)
            }
        }
        findViewById<CheckBox>(R.id.cb_year).setOnClickListener {
            val dialog = ChooseDateYearDialog()
            dialog.arguments = bundleOf(
                "title" to "选择年级",
                "hasDuration" to false
            )
            dialog.setCallback(object : ChooseDateYearDialog.Callback {
                override fun onOk(result: String) {
                    val date = result.replace("年", "-")
                    startYear = date.toInt()
                    cb_year.text = date
                    // Any filter change restarts paging, so the first response replaces datas
                    // instead of appending to it.
                    page = 1
                    getData()
                }
            })
            dialog.show(supportFragmentManager, "time")
            // The filter box stays checked and only the list is hidden while the dialog is open.
            if (cb_major.isChecked || cb_status.isChecked) gone(lv_filter)
        }
        findViewById<CheckBox>(R.id.cb_years).setOnClickListener {
            val dialog = ChooseDateYearDialog()
            dialog.arguments = bundleOf(
                "title" to "选择年度",
                "hasDuration" to false
            )
            dialog.setCallback(object : ChooseDateYearDialog.Callback {
                override fun onOk(result: String) {
                    val date = result.replace("年", "-")
                    years = date.toInt()
                    cb_years.text = date
                    page = 1
                    getData()
                }
            })
            dialog.show(supportFragmentManager, "time")
            if (cb_major.isChecked || cb_status.isChecked) gone(lv_filter)
        }
        filterAdapter.setOnItemClickListener { view, position ->
            if (cb_major.isChecked) {
                // The last row is the "不限" row appended after the majors, so choosing it
                // clears the major filter. Any other position indexes majors directly, because the
                // rows were built from majors in the same order.
                majorId = if (position == strings.size - 1) {
                    null
                } else {
                    val major = majors[position]
                    major.id
                }
                // Unchecking the box runs its listener, which restores the normal typeface and
                // hides lv_filter.
                cb_major.isChecked = false
                cb_major.text = strings[position]
            } else if (cb_status.isChecked) {
                // The last entry, "全部", clears the status filter. Other positions are sent as the
                // status value itself: 0 for 合格, 1 for 不合格, 2 for 缺考.
                status = if (position == statusArr.size - 1) {
                    null
                } else {
                    position
                }
                cb_status.isChecked = false
                cb_status.text = strings[position]
            }
            page = 1
            getData()
        }
        // The tapped row, the screen type and the title are passed on so the detail screen can
        // match this list.
        adapter.setOnItemClickListener { view, position ->
            startActivity<ScoreDetailActivity>(
                "type" to type,
                "data" to datas[position],
                "title" to titleName
            )
        }
    }

    override fun initView() {
        setTitle(titleName)
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // The page is advanced before the request. onSuccess compares the server total
                // with the rows already in datas.
                page++
                getData()
            }
        })
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_filter.setAdapter(filterAdapter)
        lv_list.setAdapter(adapter)
        // Scores and majors are requested in parallel, so the first score page does not wait for
        // the major list.
        getData()
        getMajors()
    }

    private val strings = ArrayList<String>()
    private val filterAdapter by lazy { CenterTextAdapter(strings) }


    var page = 1
    private fun getData() {
        lv_list.setRefreshing(true)
        // Each type value uses its own endpoint. Any value outside the companion constants falls
        // through to the statistics endpoint.
        var url = when (type) {
            TYPE_COUNTRY -> "annualexamscore/listNowMajor"
            TYPE_HOSPITAL -> "annualexamscore/listHospitalScore"
            TYPE_SECTION -> "checkoutsection/listQueryAll"
            //模拟
            TYPE_SIMULATED -> "annualexamscore/getSimulatedListAuthQueryByPage"
            TYPE_GRADUATION -> "checkouthospital/getListAuthQueryByPage"
            else -> "studentstatistics/listSignupIdentityByParams"
        }
        val observable = HttpManager.checkScore(
            page,
            years,
            name, majorId, startYear, status, type, url
        )
        observable.defaultScheduler()
            .subscribe(object : ResultDataSubscriber<CheckScore>(this@AdminScoreListActivity) {

                override fun onSuccess(total: Int, data: java.util.ArrayList<CheckScore>) {
                    lv_list.setRefreshing(false)
                    // Page 1 replaces the list, while later pages append. A total of 0 shows the
                    // empty text, and a total equal to the rows already held shows the "no more"
                    // text without adding rows.
                    if (page == 1) {
                        datas.clear()
                    }
                    if (total == 0) {
                        lv_list.setLoadMoreText("暂无数据")
                    } else if (total == datas.size) {
                        lv_list.setLoadMoreText("没有更多")
                    } else {
                        datas.addAll(data)
                    }
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: CheckScore?) {
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    lv_list.setRefreshing(false)
                    if (page > 1) page--
                    dismissDialog()
                    // The session is only detected by this message text. The stored userId is
                    // dropped, MainActivity is started and then LoginActivity so login ends on
                    // top, and the previously registered main activity is finished.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        this@AdminScoreListActivity.startActivity<MainActivity>()
                        this@AdminScoreListActivity.startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    /**
     * 获取专业列表
     */
    private fun getMajors() {
        // One request for page 1 with a size of 2000 is the only major fetch, so majors past that
        // size never appear in the filter. A null response adds nothing.
        val flowable = HttpManager.majors(1, 2000)
        flowable.defaultScheduler().subscribe(object : ResultCommonSubscriber<MajorList>(this@AdminScoreListActivity) {
            override fun onSuccess(data: MajorList?) {
                majors.addAll(data?.rows ?: arrayListOf())
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }
        })
    }

    override fun onClick(v: View) {

    }

    override fun setContentView() = R.layout.activity_score_list

    companion object {
        const val TYPE_COUNTRY = 0
        const val TYPE_HOSPITAL = 1
        const val TYPE_SECTION = 2
        const val TYPE_SIMULATED = 3
        const val TYPE_GRADUATION = 4
    }
}
