/*
 * Lists hospital annual exam scores for one year, paged with pull-to-refresh and load-more. year
 * comes from the launching intent and the refresh listener moves page. getData sends both to
 * HttpManager.checkScore and folds each page into datas, which the adapter shares. An error whose
 * message reports a lost login clears the stored user id and opens the login screen.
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
import com.obdera.assistant.network.entity.CheckScore
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.YearScoreAdapter
import org.jetbrains.anko.startActivity

class YearScoreActivity : TransparentStatusBarActivity() {

    override fun initClick() {

    }

    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }

    /**
     * Looked up lazily, so findViewById first runs in initView, after setContentView has supplied
     * base_recyclerview_layout.
     */
    val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    val datas = arrayListOf<CheckScore>()
    val adapter = YearScoreAdapter(datas)
    private val year by lazy {
        // When the intent carries no "year" extra, this is 0.
        intent.getIntExtra("year", 0)
    }

    override fun initView() {
        setTitle("年度考试")

        lvList.layoutManager = LinearLayoutManager(this)
        lvList.onRefreshListener = object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page ++
                getData()
            }
        }

        lvList.setAdapter(adapter)
        getData()
    }

    var page = 1

    private fun getData() {
        // The endpoint path is fixed, and the remaining filters go as empty strings or null.
        HttpManager.checkScore(page,year,"","",null,null,null,"annualexamscore/listHospitalScore")
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<CheckScore>(this) {
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    // The paging works as follows. Page 1 clears the list, and a total of 0 shows
                    // the empty text. A held count equal to total means everything is loaded, so
                    // nothing is added. Otherwise the page is appended.
                    override fun onSuccess(total: Int, t: java.util.ArrayList<CheckScore>) {
                        lvList.isRefreshing = false
                        if (page == 1) {
                            datas.clear()
                        }
                        if (total == 0) {
                            lvList.loadMoreText = "暂无数据"
                        } else if (total == datas.size) {
                            lvList.loadMoreText = "没有更多"
                        } else {
                            datas.addAll(t)
                        }
                        adapter.notifyDataSetChanged()

                        dismissDialog()
                    }


                    // A single-object reply only closes the dialog and leaves the list untouched.
                    override fun onSuccess(msg: String?, t: CheckScore) {
                        dismissDialog()
                    }

                    override fun onError(errorCode: Int, message: String) {
                        super.onError(errorCode, message)
                        // Stops the refresh indicator on failure, the same way onSuccess does.
                        lvList.isRefreshing = false
                        if (page > 1) page--
                        dismissDialog()
                        // Matches the exact message text. On a match it removes userId, starts
                        // MainActivity and then LoginActivity so that login opens last, and
                        // finishes HuachuangApp.mainActivity when it is not null.
                        if (message == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            val mainActivity = HuachuangApp.mainActivity
                            mainActivity?.finish()
                        }
                    }
                })
    }
}
