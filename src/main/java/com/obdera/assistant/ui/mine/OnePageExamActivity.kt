/*
 * Loads a question paper by an evaluation code, shows one editable item per question, and submits
 * the answers. initView calls getData, which fills the shared questions list and then calls
 * initPaper to build the views. The view listeners write the user's input straight into those
 * question objects as checked flags, option scores and answer strings. The tv_action click checks
 * the same objects for completeness, and commit sends them with the volumeId and volumeName stored
 * at load time. In both requests, a session-expiry error clears the stored userId and opens login.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible

import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.FormativeEvalQuestion
import com.obdera.assistant.network.entity.FormativeEvalTechVolume
import com.obdera.assistant.network.entity.FormativeEvaluate
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.views.RatingBar
import com.sinata.gengwoxuw.utils.SimpleTextWatcher

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

/**
 * 展示小结试卷
 *  [data]本小结的数据
 */
class OnePageExamActivity : TransparentStatusBarActivity() {
    /**
     * Left with an empty body, so results delivered back to this screen are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Passed to getFormativeQuestionsByCode to select which paper is loaded.
     */
    private val formativeEvalCode by lazy { intent.getStringExtra("formativeEvalCode") }
    private val type by lazy { intent.getStringExtra("type") }
    /**
     * The caller must put a FormativeEvaluate under "data"; it is read only in commit, where a
     * missing extra makes the non-null cast fail.
     */
    private val data: FormativeEvaluate by lazy { intent.getSerializableExtra("data") as FormativeEvaluate }

