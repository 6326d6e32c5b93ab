package com.obdera.assistant.ui.mine

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.StatisticItem
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.StatisticRankAdapter
import org.jetbrains.anko.startActivity

class RankListActivity : TransparentStatusBarActivity() {
    private val datas = ArrayList<StatisticItem>()
    /**
     * The adapter is created lazily, so it reads type from the intent only when first used in
     * initView. It shares datas, so changes to datas show after notifyDataSetChanged.
     */
    private val adapter by lazy { StatisticRankAdapter(datas, type) }

    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    /**
     * A missing "type" extra falls back to 0, which is TYPE_STU_2_SECTION.
     */
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * A missing "year" extra falls back to 0, and 0 is sent to getRankList as is.
     */
    private val year by lazy { intent.getIntExtra("year", 0) }
    /**
     * Inflate with the list as parent but attachToRoot false, so the layout params resolve while
     * the adapter adds the view as its header.
     */
    private val header by lazy { layoutInflater.inflate(R.layout.header_rank, lvList, false) }

    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        // Mode None turns off pull-to-refresh and load-more, so getData runs once per screen
        // opening.
        lvList.mode = SwipeRefreshRecyclerLayout.Mode.None
        lvList.layoutManager = LinearLayoutManager(this)
        adapter.headerView = header
        lvList.adapter = adapter
        // The dialog is closed in both onSuccess overloads and in onError.
        showDialog()
        getData()
    }

    override fun initClick() {
    }

    private fun getData() {

        // The endpoint path is chosen by type and must match the constant's doc comment. Any other
        // type sends an empty path.
        HttpManager.getRankList(year, (when (type) {
            TYPE_STU_2_SECTION -> "sectionevaluatestatistics/listSectionByParams"
            TYPE_LEAVE_COUNT -> "trainsignupreport/getDeptLeaveListNumber"
            TYPE_STU_2_BASE -> "trainingevaluationstatistics/getStuToPlace"
            TYPE_SUPERVISE -> "supervisestatistics/listMajorByParams"
            TYPE_PASS_RATE -> "examstatistics/getPassFinalTestRank"
            TYPE_EDUCATION_SECTION_RATE -> "trainingevaluationstatistics/listSectionByParams"
            TYPE_MEDICAL_SECTION_RATE -> "examstatistics/getMedicalPassRateRank"
            else -> ""
        })).defaultScheduler().subscribe(object : ResultDataSubscriber<StatisticItem>(this) {
            override fun onSuccess(total: Int, list: ArrayList<StatisticItem>) {
                if (list.isEmpty()) {
                    // A toast is shown for an empty result, but processing continues so the list
                    // is still cleared and refreshed.
                    myToast("${year}暂无数据！")
                }
                // Clear before refilling so the list holds just this response. When the list is
                // empty, the header texts and click listeners keep their previous values, because
                // only indexes 0 to 2 overwrite them.
                datas.clear()
                lvList.isRefreshing = false
                // The first three items go into the header podium, the rest into the list
                list.forEachIndexed { index, item ->
                    if (index == 0) {
                        when (type) {
                            TYPE_EDUCATION_SECTION_RATE, TYPE_STU_2_SECTION, TYPE_STU_2_BASE -> {
                                // Education, student-to-section and student-to-base rankings are
                                // named by section, leave counts by name, and the other three
                                // types by major.
                                header.findViewById<TextView>(R.id.tv_champion).text = item.sectionName
                            }
                            TYPE_LEAVE_COUNT -> header.findViewById<TextView>(R.id.tv_champion).text = item.name
                            TYPE_SUPERVISE, TYPE_MEDICAL_SECTION_RATE, TYPE_PASS_RATE -> header.findViewById<TextView>(R.id.tv_champion).text = item.majorName
                        }
                        header.findViewById<TextView>(R.id.tv_champion).setOnClickListener {
                            // Tapping a podium name shows the name with its score. The fields used
                            // per type match the value set on tv_value_1 below.
                            if (type == TYPE_STU_2_SECTION || type == TYPE_STU_2_BASE) myToast(String.format("%s %s", item.sectionName, item.averageScore))
                            else if (type == TYPE_SUPERVISE) myToast(String.format("%s %s", item.majorName, item.percentScore))
                            else if (type == TYPE_MEDICAL_SECTION_RATE || type == TYPE_PASS_RATE) myToast(String.format("%s %s", item.majorName, item.passRate))
                            else if (type == TYPE_LEAVE_COUNT) myToast(String.format("%s %s", item.name, item.value))
                            else if (type == TYPE_EDUCATION_SECTION_RATE) myToast(String.format("%s %s", item.sectionName, item.totalScore))
                        }
                        if (type == TYPE_SUPERVISE) header.findViewById<TextView>(R.id.tv_value_1).text = item.percentScore
                        else if (type == TYPE_STU_2_SECTION || type == TYPE_STU_2_BASE) header.findViewById<TextView>(R.id.tv_value_1).text = item.averageScore
                        else if (type == TYPE_MEDICAL_SECTION_RATE || type == TYPE_PASS_RATE) header.findViewById<TextView>(R.id.tv_value_1).text = "${item.passRate}%"
                        else if (type == TYPE_LEAVE_COUNT) header.findViewById<TextView>(R.id.tv_value_1).text = item.value
                        else if (type == TYPE_EDUCATION_SECTION_RATE) header.findViewById<TextView>(R.id.tv_value_1).text = item.totalScore
                    }
                    if (index == 1) {
                        when (type) {
                            TYPE_EDUCATION_SECTION_RATE, TYPE_STU_2_SECTION, TYPE_STU_2_BASE -> {
                                header.findViewById<TextView>(R.id.tv_second).text = item.sectionName
                            }
                            TYPE_LEAVE_COUNT -> header.findViewById<TextView>(R.id.tv_second).text = item.name
                            TYPE_SUPERVISE, TYPE_MEDICAL_SECTION_RATE, TYPE_PASS_RATE -> header.findViewById<TextView>(R.id.tv_second).text = item.majorName
                        }
                        header.findViewById<TextView>(R.id.tv_second).setOnClickListener {
                            if (type == TYPE_STU_2_SECTION || type == TYPE_STU_2_BASE) myToast(String.format("%s %s", item.sectionName, item.averageScore))
                            else if (type == TYPE_SUPERVISE) myToast(String.format("%s %s", item.majorName, item.percentScore))
                            else if (type == TYPE_MEDICAL_SECTION_RATE || type == TYPE_PASS_RATE) myToast(String.format("%s %s", item.majorName, item.passRate))
                            else if (type == TYPE_LEAVE_COUNT) myToast(String.format("%s %s", item.name, item.value))
                            else if (type == TYPE_EDUCATION_SECTION_RATE) myToast(String.format("%s %s", item.sectionName, item.totalScore))
                        }
                        if (type == TYPE_SUPERVISE) header.findViewById<TextView>(R.id.tv_value_2).text = item.percentScore
                        else if (type == TYPE_STU_2_SECTION || type == TYPE_STU_2_BASE) header.findViewById<TextView>(R.id.tv_value_2).text = item.averageScore
                        else if (type == TYPE_MEDICAL_SECTION_RATE || type == TYPE_PASS_RATE) header.findViewById<TextView>(R.id.tv_value_2).text = "${item.passRate}%"
                        else if (type == TYPE_LEAVE_COUNT) header.findViewById<TextView>(R.id.tv_value_2).text = item.value
                        else if (type == TYPE_EDUCATION_SECTION_RATE) header.findViewById<TextView>(R.id.tv_value_2).text = item.totalScore
                    }
                    if (index == 2) {
                        when (type) {
                            TYPE_EDUCATION_SECTION_RATE, TYPE_STU_2_SECTION, TYPE_STU_2_BASE -> {
                                header.findViewById<TextView>(R.id.tv_third).text = item.sectionName
                            }
                            TYPE_LEAVE_COUNT -> header.findViewById<TextView>(R.id.tv_third).text = item.name
                            TYPE_SUPERVISE, TYPE_MEDICAL_SECTION_RATE, TYPE_PASS_RATE -> header.findViewById<TextView>(R.id.tv_third).text = item.majorName
                        }
                        header.findViewById<TextView>(R.id.tv_third).setOnClickListener {
                            if (type == TYPE_STU_2_SECTION || type == TYPE_STU_2_BASE) myToast(String.format("%s %s", item.sectionName, item.averageScore))
                            else if (type == TYPE_SUPERVISE) myToast(String.format("%s %s", item.majorName, item.percentScore))
                            else if (type == TYPE_MEDICAL_SECTION_RATE || type == TYPE_PASS_RATE) myToast(String.format("%s %s", item.majorName, item.passRate))
                            else if (type == TYPE_LEAVE_COUNT) myToast(String.format("%s %s", item.name, item.value))
                            else if (type == TYPE_EDUCATION_SECTION_RATE) myToast(String.format("%s %s", item.sectionName, item.totalScore))
                        }
                        if (type == TYPE_SUPERVISE) header.findViewById<TextView>(R.id.tv_value_3).text = item.percentScore
                        else if (type == TYPE_STU_2_SECTION || type == TYPE_STU_2_BASE) header.findViewById<TextView>(R.id.tv_value_3).text = item.averageScore
                        else if (type == TYPE_MEDICAL_SECTION_RATE || type == TYPE_PASS_RATE) header.findViewById<TextView>(R.id.tv_value_3).text = "${item.passRate}%"
                        else if (type == TYPE_LEAVE_COUNT) header.findViewById<TextView>(R.id.tv_value_3).text = item.value
                        else if (type == TYPE_EDUCATION_SECTION_RATE) header.findViewById<TextView>(R.id.tv_value_3).text = item.totalScore
                    }
                }
                // Ranks 1 to 3 go only to the header, so the adapter list starts at rank 4. With 5
                // items, datas gets items 3 and 4. With 3 or fewer, datas stays empty and only the
                // header shows.
                if (list.size > 3) datas.addAll(list.subList(3, list.size))
                adapter.notifyDataSetChanged()
                dismissDialog()
            }

            // This overload is for a single-object response. It only closes the loading dialog,
            // because the rank screen uses the list overload.
            override fun onSuccess(msg: String?, data: StatisticItem) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                // Keep the super call: isShowToast returns true, so the base subscriber can show
                // the error message before the dialog is dismissed.
                super.onError(code, msg)
                dismissDialog()
                // This case is matched on the exact server message text. Changing that text on the
                // server side would skip this logout handling.
                if (msg == "未登录或登录失效") {
                    // The stored userId is removed first, then MainActivity and LoginActivity are
                    // started in that order, so LoginActivity ends up on top. The activity held in
                    // HuachuangApp.mainActivity is finished afterwards.
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
    }

    override fun setContentView() = R.layout.base_recyclerview_layout

    companion object {
        /**
         * sectionevaluatestatistics/listSectionByParams
         */
        const val TYPE_STU_2_SECTION = 0

        /**
         * trainsignupreport/getDeptLeaveListNumber
         */
        const val TYPE_LEAVE_COUNT = 1

        /**
         * trainingevaluationstatistics/getStuToPlace
         */
        const val TYPE_STU_2_BASE = 2

        /**
         * supervisestatistics/listMajorByParams
         */
        const val TYPE_SUPERVISE = 3

        /**
         * examstatistics/getPassFinalTestRank
         */
        const val TYPE_PASS_RATE = 4

        /**
         * trainingevaluationstatistics/listSectionByParams
         */
        const val TYPE_EDUCATION_SECTION_RATE = 5

        /**
         * examstatistics/getMedicalPassRateRank
         */
        const val TYPE_MEDICAL_SECTION_RATE = 6
    }
}
