/*
 * Shows the skill items of one assessment volume and lets a non-student grade each item before
 * handing the grades on to an attachment screen. initView sets up the list and the action button,
 * then loads items with getData; every loaded item starts with its input score set to its maximum.
 * Adapter callbacks edit the shared datas list in place and refresh the whole adapter. The action
 * click turns datas into a new SkillDetail list keyed by the passed CheckScore. updateOrCreate
 * chains two requests: it first updates the section score, then saves the per-item list under the
 * id the server returns.
 */
package com.obdera.assistant.ui.mine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optJsonObj
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.InputDialog
import com.obdera.assistant.dialog.InputScoreDialog
import com.obdera.assistant.dialog.NotifyDialog
import com.obdera.assistant.dialog.SelectDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckScore
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.SkillDetail
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.chuxiong.AddSkillAttachActivity
import com.obdera.assistant.ui.mine.adapter.SkillItemAdapter
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Students only view the items, because the action button is hidden and no editing callbacks are
 * attached for them.
 */
class CheckOutSectionSkillItemActivity : TransparentStatusBarActivity() {

    /**
     * Written by the score and reason click handlers just before their dialog opens, and read
     * again in that dialog's callback to find the item to update.
     */
    private var clickPosition = 0
    /**
     * Lazy, so the extra is read on first use, which is the getData call in initView.
     */
    private val volumeId: String by lazy { intent.getStringExtra("volumeId") }
    /**
     * Supplies the student, check, record and score ids copied into each submitted item, plus the
     * synthesis and theory scores used in the total.
     */
    private val checkScore: CheckScore by lazy { intent.getSerializableExtra("CheckScore") as CheckScore }

