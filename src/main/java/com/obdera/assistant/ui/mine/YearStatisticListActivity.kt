/*
 * Shows one year's statistics as a list, with the "type" extra choosing the request. For
 * TYPE_STUDENT_NUM it calls getTraineesNum, fills the list from the returned YearStatistic, and
 * makes each row open a monthly breakdown. Every other type calls getRankList and fills the list
 * from the list-form success callback. Both requests write into the shared datas list and then
 * call notifyDataSetChanged on the adapter. initView shows the progress dialog before getData
 * runs, and every callback except the single-object success one for the student count closes it.
 */
package com.obdera.assistant.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.StatisticItem
import com.obdera.assistant.network.entity.YearStatistic
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.YearStatisticAdapter
import org.jetbrains.anko.startActivity

//总人数 总的考试及格率 各确认疾病的认定
class YearStatisticListActivity : TransparentStatusBarActivity() {
    companion object {
        const val TYPE_STUDENT_NUM = 0//培训学员总人数
        const val TYPE_EXAM_PASS_RATE = 1//考试及格率
        const val TYPE_STUDENT_IDENTITY_NUM = 3//各疾病确认人数
    }

    /**
     * If the extra is missing this falls back to 0, which is TYPE_STUDENT_NUM, so the
     * trainee-count request is made.
     */
    private val type by lazy {
        intent.getIntExtra("type", 0)
    }

    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }

    override fun initClick() {
        // Only the trainee-count list gets row clicks; rows for other types do nothing when
        // tapped.
        if (type == TYPE_STUDENT_NUM) {
            adapter.setOnItemClickListener{
                // The position i is zero-based, so the month is i+1, zero-padded below 10: i=0
                // gives "$year-01" and i=10 gives "$year-11". This assumes the rows follow month
                // order.
                view, i ->  startActivity<MonthIdentityListActivity>("type" to 3,
                "month" to if (i<9) "$year-0${i+1}" else "$year-${i+1}")
            }
        }
    }

    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }
    private val datas = arrayListOf<StatisticItem>()
    private val adapter by lazy {
        // The adapter gets the type as well as the list, and it is built lazily on first use,
        // which happens in initClick or initView.
        YearStatisticAdapter(datas, type)
    }

    /**
     * Defaults to 0 when the extra is absent, and that value is still sent to either request.
     */
    private val year by lazy { intent.getIntExtra("year", 0) }


    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        lvList.mode = SwipeRefreshRecyclerLayout.Mode.None
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.adapter = adapter

        showDialog()
        getData()
    }

    private fun getData() {
        if (type == TYPE_STUDENT_NUM) {
            HttpManager.getTraineesNum(year)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<YearStatistic>(this) {
                    override fun onSuccess(msg: String?, data: YearStatistic?) {
                        lvList.isRefreshing = false

                        // A null body leaves the previous rows in place; otherwise the rows are
                        // replaced by the YearStatistic's inner data list.
                        data?.run {
                            datas.clear()
                            datas.addAll(this.data)
                            adapter.notifyDataSetChanged()
                        }
                        dismissDialog()
                    }

                    override fun isShowToast() = true

                    // The list form of the callback only closes the dialog for this request and
                    // leaves the rows unchanged.
                    override fun onSuccess(code: Int, list: ArrayList<YearStatistic>) {
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lvList.isRefreshing = false
                        dismissDialog()
                        // The session-expired check compares against this exact server message. On
                        // a match it clears the stored userId and starts MainActivity, then
                        // LoginActivity, so the login screen opens on top of it. It also finishes
                        // the main activity held by the app.
                        if ("未登录或登录失效"==msg){
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            //跳转至登陆页
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
        } else {
            // All types other than TYPE_STUDENT_NUM use this same endpoint path with the year.
            HttpManager.getRankList(year, "trainsignupreport/geYearDoctorExamResult")
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<StatisticItem>(this) {
                    override fun onSuccess(msg: String?, data: StatisticItem?) {
                        lvList.isRefreshing = false
                        data?.run {
                            datas.clear()
                            adapter.notifyDataSetChanged()
                        }
                        dismissDialog()
                    }

                    override fun isShowToast() = true

                    // Replaces every row with the returned list.
                    override fun onSuccess(code: Int, list: ArrayList<StatisticItem>) {
                        lvList.isRefreshing = false
                        datas.clear()
                        datas.addAll(list)
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lvList.isRefreshing = false
                        dismissDialog()
                        if ("未登录或登录失效"==msg){
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            //跳转至登陆页
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
        }
    }
}
