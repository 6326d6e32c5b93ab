/*
 * Loads the skill-check items for one record and volume, lets a non-student user set a score and
 * reason for each item, and submits them. initView reads the SkillCheck and Student from the
 * intent extras and binds a header and SkillItemAdapter over the shared datas list. It then starts
 * getData and, for non-students, wires adapter callbacks that edit datas in place and refresh the
 * list. In initClick, the action view sends the total of all inputScore values through
 * skillUpdate. The per-item batchUpdateScore request starts only after that call succeeds. Errors
 * from every request go through handleRequestError.
 */
package com.obdera.assistant.ui.mine

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.InputDialog
import com.obdera.assistant.dialog.InputScoreDialog
import com.obdera.assistant.dialog.NotifyDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.SkillCheck
import com.obdera.assistant.network.entity.SkillDetail
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.SkillItemAdapter

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.internals.AnkoInternals

class SkillCheckItemActivity : TransparentStatusBarActivity() {

    /**
     * The cast throws if the "data" extra is missing or has another type; it is first read in
     * initView by setTitle.
     */
    private val skillCheck: SkillCheck by lazy {
        intent.getSerializableExtra("data") as SkillCheck
    }

    /**
     * Assigned in initView with a non-null cast, which throws if the "student" extra is absent, so
     * the submit chain's !! reads rely on initView having run first.
     */
    internal var student: Student? = null