    private val lvList: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }
    /**
     * Inflated against lvList so its layout params resolve, but not attached; the adapter places
     * it as the list header.
     */
    private val header: View by lazy { layoutInflater.inflate(R.layout.header_skill_item_title, lvList, false) }

    /**
     * The adapter is built on this same list, so entries added or changed here show up after
     * notifyDataSetChanged.
     */
    private val datas: ArrayList<SkillDetail> = ArrayList()

    private val adapter = SkillItemAdapter(datas)

    override fun initClick() {

        // The listener is set in initClick even for students, but for them the button is hidden in
        // initView.
        findViewById<TextView>(R.id.tv_action).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                var total = 0.0
                var dataList = ArrayList<SkillDetail>()
                // Each item is copied into a fresh SkillDetail rather than sent as is, so only the
                // ids, option, reason and score travel to the next screen.
                datas.forEach {
                    var detail = SkillDetail()
                        // An item counts as unfilled only when it has no chosen option and its
                        // score is exactly zero; a zero score with an option, or a score with no
                        // option, passes.
                        if (it.option.isNullOrEmpty() && it.inputScore == 0.0) {
                            this@CheckOutSectionSkillItemActivity.myToast("请填写分数/选择等级")
                            // This return leaves onClick itself, not just the lambda, so one
                            // unfilled item stops the whole submission and nothing is launched.
                            return
                        } else{
                            detail.studentId = checkScore.studentId
                            detail.checkId = checkScore.id
                            detail.recordId = checkScore.recordId
                            detail.scoreId = checkScore.scoreId
                            detail.option = it.option
                            detail.reason = it.reason
                            detail.itemId = it.id
                            detail.score =  it.inputScore
                            dataList.add(detail)
                        // Only input scores are summed; options add nothing to the total.
                        total += it.inputScore
                    }
                }
                // totalScore adds the skill total to the existing synthesis and theory scores, for
                // example 30 plus 40 plus a skill total of 25 gives 95. If datas is empty, an
                // empty list and a score of 0.0 are still passed.
                startActivity<AddSkillAttachActivity>(Pair("checkScore", checkScore),Pair("dataList", dataList),Pair("score", total),Pair("totalScore", checkScore.synthesisScore + checkScore.theoryScore + total) )
            }
        })
    }

    /**
     * The first step of a two-request chain; commitScore runs only after this update reports
     * success.
     */
    private fun updateOrCreate(score: Double, totalScore: Double, dataList: List<SkillDetail>) {
        // Only the day part of the current time is kept, and it is sent with a fixed time of
        // midnight.
        var dateString = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
        HttpManager.updateCheckoutSection(checkScore.checkId,
            checkScore.sectionStudentId,
            score,
            totalScore,
            checkScore.studentId,
            "$dateString 00:00:00",
            null,
            null,
            0,
            null).defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                // When success is false or the body is null, nothing happens and no item scores
                // are saved.
                override fun onSuccess(t: JsonObject?) {
                    var data = t
                    if (data != null && data.optBoolean("success")) {
                        myToast("操作成功")
                        // The volume score id needed by commitScore is nested under reasons, then
                        // data, then id in the response.
                        var reason = data.optJsonObj("reasons")
                        var reasonData = reason.optJsonObj("data")
                        commitScore(dataList, reasonData.optString("id"))
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })

    }


    /**
     * Saves every item score under volumeScoreId and closes this screen once the save succeeds.
     */
    fun commitScore(list: List<SkillDetail>, volumeScoreId: String) {
        HttpManager.saveSkillVolumeScoreList(list, volumeScoreId).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonNull>(this) {
                override fun onSuccess(msg: String?, data: JsonNull?) {
                    finish()
                    dismissDialog()
                }

                // The list form of success only dismisses the loading dialog and leaves the screen
                // open.
                override fun onSuccess(total: Int, datas: ArrayList<JsonNull>) {
                    dismissDialog()

                }

                override fun isShowToast(): Boolean {
                    return true
                }

                // A login-expired message clears the stored user id, opens MainActivity with
                // LoginActivity on top, and finishes the main activity held by the app.
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }


    /**
     * Items are loaded here for both roles; only the editing callbacks and the button depend on
     * whether the user is a student.
     */
    override fun initView() {
        setTitle("技能考核")
        lvList.setLayoutManager(LinearLayoutManager(this))
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        adapter.setHeaderView(header)
        lvList.setAdapter(adapter)
        getData()
        if (HuachuangApp.isStudent) {
            findViewById<TextView?>(R.id.tv_action).gone()
        } else {
            findViewById<TextView?>(R.id.tv_action).visible()
            adapter.setOnClickScoreCallback(object : SkillItemAdapter.OnClickScore {
                override fun onClick(position: Int) {
                    clickPosition = position
                    val dialog = InputScoreDialog()
                    dialog.arguments = bundleOf("score" to datas[clickPosition].inputScore)
                    dialog.setCallback(object : InputScoreDialog.OnClickCallback {
                        override fun onOk(score: Double) {
                            // Out-of-range values are clamped, not rejected: with maxScore 10,
                            // entering 12 stores 10 and entering -3 stores 0, each with a toast.
                            if (datas[clickPosition].maxScore < score) {
                                myToast("不能超过最高分")
                                datas[clickPosition].inputScore = datas[clickPosition].maxScore
                            } else if (score < 0) {
                                myToast("最低0分")
                                datas[clickPosition].inputScore = 0.0
                            } else {
                                datas[clickPosition].inputScore = score
                            }
                            adapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                    })
                    dialog.show(supportFragmentManager, "input$position")
                }
            })
            adapter.setOnClickReasonCallback(object : SkillItemAdapter.OnClickReason {
                override fun onClick(position: Int) {
                    // Uses the shared clickPosition, so the reason is saved on the row that opened
                    // this dialog.
                    clickPosition = position
                    val dialog = InputDialog()
                    dialog.arguments = bundleOf("title" to "原因", "content" to datas[clickPosition].reason)
                    dialog.setCallback(object : InputDialog.OnClickCallback {
                        override fun onOk(comment: String) {
                            datas[clickPosition].reason = comment
                            adapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                    })
                    dialog.show(supportFragmentManager, "text$position")
                }

            })
            adapter.setOnReduceCallback(object : SkillItemAdapter.OnReduceScore {
                override fun onReduceClick(position: Int) {
                    // Steps down by exactly 1 and clamps at zero, so 0.5 becomes -0.5 and is then
                    // stored as 0.0.
                    datas[position].inputScore--
                    if (0.0 > datas[position].inputScore) {
                        myToast("最低0分")
                        datas[position].inputScore = 0.0
                    }
                    adapter.notifyDataSetChanged()
                }
            })
            adapter.setAddScoreCallback(object : SkillItemAdapter.OnAddScore {
                override fun onAddClick(position: Int) {
                    // Steps up by 1 and clamps at maxScore, so 9.5 with a max of 10 becomes 10.5
                    // and is then stored as 10.
                    datas[position].inputScore++
                    if (datas[position].maxScore < datas[position].inputScore) {
                        myToast("最高分了")
                        datas[position].inputScore = datas[position].maxScore
                    }
                    adapter.notifyDataSetChanged()
                }

            })
            // Read-only popups show the item's skillDetail here and its skillStandard below;
            // neither changes datas.
            adapter.setOnClickContentCallback(object : SkillItemAdapter.OnClickContent {
                override fun onClick(position: Int) {
                    val dialog = NotifyDialog()
                    dialog.arguments = bundleOf("title" to "名称", "content" to datas[position].skillDetail)
                    dialog.setCallback(object : NotifyDialog.OnClickCallback {
                        override fun onOk() {
                            dialog.dismiss()
                        }
                    })
                    dialog.show(supportFragmentManager, "notify1$position")
                }

            })
            adapter.setOnClickOperationCallback(object : SkillItemAdapter.OnClickOperation {
                override fun onClick(position: Int) {
                    val dialog = NotifyDialog()
                    dialog.arguments = bundleOf("title" to "操作", "content" to datas[position].skillStandard)
                    dialog.setCallback(object : NotifyDialog.OnClickCallback {
                        override fun onOk() {
                            dialog.dismiss()
                        }
                    })
                    dialog.show(supportFragmentManager, "notify2$position")
                }
            })
            adapter.setOnClickChooseCallback(object : SkillItemAdapter.OnChoose {
                override fun onChoose(position: Int) {
                    val dialog = SelectDialog()
                    var list = ArrayList<CommonType>()
                    // options are separated by full-width commas
                    datas[position].options.split("，").forEach {
                        var type = CommonType()
                        // The position is appended to the id and code, presumably to keep entries
                        // apart per row; only the name is used when an option is picked.
                        type.id = datas[position].id + position
                        type.name = it
                        type.code = it + position
                        list.add(type)
                    }
                    // The first option is always preselected, whatever option the item already
                    // holds.
                    dialog.arguments = bundleOf("data" to list, "selectIndex" to 0)
                    dialog.setCallback(object : SelectDialog.OnClickCallback {
                        override fun onOk(name: String, code: String, id: String, index: Int) {
                            // The chosen text is stored as the item's option, which alone is
                            // enough to pass the unfilled check on submit.
                            datas[position].option = name
                            dialog.dismiss()
                            adapter.notifyDataSetChanged()
                        }
                    })
                    dialog.show(supportFragmentManager, "single$position")
                }
            })


        }

    }


    /**
     * Loads the items once; there is no paging, because lvList is set to Mode.None.
     */
    private fun getData() {
        HttpManager.getItemByVolumeId(volumeId).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<SkillDetail>(this) {
                override fun onSuccess(total: Int, datas: ArrayList<SkillDetail>) {
                    // apply changes each item in place, so the items added to datas below already
                    // have inputScore equal to maxScore even though the mapped list itself is not
                    // used.
                    var list = datas.map { it.apply { inputScore = maxScore  } }
                    this@CheckOutSectionSkillItemActivity.datas.addAll(datas)
                    // The empty message is shown only when the load leaves datas empty.
                    if (this@CheckOutSectionSkillItemActivity.datas.isEmpty()) {
                        lvList.setLoadMoreText("暂无数据")
                    }
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: SkillDetail?) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                // This handles login expiry the same way as commitScore, after the base class has
                // shown its error.
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    /**
     * The layout returned here must contain lvList and tv_action, since both are looked up by id.
     */
    override fun setContentView(): Int {
        return R.layout.activity_skill_check_detail
    }
}
