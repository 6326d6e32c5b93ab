/*
 * Lists the user's stop-study records with pull-to-refresh and load-more, and opens
 * StopStudyActivity to file a new request. The refresh listener and getData share the page
 * counter: refresh sets it to 1 and load-more increments it. getData reads it to build the request
 * and to decide whether to clear the list. The adapter shows datas directly, so every change is
 * followed by notifyDataSetChanged. A RESULT_OK return from a request triggers a reload, and a
 * lost-login error sends the user back to login.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.StopStudy
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.StopStudyAdapter
import kotlinx.android.synthetic.main.activity_leave_hospital.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class TrainPauseActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_leave_hospital
    /**
     * Shared with the adapter by reference; getData changes it in place and never replaces it.
     */
    val datas = ArrayList<StopStudy>()
    val adapter: StopStudyAdapter = StopStudyAdapter(datas)
    var page = 1
    override fun initClick() {
        // The main action and the apply-again button both start the same request screen with
        // request code 1.
        tv_action.setOnClickListener {
            startActivityForResult<StopStudyActivity>(1)
        }
        tv_apply_again.setOnClickListener {
            startActivityForResult<StopStudyActivity>(1)
        }
        adapter.setOnItemClickListener { view: View, i: Int ->
            startActivity<StopStudyDetailActivity>(
                    "data" to datas[i]
            )
        }
    }

    override fun initView() {
        setTitle("终止培训")
        lv_list.setLayoutManager(LinearLayoutManager(this))
        lv_list.setAdapter(adapter)
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onLoadMore() {
                page++
                getData()
            }

            override fun onRefresh() {
                page = 1
                getData()
            }
        })
        // The first load uses page 1 from the field's default value.
        getData()
    }

    private fun getData() {
        HttpManager.trainPauseList(page).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<StopStudy>(this@TrainPauseActivity) {
                    override fun onSuccess(count: Int, element: ArrayList<StopStudy>) {
                        lv_list.setRefreshing(false)
                        // On page 1 the list is emptied first, so refresh results replace the old
                        // rows.
                        if (page == 1) datas.clear()
                        // A count of 0 shows the empty layout, and a count equal to the rows
                        // already held sets the no-more text. Any other count appends the page,
                        // hides the empty layout and reveals the apply-again button. Example:
                        // after a refresh datas is empty, so a count of 8 appends eight rows.
                        when (count) {
                            0 -> cl_empty.visible()
                            datas.size -> lv_list.setLoadMoreText("没有更多")
                            else -> {
                                datas.addAll(element)
                                cl_empty.gone()
                                tv_apply_again.visible()
                            }
                        }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: StopStudy?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(error_code: Int, msg: String) {
                        super.onError(error_code, msg)
                        lv_list.setRefreshing(false)
                        if (page > 1) page--
                        dismissDialog()
                        // Only this exact message text logs the user out: userId is removed from
                        // preferences, MainActivity and LoginActivity are started, and the held
                        // main activity is finished.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Reloads from page 1 when the request screen reports RESULT_OK.
            page = 1
            getData()
        }
    }


}