    override fun setContentView(): Int {
        return R.layout.acitivity_one_page_exam
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // isOk only turns false on the first unanswered question, and the labelled break stops
            // the loop so just one toast shows and commit is skipped.
            var isOk = true
            losing@ for (question in questions) {
                when (question.styleCode) {
                    "veradio" -> {
                        // A radio question passes only if at least one option is checked; null
                        // options leave count at 0, so it is rejected.
                        var count = 0
                        question.options?.forEach {
                            if (it.checked) {
                                count++
                            }
                        }

                        if (count == 0) {
                            myToast("请选择一项")
                            isOk = false
                            break@losing
                        }
                    }
                    "vetextarea", "veinput" -> {
                        // The answer is filled by the text watcher, so untouched or cleared fields
                        // stay null or empty and block submission.
                        if (question.answer.isNullOrEmpty()) {
                            myToast("请填写内容")
                            isOk = false
                            break@losing
                        }
                    }
                    "vescore" -> {
                        // Any rating change appends to answer, so an empty answer means no star
                        // was ever touched.
                        if (question.answer.isNullOrEmpty()) {
                            myToast("请打分")
                            isOk = false
                            break@losing
                        }

                        // Each option must have a non-zero score: for three options scored 4, 0
                        // and 5, countIsTrue is 2, which is less than 3, so it is rejected.
                        var countIsTrue = 0
                        question.options?.forEach {
                            if (it.score != 0f) {
                                countIsTrue++
                            }
                        }

                        if (countIsTrue < question.options?.size!!) {
                            myToast("请全部打分")
                            isOk = false
                            break@losing
                        }
                    }
                    "vecheckbox" -> {
                        // Checkbox questions need at least one ticked option; question types not
                        // listed in this when are not checked at all.
                        var count = 0
                        question.options?.forEach {
                            if (it.checked) {
                                count++
                            }
                        }

                        if (count == 0) {
                            myToast("请选择一项")
                            isOk = false
                            break@losing
                        }
                    }
                }
            }

            if (isOk) {
                commit()
            }
        }
    }

    override fun initView() {
        setTitle("试卷")
        getData()
    }

    /**
     * volumeId and volumeName stay empty until getData succeeds and are then sent unchanged by
     * commit.
     */
    private var volumeId = ""
    private var volumeName = ""
    /**
     * This list is shared by rendering, validation and submission; the views change its objects in
     * place, so it holds the answers that get submitted.
     */
    private val questions = ArrayList<FormativeEvalQuestion>()

    /**
     * Must run after questions is filled, and it appends one inflated item per question to
     * ll_question in list order.
     */
    fun initPaper() {
        questions.forEachIndexed { i, question ->
            val view = layoutInflater.inflate(R.layout.item_one_page_exam, null)
            val tv_title = view.findViewById<TextView>(R.id.tv_title)
            // Numbering is 1-based, so index 0 named "Heart" is shown as "1:Heart".
            tv_title.text = ((i + 1).toString() + ":" + question.name)
            when (question.styleCode) {
                "vescore" -> {
                    // One rating row per option, whose stars start from the option's stored score.
                    question.options?.forEach { dd ->
                        val itemView =
                            layoutInflater.inflate(R.layout.item_formative_score, null)
                        itemView.findViewById<TextView>(R.id.tv_name).text =
                            String.format("%s(满分%d)", dd.optionText, dd.optionValue)
                        itemView.findViewById<RatingBar>(R.id.rating_score).setStar(dd.score)
                        itemView.findViewById<RatingBar>(R.id.rating_score).setOnRatingChangeListener(
                            object : RatingBar.OnRatingChangeListener {
                                override fun onRatingChange(ratingCount: Float) {
                                    // The real score lives on the option, while answer only grows
                                    // with each rating, so it works as a "rated at least once"
                                    // marker for validation.
                                    dd.score = ratingCount
                                    question.answer+=ratingCount
                                }
                            })
                        view.findViewById<LinearLayout>(R.id.ll_option).addView(itemView)
                    }
                }
                "veradio" -> {
                    // Option letters come from the index: 'A' + 2 gives "C".
                    view.findViewById<LinearLayout>(R.id.ll_option).visible()
                    question.options.forEachIndexed { i, dd ->
                        val itemView =
                            layoutInflater.inflate(R.layout.item_one_option, null)
                        itemView.findViewById<TextView>(R.id.tv_answer).text = dd.optionText
                        itemView.findViewById<CheckedTextView>(R.id.tv_sequence).text =
                            ('A' + i).toString()
                        // Clearing uses child index j as the option index, which holds only
                        // because ll_option contains just these option rows, added in option
                        // order.
                        itemView.setOnClickListener {
                            // 单选：先清除全部选中状态
                            for (j in 0 until view.findViewById<LinearLayout>(R.id.ll_option).childCount) {
                                view.findViewById<LinearLayout>(R.id.ll_option).getChildAt(j)
                                    .findViewById<CheckedTextView>(R.id.tv_sequence).isChecked =
                                    false
                                question.options?.get(j)?.checked = false
                            }
                            question.options?.get(i)?.checked = true
                            itemView.findViewById<CheckedTextView>(R.id.tv_sequence).isChecked =
                                true
                            // The answer is the selected letter, such as "B".
                            question.answer =
                                itemView.findViewById<CheckedTextView>(R.id.tv_sequence).text.toString()
                        }

                        view.findViewById<LinearLayout>(R.id.ll_option).addView(itemView)
                    }
                }
                "vecheckbox" -> {
                    view.findViewById<LinearLayout>(R.id.ll_option).visible()
                    question.options.forEachIndexed { i, dd ->
                        val itemView =
                            layoutInflater.inflate(R.layout.item_one_option, null)
                        itemView.findViewById<TextView>(R.id.tv_answer).text = dd.optionText
                        itemView.findViewById<CheckedTextView>(R.id.tv_sequence).text =
                            ('A' + i).toString()
                        // Each tap flips this row only; the answer is then rebuilt from every
                        // checked row in order, so with A and C ticked it becomes "A,C", and it
                        // becomes an empty string when none are ticked.
                        itemView.setOnClickListener {
                            val tvSequence = itemView.findViewById<CheckedTextView>(R.id.tv_sequence)
                            tvSequence.isChecked = !tvSequence.isChecked
                            question.options?.get(i)?.checked = tvSequence.isChecked
                            val llOption = view.findViewById<LinearLayout>(R.id.ll_option)
                            question.answer = (0 until llOption.childCount).filter {
                                llOption.getChildAt(it)
                                    .findViewById<CheckedTextView>(R.id.tv_sequence).isChecked
                            }.joinToString(separator = ",") {
                                llOption.getChildAt(it)
                                    .findViewById<CheckedTextView>(R.id.tv_sequence).text
                            }
                        }
                        view.findViewById<LinearLayout>(R.id.ll_option).addView(itemView)
                    }
                }
                "vetextarea", "veinput" -> {
                    // The answer mirrors the field's full text after every edit, so no separate
                    // read is needed on submit.
                    view.findViewById<EditText>(R.id.et_content).visible()
                    view.findViewById<EditText>(R.id.et_content)
                        .addTextChangedListener(object : SimpleTextWatcher() {
                            override fun afterTextChang(editable: Editable?) {
                                question.answer = editable.toString()
                            }
                        })
                }
            }

            // Each question's view is added to the page container in question order.
            findViewById<LinearLayout>(R.id.ll_question).addView(view)
        }
    }

    /**
     * Nothing is sent until the user confirms; cancelling leaves the answers in place for another
     * try.
     */
    private fun commit() {
        val dialog = TipDialog()
        dialog.arguments = bundleOf("msg" to "是否确认提交？")
        dialog.setCallback(object : TipDialog.OnClickCallback {
            override fun onOk() {
                // The student flag swaps the ids: a student sends transferId as the second
                // argument and data.id as the fourth; others send data.id and then null.
                HttpManager.commitMiniOrDOPS(
                    data.sectionId,
                    if(!HuachuangApp.isStudent)data.id else data.transferId,
                    this@OnePageExamActivity.type,
                    if(HuachuangApp.isStudent)data.id else null,
                    data.staffId,
                    volumeId,
                    volumeName,
                    questions
                ).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonNull>(this@OnePageExamActivity) {
                    // On success the caller gets RESULT_OK and this screen closes.
                    override fun onSuccess(msg: String?, data: JsonNull?) {
                        myToast("提交成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    // The list form of the callback only closes the loading dialog.
                    override fun onSuccess(i: Int, listData: ArrayList<JsonNull>) {
                        dismissDialog()
                    }

                    // On session expiry the stored userId is removed, MainActivity and then
                    // LoginActivity are started so login ends up on top, and the held main
                    // activity is finished.
                    override fun onError(code: Int, desc: String) {
                        super.onError(code, desc)
                        dismissDialog()
                        if (desc == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
            }

            override fun onCancel() {
            }
        })
        dialog.show(supportFragmentManager, "commit")
    }

    private fun getData() {
        // The paper cannot be shown until this request returns, so a progress dialog covers the
        // wait.
        showDialog("获取试卷...", false)
        HttpManager.getFormativeQuestionsByCode(formativeEvalCode)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<FormativeEvalTechVolume>(this) {
                override fun onSuccess(msg: String?, data: FormativeEvalTechVolume?) {
                    // With null data the page stays empty, but the dialog is still dismissed.
                    if (data != null) {
                        setTitle(data.volumeName)
                        volumeName = data.volumeName
                        volumeId = data.volumeId
                        // Questions are added before initPaper, which reads only this list.
                        questions.addAll(data.data)
                        initPaper()
                    }
                    dismissDialog()
                }

                override fun onSuccess(i: Int, listData: ArrayList<FormativeEvalTechVolume>) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                // Same session-expiry handling as in commit, so an expired login met while loading
                // also ends on the login screen.
                override fun onError(code: Int, desc: String) {
                    super.onError(code, desc)
                    dismissDialog()
                    if (desc == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }
}
