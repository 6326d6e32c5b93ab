/*
 * Shows a one-off list of statistics for a single month passed in the launching intent. initView
 * attaches the adapter, shows the loading dialog and calls getData once. The request's rows are
 * appended to datas, which is handed to the adapter, and the adapter is then told to redraw. No
 * refresh or load-more listener is attached, so that single request fills the list. A
 * login-expired error clears the stored user id and opens the login screen.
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
import com.obdera.assistant.network.entity.StatisticItem
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.YearStatisticAdapter
import org.jetbrains.anko.startActivity

class MonthIdentityListActivity : TransparentStatusBarActivity() {

    companion object {

        // 考试通过人数占报考人数百分比
        const val TYPE_EXAM_PASS_RATE = 1

        // 学员身份(职业)统计
        const val TYPE_STUDENT_IDENTITY_NUM = 3

    }

    /**
     * Falls back to TYPE_STUDENT_IDENTITY_NUM (3) when the launching intent has no "type" extra,
     * and is used only to build the adapter.
     */
    private val type by lazy { intent.getIntExtra("type", TYPE_STUDENT_IDENTITY_NUM) }
    override fun setContentView() = R.layout.base_recyclerview_layout


    internal val lvList: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    internal val datas = arrayListOf<StatisticItem>()
    internal val adapter by lazy { YearStatisticAdapter(datas, type) }
    private val month by lazy { intent.getStringExtra("month") }
    override fun initView() {
        title = "${month}详情"
        // The layout is set to Mode.None and no refresh listener is attached, so getData runs only
        // from initView.
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.setLayoutManager(LinearLayoutManager(this))
        lvList.setAdapter(adapter)
        showDialog()
        getData()
    }

    private fun getData() {

        HttpManager.getMothIdentityNum(month).defaultScheduler().subscribe(object : ResultDataSubscriber<StatisticItem>(this) {
            override fun onSuccess(msg: String?, data: StatisticItem?) {
                dismissDialog()
            }

            override fun onSuccess(code: Int, list: ArrayList<StatisticItem>) {
                lvList.isRefreshing = false
                // An empty reply leaves datas untouched and shows "暂无数据" (no data) as the
                // load-more text instead.
                if (list.size == 0) {
                    lvList.setLoadMoreText("暂无数据")
                } else {
                    datas.addAll(list)
                }
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            override fun isShowToast() = true

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                lvList.isRefreshing = false
                dismissDialog()
                // Only this exact server message triggers the logout path. "userId" is removed
                // before MainActivity and then LoginActivity are started, so the login screen ends
                // up on top.
                if (msg == "未登录或登录失效") {
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }

            }
        })
    }


    override fun initClick() {

    }


}
