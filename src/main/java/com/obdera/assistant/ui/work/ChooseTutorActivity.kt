/*
 * Lets the user pick one teacher from a paged, searchable list and submit that choice. getData
 * fetches page `page`, filtered by the optional `name`, into the shared `datas` list that the
 * adapter renders. Tapping a row stores that teacher in adapter.checked, and the title-bar button
 * sends its id and majorId through choiceTutor. The activity returns RESULT_OK only when the reply
 * carries a non-empty status. Search, pull-to-refresh and load-more all adjust `page` before
 * calling getData, and its error callback rolls `page` back.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optJsonObj
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.ChooseTutorAdapter
import kotlinx.android.synthetic.main.activity_recycler_with_search.*
import org.jetbrains.anko.startActivity

class ChooseTutorActivity : TransparentStatusBarActivity() {
    /**
     * This is the same list instance handed to the adapter, so it is changed in place and each
     * change is followed by notifyDataSetChanged.
     */
    val datas=ArrayList<Teacher>()
    val adapter=ChooseTutorAdapter(datas)
    /**
     * One-based page number. Search and refresh reset it to 1, load-more increments it, and a
     * failed request decrements it so the same page can be retried.
     */
    var page=1
    /**
     * Null means no filter, so tutorList receives null instead of an empty string.
     */
    private var name:String?=null

    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            adapter.checked=datas[position]
            adapter.notifyDataSetChanged()
        }
    }

    override fun setContentView(): Int= R.layout.activity_recycler_with_search

    override fun initView() {
        setTitle("选择指导老师")
        titleBar.addRightButton("确定") {
            if(adapter.checked!=null) {
                HttpManager.choiceTutor(adapter.checked!!.id, adapter.checked!!.majorId)
                        .defaultScheduler()
                        .subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                            override fun onSuccess(data: JsonObject?) {
                                data?.let {
                                    val obj=it.optJsonObj("obj")
                                    val status=obj.optString("status")
                                    // A missing or empty status means the choice was not accepted,
                                    // so the server's message is shown and the screen stays open.
                                    if(status.isNullOrEmpty()){
                                        myToast(obj.optString("message"))
                                    }else {
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                    }
                                }
                            }

                            override fun onError(t: Throwable) {
                                super.onError(t)
                            }

                        })
            }else{
                myToast("请选择指导老师")
            }
        }

        et_search.setOnEditorActionListener { v, actionId, event ->
            if(actionId== EditorInfo.IME_ACTION_SEARCH){
                val imm = et_search.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                // Submitting an empty box sets the filter back to null, which lists all teachers
                // again.
                name=et_search.text.toString().let {
                    if(it.isNotEmpty())it else null
                }
                showDialog()
                // A new search starts from the first page, so getData clears the old results
                // before filling the list.
                page=1
                getData()
            }
            // Returning false leaves the editor action to its default handling.
            false
        }
        
        swipeRefreshLayout.setLayoutManager(LinearLayoutManager(this))
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onRefresh() {
                page=1
                getData()
            }

            override fun onLoadMore() {
                page+=1
                getData()
            }

        })
        swipeRefreshLayout.setAdapter(adapter)
        showDialog()
        getData()
    }
    private fun getData(){
        HttpManager.tutorList(page,name).defaultScheduler().subscribe(object :ResultDataSubscriber<Teacher>(this){
            override fun onSuccess(total: Int, datas: ArrayList<Teacher>) {
                swipeRefreshLayout.isRefreshing=false
                dismissDialog()
                // Only a first-page response replaces the list; later pages are appended to it.
                if(page==1){
                    this@ChooseTutorActivity.datas.clear()
                }
                if(total==0){
                    swipeRefreshLayout.setLoadMoreText("暂无可选老师")
                }else if(total==this@ChooseTutorActivity.datas.size){
                    swipeRefreshLayout.setLoadMoreText("没有更多")
                }else{
                    this@ChooseTutorActivity.datas.addAll(datas)
                }
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            // A single-object response carries no list, so this callback only closes the dialog.
            override fun onSuccess(message: String, data: Teacher?) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean = true

            override fun onError(errorCode: Int, errorMessage: String) {
                super.onError(errorCode, errorMessage)
                // Undoes the load-more increment so the next attempt requests the same page. Page
                // 1 is never decremented.
                if(page>1){
                    page-=1
                }
                dismissDialog()
                swipeRefreshLayout.isRefreshing=false
                dismissDialog()
                // Session expired: drop the saved user and send the user back to login
                if(errorMessage=="未登录或登录失效"){
                    SPUtils.instance().remove("userId").apply()
                    // MainActivity is started before LoginActivity so login sits on top of it. The
                    // activity held in HuachuangApp.mainActivity is then finished.
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }

        })
    }
}
