/*
 * Lists teacher-training records for review under three status tabs, on top of TabListActivity,
 * which supplies datas, adapter, page and status. getData fetches one page for the current status
 * and merges it into datas. Tapping an item opens ReviewActivity for a result, and a RESULT_OK
 * return reloads from page one. A failed request that reports a lost login clears the stored user
 * id and routes to the login screen.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.TeacherTrain
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.TabListActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.TeacherTrainCheckAdapter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class TeacherTrainCheckActivity : TabListActivity<TeacherTrain>() {
    override fun initAdapter(): TeacherTrainCheckAdapter {
        return TeacherTrainCheckAdapter(datas)
    }

    override fun getTabTitle(): ArrayList<String> = arrayListOf("待审核", "已审批", "已驳回")
    /**
     * Status codes are listed in the same order as the tab titles, three of each.
     */
    override fun getStates(): ArrayList<Int> = arrayListOf(11, 2, 1)

    override fun initClick() {
        // Opens ReviewActivity with request code 1 and type 5, passing the tapped record as data;
        // its outcome comes back through onActivityResult.
        adapter.setOnItemClickListener { view: View, i: Int ->
            startActivityForResult<ReviewActivity>(1,
                "type" to ReviewActivity.TYPE_TRAIN_CHECK,
                "data" to datas[i]
            )
        }
    }

    override fun getData() {
        HttpManager.teacherTrainCheckList(page, status).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<TeacherTrain>(this@TeacherTrainCheckActivity) {
                override fun onSuccess(count: Int, element: ArrayList<TeacherTrain>) {
                    findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).setRefreshing(false)
                    // On page 1 the list is cleared first, so a refresh replaces the old rows
                    // instead of appending to them.
                    if (page == 1) datas.clear()
                    // count is compared with datas.size after any clear. Zero shows the empty
                    // text, and a count equal to the rows already held shows the no-more text and
                    // adds nothing. Any other count appends the page. Example: page 2 with 20 rows
                    // held and count 35 appends; page 3 with 35 rows held and count 35 stops.
                    when (count) {
                        0 -> findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).setLoadMoreText("暂无数据")
                        datas.size -> findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).setLoadMoreText("没有更多")
                        else -> {
                            datas.addAll(element)
                        }
                    }
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: TeacherTrain?) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(error_code: Int, msg: String) {
                    super.onError(error_code, msg)
                    findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list).setRefreshing(false)
                    if (page > 1)
                        page--
                    dismissDialog()
                    // Only this exact message text triggers logout: the saved userId is removed,
                    // MainActivity and then LoginActivity are started, and the held main activity
                    // instance is finished.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }

            })
    }

    override fun getTitleStr() = "师资培训审核"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Resets to page one so the reload clears and refetches the current tab after a review
            // succeeds.
            page = 1
            getData()
        }
    }

}
