/*
 * Shows the per-item scores of one skill-check record and, for non-student users, lets each item
 * be scored and the result submitted. initView reads the SkillCheck extra and sets up the list.
 * getData then fills datas, the same list the adapter renders. A tap on a row's score opens
 * inputDialog, which writes that row's scoreInput. The action button then sends two requests one
 * after the other: skillUpdate with the summed total, and, only once that succeeds,
 * batchUpdateScore with every item.
 */
package com.obdera.assistant.ui.mine

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.InputScoreDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.SkillCheck
import com.obdera.assistant.network.entity.SkillDetail
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.SkillDetailAdapter
import java.util.ArrayList
import org.jetbrains.anko.internals.AnkoInternals

class SkillCheckDetailActivity : TransparentStatusBarActivity() {
    var student: Student? = null
    /**
     * Index of the row being scored. The tap callback sets it before the dialog is shown, and onOk
     * reads it, so the entered score always lands on the row tapped last.
     */
    var clickPosition = 0
    /**
     * Built once on first tap and reused for every later tap. The callback stores the score on the
     * chosen row and redraws only that row.
     */
    private val inputDialog: InputScoreDialog by lazy {
        val dialog = InputScoreDialog()
        dialog.setCallback(object : InputScoreDialog.OnClickCallback {
            override fun onOk(score: Double) {
                datas[clickPosition].scoreInput = score
                adapter.notifyItemChanged(clickPosition)
            }
        })
        dialog
    }
    /**
     * Lazily cast from the "data" extra. Reading it throws if the extra is missing or of another
     * type, and initView reads it first thing.
     */
    private val data: SkillCheck by lazy { intent.getSerializableExtra("data") as SkillCheck }
    override fun setContentView(): Int {
        return R.layout.activity_skill_check_detail
    }

    override fun initView() {
        title = data.examName
        // Students open this screen without a "student" extra; only the submit handler, which
        // students never see, relies on student being non-null.
        student = intent.getSerializableExtra("student") as Student?
        lvList.layoutManager = LinearLayoutManager(this@SkillCheckDetailActivity)
        lvList.mode = SwipeRefreshRecyclerLayout.Mode.None
        lvList.adapter = adapter
        // getData appends to datas without clearing it first. It is called only here, so the rows
        // are loaded once per screen.
        getData()
        // Students get neither the submit button nor the score-tap callback, so for them the list
        // is read-only.
        if (HuachuangApp.isStudent) {
            findViewById<TextView>(R.id.tv_action).gone()
        } else {
            findViewById<TextView>(R.id.tv_action).visible()
            adapter.setOnClickScoreCallback(object : SkillDetailAdapter.OnClickScore {
                override fun onClick(position: Int) {
                    clickPosition = position
                    inputDialog.show(supportFragmentManager, "input")
                }

            })
        }
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // Sums every item's scoreInput, so inputs of 8.5, 10 and 6 give 24.5. One unscored
            // item shows the fill-in toast and returns before any request is sent.
            var totalScore: Double = 0.0
            datas.forEach {
                if (it.scoreInput == null) {
                    myToast("请填写分数")
                    return@setOnClickListener
                } else {
                    totalScore += (it.scoreInput!!)
                }
            }
            // Needs the "student" extra, because student!! throws here when it is absent. The
            // total is sent first, with the student's examId and id.
            HttpManager.skillUpdate(student!!.examId, totalScore, student!!.id).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonNull>(this@SkillCheckDetailActivity) {
                        override fun onSuccess(msg: String?, nobody: JsonNull?) {
                            // Starts only inside the first request's success handler, so item
                            // scores are never sent when the total update fails. It sends the
                            // whole datas list with each item's scoreInput.
                            HttpManager.batchUpdateScore(datas, student!!.id).defaultScheduler()
                                    .subscribe(object : ResultDataSubscriber<JsonObject>(this@SkillCheckDetailActivity) {
                                        override fun onSuccess(msg: String?, nobody: JsonObject?) {
                                            dismissDialog()

                                        }

                                        override fun onSuccess(code: Int, result: ArrayList<JsonObject>) {
                                            dismissDialog()

                                        }

                                        override fun isShowToast(): Boolean = true

                                        override fun onError(code: Int, msg: String) {
                                            super.onError(code, msg)
                                            dismissDialog()
                                            // session expired: clear the user and go back to login
                                            if (msg == "未登录或登录失效") {
                                                SPUtils.instance().remove("userId").apply()
                                                AnkoInternals.internalStartActivity(this@SkillCheckDetailActivity, MainActivity::class.java, arrayOf())
                                                AnkoInternals.internalStartActivity(this@SkillCheckDetailActivity, LoginActivity::class.java, arrayOf())
                                                HuachuangApp.mainActivity?.finish()
                                            }
                                        }
                                    })
                            // Runs right after the second request is subscribed, not when it
                            // completes.
                            dismissDialog()

                        }

                        // Handles the list-shaped success result, which carries no data needed
                        // here, so it only closes the dialog.
                        override fun onSuccess(code: Int, result: ArrayList<JsonNull>) {
                            dismissDialog()

                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                            // session expired: clear the user and go back to login
                            if (msg == "未登录或登录失效") {
                                SPUtils.instance().remove("userId").apply()
                                AnkoInternals.internalStartActivity(this@SkillCheckDetailActivity, MainActivity::class.java, arrayOf())
                                AnkoInternals.internalStartActivity(this@SkillCheckDetailActivity, LoginActivity::class.java, arrayOf())
                                HuachuangApp.mainActivity?.finish()
                            }
                        }
                    })

        }
    }

    /**
     * Shared by reference with the adapter. Every change to it is followed by a notify call so the
     * rows redraw.
     */
    internal val datas = ArrayList<SkillDetail>()

    /**
     * Property initializers run in declaration order, so datas must stay declared above this line.
     * Otherwise the adapter would receive a null list.
     */
    internal val adapter = SkillDetailAdapter(datas)

    private fun getData() {
        HttpManager.skillDetailList(data.recordId, data.volumeId).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<SkillDetail>(this@SkillCheckDetailActivity) {
                    override fun onSuccess(msg: String?, nobody: SkillDetail?) {
                        dismissDialog()

                    }

                    override fun onSuccess(code: Int, result: ArrayList<SkillDetail>) {
                        // Result rows are appended to the shared list. When nothing arrives, the
                        // list footer shows the empty-data text instead of rows.
                        datas.addAll(result)
                        if (datas.isEmpty())
                            lvList.setLoadMoreText("暂无数据")
                        adapter.notifyDataSetChanged()
                        dismissDialog()

                    }

                    override fun isShowToast(): Boolean = true

                    // super.onError runs first, then the dialog is closed. Only the
                    // session-expired message leads to the logout below.
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // session expired: clear the user and go back to login
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            AnkoInternals.internalStartActivity(this@SkillCheckDetailActivity, MainActivity::class.java, arrayOf())
                            AnkoInternals.internalStartActivity(this@SkillCheckDetailActivity, LoginActivity::class.java, arrayOf())
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })

    }


    /**
     * Lazy so that findViewById runs only after setContentView has inflated the layout. It first
     * runs in initView.
     */
    internal val lvList: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
}
