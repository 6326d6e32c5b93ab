/*
 * Shows a paged, searchable list of patients that can be filtered by department tab, and returns
 * the patients the user picks to the caller as an activity result. initView sets up the tabs, the
 * refresh and load-more listeners and the first getData call. Searching, switching tabs, pulling
 * to refresh and a successful return from AddSickerActivity all reset page to 1 and reload.
 * getData replaces or extends datas, which the adapter shows, and keeps adapter.checkInt on a
 * checked row. Tapping a row toggles its checked flag, and the next button sends back every
 * checked row plus the details of the row at checkInt.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.SickerData
import com.obdera.assistant.network.entity.SickerList
import com.obdera.assistant.network.entity.Skill
import com.obdera.assistant.ui.work.adapter.SickerAdapter
import kotlinx.android.synthetic.main.activity_choose_illness.*
import org.jetbrains.anko.internals.AnkoInternals

class ChooseSickerActivity : TransparentStatusBarActivity() {

    override fun setContentView()= R.layout.activity_choose_illness

    val datas = arrayListOf<SickerData>()

    private var name: String? = null
    private var sectionId:String=""
    /**
     * The adapter holds the same datas list, so changing datas and then calling
     * notifyDataSetChanged updates the screen; type comes from the "type" extra and is 0 when that
     * extra is absent.
     */
    private val adapter by lazy { SickerAdapter(datas, type) }
    /**
     * Department id passed in by the caller; the first tab filters by it.
     */
    private val section by lazy { intent.getStringExtra("sectionId") }
    private val type by lazy { intent.getIntExtra("type",0) }


    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            adapter.checkInt = position
            datas[position].checked=!datas[position].checked
            adapter.notifyDataSetChanged()
        }
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //  监听到搜索动作后的操作
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                // An empty search box becomes null, so the request carries no name filter.
                name=et_search.text.toString().let { if (it.isNotEmpty()) it else null }
                showDialog()
                page = 1
                getData()
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search.
            false
        }

        tv_next.setOnClickListener {
            val list= arrayListOf<Skill>()
            // Each checked row becomes one Skill with the patient name, patient id and admission
            // number, kept in list order.
            datas.map {
                if (it.checked){
                    list.add(
                        Skill().apply {
                            sicker=it.patients.name
                            sickerId=it.patients.id
                            num = it.admissions.admNo
                        }
                    )
                }

            }
            if (list.isEmpty()){
                myToast("请选择病种")
                return@setOnClickListener
            }
            // The single-patient extras come from the row at checkInt, while chooseData holds all
            // checked rows; putExtra fills the intent that started this screen, so the caller's
            // own extras are returned as well.
            setResult(Activity.RESULT_OK,intent
                .putExtra("name",datas[adapter.checkInt].patients.name)
                .putExtra("id",datas[adapter.checkInt].patients.id)
                .putExtra("sex",datas[adapter.checkInt].patients.genderName)
                .putExtra("num",datas[adapter.checkInt].admissions.admNo)
                .putExtra("illnessName",if (datas[adapter.checkInt].admissions.illnessName.isNullOrEmpty()) "" else datas[adapter.checkInt].admissions.illnessName)
                .putExtra("chooseData",list)
            )
            finish()
        }

    }

    override fun initView() {
        setTitle("病人信息")
        titleBar.addRightButton(
            "添加"
        ) {
            // Uses request code 1; onActivityResult reloads on RESULT_OK whatever the request code
            // is.
            AnkoInternals.internalStartActivityForResult(this@ChooseSickerActivity, AddSickerActivity::class.java,1,
                arrayOf("sectionId" to sectionId))
        }
        // sectionId starts as the caller's department, so the first load is filtered to it.
        sectionId=section
        tab_bar.setTabData(arrayListOf<CustomTabEntity>(
            object : CustomTabEntity {
                override fun getTabUnselectedIcon() = 0

                override fun getTabSelectedIcon() = 0


                override fun getTabTitle() = "当前科室"
            },
            object : CustomTabEntity {
                override fun getTabUnselectedIcon() = 0

                override fun getTabSelectedIcon() = 0


                override fun getTabTitle() = "全部科室"
            }
        ))
        tab_bar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {
                // Tab 0 filters by the caller's department, and tab 1 sends an empty section id.
                sectionId=if (position==0) section else ""
                page = 1
                lv_list.setRefreshing(true)
                getData()
            }

        })
        tab_bar.currentTab=0

        lv_list.layoutManager = LinearLayoutManager(this@ChooseSickerActivity)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // page is increased before the request is sent; onError lowers it again, so a
                // failed load-more retries the same page next time.
                page++
                getData()
            }
        })
        lv_list.adapter = adapter
        showDialog()
        getData()
    }

    var page = 1
    private fun getData(){
        HttpManager.sickerHistorys(page,sectionId, name).defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<SickerList>(this@ChooseSickerActivity) {
                override fun onSuccess(result: SickerList?) {
                    dismissDialog()
                    lv_list.setRefreshing(false)
                    result?.apply {
                        // A page-1 result replaces the list, and later pages are added to it.
                        if (page == 1) {
                            datas.clear()
                        }
                        when {
                            // When total is 0 nothing is added and the cleared list stays empty.
                            // When total equals the number of rows already held, for example 25
                            // and 25, the footer reads "no more" and rows is ignored. In every
                            // other case the returned rows are appended.
                            total == 0 -> lv_list.loadMoreText="暂无可选病人"
                            total == datas.size -> lv_list.loadMoreText="没有更多"
                            else -> datas.addAll(rows)
                        }
                        // The single index stays on the row last picked while it is listed and
                        // checked; otherwise it points at the first checked row, or -1 when none is.
                        if (adapter.checkInt !in datas.indices || !datas[adapter.checkInt].checked)
                            adapter.checkInt = datas.indexOfFirst { it.checked }
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    lv_list.setRefreshing(false)
                    // Only load-more raises page, so only pages above 1 are stepped back; a failed
                    // page-1 load keeps page at 1.
                    if (page > 1) page--
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any RESULT_OK, such as one after a patient is added, reloads from page 1; this drops the
        // loaded pages and their checked flags and replaces them with fresh rows.
        when(resultCode){
            Activity.RESULT_OK-> {
                showDialog()
                page = 1
                getData()
            }

        }
    }

}
