/*
 * Shows the user's teacher-training records in a paged, pull-to-refresh list that can be filtered
 * by training type, review status and a searched name. The fields status, type and name, together
 * with page, are read by getData. Its reply goes to TeacherTrainActivityGetDataRequest, which uses
 * page to decide whether to clear or extend datas. Training types are fetched once by getTypes
 * into types, which only feeds the type filter. Every filter change or search resets page to 1
 * before reloading.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.TeacherTrain
import com.obdera.assistant.ui.mine.adapter.TeacherTrainAdapter
import com.obdera.assistant.ui.work.ChooseCommonTypeActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import kotlinx.android.synthetic.main.activity_turn_student_search.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class TeacherTrainActivity : TransparentStatusBarActivity() {

    /**
     * Filled by TeacherTrainActivityGetTypesRequest. Until that reply arrives, the type filter
     * offers only the unrestricted entry.
     */
    val types = ArrayList<CommonType>()
    /**
     * One backing list serves both filters. It is rebuilt each time either checkbox is checked, so
     * lv_filter shows whichever filter is open.
     */
    private val strings = ArrayList<String>()

    /**
     * The position in this list is what the filter click converts to a status code. Index 0 means
     * no status filter.
     */
    private val states = arrayListOf("全部","未提交","待审核","已通过","已驳回")

    private val filterAdapter by lazy {
        CenterTextAdapter(strings)
    }

    private var status:Int? = null
    private var type:String? = null
    private var name:String? = null

    val datas = ArrayList<TeacherTrain>()
    val adapter = TeacherTrainAdapter(datas)

    /**
     * Read by TeacherTrainActivityGetDataRequest: page 1 replaces datas, and later pages extend
     * it.
     */
    var page = 1

    override fun initClick() {

        // The two checkboxes act as mutually exclusive tabs over lv_filter. Checking one unchecks
        // the other, and the other's listener keeps lv_filter visible because this box is already
        // checked when that listener runs.
        cb_major.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){

                cb_major.typeface = Typeface.DEFAULT_BOLD
                cb_year.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.add("不限")
                // "不限" sits at position 0, so the click handler uses position-1 to index types.
                strings.addAll(types.map { it.name })
                filterAdapter.notifyDataSetChanged();
            }else{

                cb_major.typeface = Typeface.DEFAULT
                if (!cb_year.isChecked){
                    lv_filter.gone()
                }
            }
        }

        cb_year.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){

                cb_year.typeface = Typeface.DEFAULT_BOLD
                cb_major.isChecked = false
                lv_filter.visible()
                strings.clear()
                strings.addAll(states)
                filterAdapter.notifyDataSetChanged();
            }else{

                cb_year.typeface = Typeface.DEFAULT
                if (!cb_major.isChecked){
                    lv_filter.gone()
                }
            }
        }

        // The checked checkbox tells which filter was tapped. Unchecking it afterwards hides
        // lv_filter, since neither box is then checked.
        filterAdapter.setOnItemClickListener { view, position ->

            if (cb_year.isChecked){

                // For example, tapping position 2 sends status 11, while position 0 clears the
                // filter.
                status = when(position){
                    1->0
                    2->11
                    3->2
                    4->1
                    else->null
                }

                cb_year.isChecked = false
            }else{

                type = if (position==0){
                    null
                }else{
                    types[position-1].id
                }

                cb_major.isChecked = false
            }

            // A filter change reloads from the first page, so rows from the old filter are
            // replaced rather than appended to.
            lv_list.isRefreshing = true
            page = 1
            getData()
        }

        adapter.setOnItemClickListener { view, position ->

            startActivity<ReviewActivity>("data" to datas[position],"type" to ReviewActivity.TYPE_TRAIN_DETAIL)
        }
    }

    override fun initView() {

        setTitle("我的师资培训")

        titleBar.addRightButton("报名登记", onClickListener = View.OnClickListener {
            startActivityForResult<ChooseCommonTypeActivity>(1,"type" to "trainType")
        } )

        cb_major.text = "类型"

        cb_year.text = "状态"

        lv_list.layoutManager = LinearLayoutManager(this)
        // Both refresh and load-more are enabled. onRefresh restarts at page 1, and onLoadMore
        // advances page before requesting.
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_list.setOnRefreshListener(object:SwipeRefreshRecyclerLayout.OnRefreshListener{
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

        lv_list.isRefreshing = true
        getData()

        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_filter.adapter = filterAdapter


        getTypes()

        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                //先隐藏键盘
                (et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(currentFocus!!.windowToken,
                                InputMethodManager.HIDE_NOT_ALWAYS)

                // An empty query sets name to null, which drops the name filter. The listener
                // returns false, so the editor action is not consumed.
                name = if (et_search.text.toString().isNotEmpty()) {
                    et_search.text.toString()
                } else null
                lv_list.isRefreshing = true
                page = 1
                getData()
            }
            false
        }

    }

    private fun getTypes(){
        HttpManager.getTypes(1,500,"trainType")
                .defaultScheduler()
                .subscribe(TeacherTrainActivityGetTypesRequest(this,true,this,this))
    }

    private fun getData(){
        HttpManager.myTeacherTrain(page,name,status,type)
                .defaultScheduler()
                .subscribe(TeacherTrainActivityGetDataRequest(this,true,this,this))
    }

    /**
     * Request 1 returns a chosen training type, whose name and id open ChooseTrainActivity under
     * request 2. Any other OK result reloads the list from page 1, while non-OK results change
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (data!=null&&requestCode==1){
                startActivityForResult<ChooseTrainActivity>(2,
                        "title" to data.getStringExtra("name"),
                        "id" to data.getStringExtra("id"))
            }else{
                lv_list.isRefreshing = true
                page = 1
                getData()
            }
        }
    }

    override fun setContentView() = R.layout.activity_turn_student_search
}
