/*
 * Runs an evaluation questionnaire one question at a time. The paper's questions are fetched by
 * the paperId intent extra, and each one is shown either as a text field (et_answer) or as rows in
 * ll_option. The shared index and currentQuestion fields drive navigation. changeQuestion moves
 * the index and rebuilds the views, while answers are written back into the Question objects
 * themselves, so revisiting a question restores them. The next button checks the current question
 * by its styleCode, and on the last question it opens a confirm dialog whose OK sends every
 * question, along with the intent data, to commitEvaluate.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Evaluate
import com.obdera.assistant.network.entity.Question
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.views.RatingBar

import kotlinx.android.synthetic.main.activity_evaluate.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.dip
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class EvaluateActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_evaluate
    }

    /**
     * paperId and paperName are force-unwrapped in getPaper and commit, so the launching intent
     * must supply both.
     */
    private val paperId by lazy { intent.getStringExtra("paperId") }
    private val paperName by lazy { intent.getStringExtra("paperName") }
    /**
     * Defaults to 0.0 when the extra is absent, and is passed unchanged to the commit request.
     */
    private val totalScore by lazy { intent.getDoubleExtra("totalScore", 0.0) }
    /**
     * Filled once by getPaper; the Question objects also serve as the answer storage that is later
     * submitted.
     */
    internal val questions = arrayListOf<Question>()
    /**
     * Starts at -1 so that the first changeQuestion() call lands on index 0.
     */
    internal var index = -1
    internal var currentQuestion: Question? = null
    /**
     * The cast is unchecked here, so a missing or differently typed extra throws the first time
     * this is read, in initView.
     */
    internal val data by lazy {
        //待评价数据
        intent.getSerializableExtra("data") as Evaluate
    }
    internal val isActivity by lazy {
        intent.getBooleanExtra("isActivity", false)
    }
    internal val is360Flag by lazy {
        // Defaults to true, unlike isActivity, which defaults to false.
        intent.getBooleanExtra("is360Flag", true)
    }
    internal val type by lazy {
        intent.getStringExtra("type")
    }

    /**
     * Nothing question-specific is shown until the paper request returns and calls changeQuestion.
     */
    override fun initView() {
        setTitle(data.typeName)
        getPaper()
    }

    override fun initClick() {
        // Going back needs no check; the button is hidden on index 0, so this never moves below
        // the first question.
        tv_last.setOnClickListener { changeQuestion(false) }
        // A styleCode not listed below matches no branch, so the button then does nothing.
        tv_next.setOnClickListener {
            when (currentQuestion?.styleCode) {
                "vetextarea", "veinput" -> {
                    val answer = et_answer.text.toString()
                    // Only fully empty text is rejected; whitespace-only text passes.
                    if (answer.isEmpty()) {
                        myToast("请填写内容")
                        return@setOnClickListener
                    } else {
                        // Saved before leaving, so changeQuestion can put the text back when the
                        // question is revisited.
                        currentQuestion?.answer = answer
                        if (index == questions.lastIndex) {
                            commit()
                        } else {
                            changeQuestion()
                        }
                    }
                }
                "veradio", "vecheckbox" -> {
                    // At least one checked option is required; null options count as 0 and block
                    // progress.
                    if ((currentQuestion?.options?.filter { it.checked }?.size ?: 0) == 0) {
                        myToast("请选择一项分数")
                    } else {
                        if (index == questions.lastIndex) {
                            commit()
                        } else {
                            changeQuestion()
                        }
                    }
                }
                "vescore" -> {
                    // Every option must have a non-zero score. For example, 3 options scored 4, 0
                    // and 5 give 2 < 3, which blocks. With null options both sides are 0, so the
                    // check passes.
                    if (currentQuestion?.options?.filter { it.score != 0f }?.size ?: 0 < (currentQuestion?.options?.size
                            ?: 0)){
                        myToast("请全部打分")
                    }else{
                        if (index == questions.lastIndex) {
                            commit()
                        } else {
                            changeQuestion()
                        }
                    }
                }
            }
        }
    }

    private fun getPaper() {
        showDialog("获取试卷...", false)
        HttpManager.evaluateQuestions(paperId!!).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Question>(this) {
                override fun isShowToast(): Boolean = true
                // The list form of success is the one that fills questions and shows the first
                // question.
                override fun onSuccess(code: Int, list: ArrayList<Question>) {
                    questions.addAll(list)
                    changeQuestion()
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: Question?) {
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // Matched on the exact server message. The stored userId is removed, the main
                    // and login screens are started, and the app's held main activity is finished.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    private fun changeQuestion(isNext: Boolean = true) {
        // isNext is false only when called from the back button.
        index = if (isNext) index + 1 else index - 1
        currentQuestion = questions[index]
        tv_last.visibility = if (index < 1) View.GONE else View.VISIBLE
        with(tv_next) {
            // On the last question the button label switches to the submit text, matching
            // initClick, which commits there.
            text = if (index == questions.lastIndex) "提交" else "下一题"
        }
        with(tv_title) {
            text = String.format(
                "%d.(%s)%s",
                currentQuestion?.sequence,
                currentQuestion?.typeStr,
                currentQuestion?.name
            )
        }
        with(ll_option) {
            // Clears the previous question's rows, and the text field is hidden next, so each
            // styleCode branch starts from an empty area.
            removeAllViews()
        }
        et_answer.gone()
        when (currentQuestion?.styleCode) {
            "vetextarea", "veinput" -> {
                et_answer.visible()
                et_answer.setText(currentQuestion?.answer)
                // Puts the cursor after any restored answer, or at 0 when there is none.
                et_answer.setSelection(currentQuestion?.answer?.length ?: 0)
            }
            "veradio", "vecheckbox" -> {
                currentQuestion?.options?.forEach { it ->
                    val ctv = CheckedTextView(this)
                    with(ctv) {
                        // The %d format requires optionValue to be an integer type.
                        text = String.format("%s(%d分)", it.optionText, it.optionValue)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        setTextColorResource(R.color.colorDark)
                        setPadding(0, this@EvaluateActivity.dip(10), 0, this@EvaluateActivity.dip(10))
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_radio, 0, 0, 0)
                        compoundDrawablePadding = 10
                        isChecked = it.checked
                        // The radio branch relies on child i of ll_option matching options[i].
                        // This holds because the children were added in options order right after
                        // removeAllViews.
                        setOnClickListener { _ ->
                            if (currentQuestion?.styleCode == "veradio") {
                                // 单选：先清除所有选项，再选中当前项
                                for (i in 0 until ll_option.childCount) {
                                    val target = ll_option.getChildAt(i) as CheckedTextView
                                    target.isChecked = false
                                    currentQuestion?.options?.get(i)?.checked = false
                                }
                                ctv.isChecked = true
                                it.checked = true
                            } else {
                                // For checkboxes the view and the model flag are toggled together,
                                // so they stay in step.
                                ctv.isChecked = !ctv.isChecked
                                it.checked = !it.checked
                            }
                        }
                    }
                    ll_option.addView(ctv)
                }
            }
            "vescore" -> {
                currentQuestion?.options?.forEach {
                    val view = layoutInflater.inflate(R.layout.item_evaluate_score, null)
                    with(view.findViewById<TextView>(R.id.tv_name)) {
                        text = String.format("%s(满分%d)", it.optionText, it.optionValue)
                    }
                    with(view.findViewById<RatingBar>(R.id.rating_score)){
                        // Restores any saved score. The listener writes each change straight into
                        // the option, which is what the vescore check in initClick reads.
                        setStar(it.score)
                        setOnRatingChangeListener { score ->
                            it.score = score
                        }
                    }
                    ll_option.addView(view)
                }
            }
        }
    }

    private fun commit() {
        // Submission waits for confirmation; onCancel does nothing and leaves the user on the last
        // question.
        val dialog = TipDialog()
        dialog.arguments = bundleOf("msg" to "是否确认提交？")
        dialog.setCallback(object : TipDialog.OnClickCallback {
            override fun onOk() {
                // The whole questions list is sent, carrying the answers, checked flags and scores
                // stored during navigation.
                HttpManager.commitEvaluate(
                    data.id,
                    type,
                    data.sectionId,
                    data.toStaffId,
                    HuachuangApp.staffId,
                    paperId!!,
                    paperName!!,
                    totalScore,
                    questions,
                    isActivity,
                    is360Flag,
                    data.evalId
                ).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonNull>(this@EvaluateActivity) {
                        override fun isShowToast(): Boolean = true
                        // Here only the single-value success form reports success and closes the
                        // screen; the list form just dismisses the progress dialog.
                        override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                            dismissDialog()
                        }

                        override fun onSuccess(msg: String?, data: JsonNull?) {
                            myToast("评价成功")
                            // Lets the caller know the evaluation was submitted.
                            setResult(Activity.RESULT_OK)
                            finish()
                            dismissDialog()
                        }

                        // Uses the same login-expired handling as getPaper.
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

            override fun onCancel() {
            }
        })
        dialog.show(supportFragmentManager, "commit")
    }
}