    internal val lvList: SwipeRefreshRecyclerLayout by lazy {
        findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list)
    }

    /**
     * Inflated against lvList only for layout params and not attached; the adapter places it as
     * its header row.
     */
    private val header: View by lazy {
        layoutInflater.inflate(R.layout.header_skill_item_title, lvList as ViewGroup, false)
    }

    /**
     * Shared by the adapter and every callback; edits change these objects in place, so each edit
     * must be followed by notifyDataSetChanged to show on screen.
     */
    internal val datas = arrayListOf<SkillDetail>()
    internal val adapter = SkillItemAdapter(datas)
    override fun initView() {
        setTitle(skillCheck.name)
        student = intent.getSerializableExtra("student") as Student
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.mode = SwipeRefreshRecyclerLayout.Mode.None
        adapter.headerView = header
        lvList.adapter = adapter
        getData()
        // Students get the action view hidden and no edit or detail callbacks, so for them the
        // list is read-only.
        if (HuachuangApp.isStudent) {
            findViewById<TextView>(R.id.tv_action).gone()
        } else {
            findViewById<TextView>(R.id.tv_action).visible()
            adapter.setOnClickScoreCallback(object : SkillItemAdapter.OnClickScore {
                override fun onClick(position: Int) {
                    // Kept in the activity field, so onOk later reads whichever row was clicked
                    // most recently, not a captured copy of position.
                    clickPosition = position
                    val dialog = InputScoreDialog().apply {
                        arguments = bundleOf(
                            "score" to datas[clickPosition].inputScore
                        )
                    }
                    dialog.setCallback(object : InputScoreDialog.OnClickCallback {
                        override fun onOk(score: Double) {
                            // Clamps typed scores: with maxScore 10, entering 12 stores 10 with a
                            // toast, entering -3 stores 0, and 7.5 is stored as is.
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
                    clickPosition = position
                    val dialog = InputDialog().apply {
                        arguments = bundleOf(
                            "title" to "原因",
                            "content" to datas[clickPosition].reason
                        )
                    }
                    dialog.setCallback(object : InputDialog.OnClickCallback {
                        override fun onOk(comment: String) {
                            // Replaces the reason with whatever text the dialog returns, an empty
                            // string included.
                            datas[clickPosition].reason = comment
                            adapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                    })
                    dialog.show(supportFragmentManager, "text" + position)
                }
            })

            adapter.setOnReduceCallback(object : SkillItemAdapter.OnReduceScore {
                override fun onReduceClick(position: Int) {
                    // Steps down by 1 and clamps at 0: an inputScore of 0.5 becomes -0.5, then 0
                    // with a toast.
                    datas[position].inputScore =
                        datas[position].inputScore - 1
                    if (datas[position].inputScore < 0) {
                        myToast("最低0分")
                        datas[position].inputScore = 0.0
                    }
                    adapter.notifyDataSetChanged()
                }
            })
            adapter.setAddScoreCallback(object : SkillItemAdapter.OnAddScore {
                override fun onAddClick(position: Int) {
                    // Steps up by 1 and clamps at maxScore: with maxScore 10, 9.5 becomes 10.5,
                    // then 10 with a toast.
                    datas[position].inputScore =
                        datas[position].inputScore + 1
                    if (datas[position].maxScore < datas[position].inputScore) {
                        myToast("最高分了")
                        datas[position].inputScore = datas[position].maxScore
                    }
                    adapter.notifyDataSetChanged()
                }
            })

            // Shows the row's skillDetail in a dialog with only an OK button; nothing in datas
            // changes.
            adapter.setOnClickContentCallback(object : SkillItemAdapter.OnClickContent {
                override fun onClick(position: Int) {
                    val dialog = NotifyDialog().apply {
                        arguments = bundleOf(
                            "title" to "名称",
                            "content" to datas[position].skillDetail
                        )
                    }
                    dialog.setCallback(object : NotifyDialog.OnClickCallback {
                        override fun onOk() {
                            dialog.dismiss()
                        }
                    })
                    dialog.show(supportFragmentManager, "notify1$position")
                }
            })

            // Same read-only dialog as above, showing the row's skillStandard instead.
            adapter.setOnClickOperationCallback(object : SkillItemAdapter.OnClickOperation {
                override fun onClick(position: Int) {
                    val dialog = NotifyDialog().apply {
                        arguments = bundleOf(
                            "title" to "操作",
                            "content" to datas[position].skillStandard
                        )
                    }
                    dialog.setCallback(object : NotifyDialog.OnClickCallback {
                        override fun onOk() {
                            dialog.dismiss()
                        }
                    })
                    dialog.show(supportFragmentManager, "notify2$position")
                }
            })
        }
    }

    /**
     * Fetches the items for this record and volume and appends them to datas without clearing it;
     * initView calls it once. The list-form success fills the adapter, and the single-object
     * success only closes the loading dialog.
     */
    private fun getData() {
        HttpManager.skillDetailList(skillCheck.recordId, skillCheck.volumeId)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<SkillDetail>(this) {
                override fun onSuccess(code: Int, list: java.util.ArrayList<SkillDetail>) {
                    datas.addAll(list)
                    // Checked after appending, so the "no data" text appears only when the server
                    // returned an empty list.
                    if (datas.isEmpty()) {
                        lvList.loadMoreText = "暂无数据"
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

                // The base class handles the error first, then the loading dialog is closed and
                // the session check runs.
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    handleRequestError(msg)
                }
            })
    }

    /**
     * Closes the loading dialog; when the session has expired, clears the
     * stored user and sends the user back to the login screen.
     */
    private fun handleRequestError(msg: String) {
        dismissDialog()
        // The session counts as expired only when the message equals this exact string; other
        // errors only close the dialog.
        if (msg == "未登录或登录失效") {
            // Removes the stored userId so the app treats the user as logged out.
            SPUtils.instance().remove("userId").apply()
            // MainActivity is started before LoginActivity, so the login screen ends up on top.
            AnkoInternals.internalStartActivity(this, MainActivity::class.java, emptyArray())
            AnkoInternals.internalStartActivity(this, LoginActivity::class.java, emptyArray())
            HuachuangApp.mainActivity?.finish()
        }
    }

    override fun setContentView() = R.layout.activity_skill_check_detail

    /**
     * Index into datas of the row whose score or reason dialog was opened most recently; both
     * dialogs' onOk callbacks read it.
     */
    var clickPosition: Int = 0

    /**
     * The listener is attached for every user, but the action view is only visible to
     * non-students.
     */
    override fun initClick() {
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // Sends the sum of every item's inputScore as the exam total: items scored 3.0, 4.5
            // and 0 send 7.5.
            HttpManager.skillUpdate(
                student!!.examId,
                datas.sumByDouble { it.inputScore },
                student!!.id
            )
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonNull>(this) {
                    // A list-form reply only closes the dialog and does not start the per-item
                    // update.
                    override fun onSuccess(code: Int, list: java.util.ArrayList<JsonNull>) {
                        dismissDialog()
                    }

                    // The per-item scores are sent only after the total has been accepted, and
                    // only on the single-object success path.
                    override fun onSuccess(msg: String?, data: JsonNull?) {
                        HttpManager.batchUpdateScore(
                            datas,
                            student!!.id
                        ).defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<JsonObject>(this@SkillCheckItemActivity) {
                                override fun onSuccess(code: Int, list: java.util.ArrayList<JsonObject>) {
                                    dismissDialog()
                                }

                                override fun onSuccess(
                                    msg: String?,
                                    data: JsonObject?
                                ) {
                                    dismissDialog()
                                }

                                override fun isShowToast(): Boolean {
                                    return true
                                }

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    handleRequestError(msg)
                                }
                            })
                        // Runs right after the batch request is subscribed, so the loading dialog
                        // closes while that request may still be in flight.
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    // A failed total update never starts the per-item update; the error goes
                    // through the same session check.
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        handleRequestError(msg)
                    }
                })
        }
    }
}
