/*
 * Runs a questionnaire one question at a time. It loads the question list for the volume in the
 * passed Evaluate, then draws each question by its styleCode as choice rows, a text box or
 * per-option star ratings. It checks the answer before moving on, and after a confirmation dialog
 * it submits every question. Answers are written back into the shared Question objects (answer,
 * option.checked, option.score), so revisiting a question rebuilds its views from them.
 * changeQuestion should only run after getPaper has filled questions.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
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
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.dip
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

//问卷调查
class DoAskPaperActivity : TransparentStatusBarActivity() {

    /**
     * Evaluate read from the intent extra "data" on first use. It supplies volumeName, volumeId
     * and the id sent on submit.
     */
    val data by lazy { intent.getSerializableExtra("data") as Evaluate }
    /**
     * Filled once by getPaper. It also holds the user's answers until commit sends the whole list.
     */
    val questions = ArrayList<Question>()

    /**
     * Starts at -1 so the first forward changeQuestion moves to question 0.
     */
    private var index = -1
    private var currentQuestion: Question? = null

    override fun setContentView(): Int {
        return R.layout.activity_evaluate
    }

    override fun initClick() {
        // Going back cannot reach index -1 because changeQuestion hides this button while index is
        // below 1.
        findViewById<TextView>(R.id.tv_last).setOnClickListener { changeQuestion(false) }

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Each branch requires an answer for the current question. On the last question the
            // same button opens the submit confirmation instead of advancing.
            when (currentQuestion?.styleCode) {
                "vetextarea", "veinput" -> {
                    val answer = findViewById<EditText>(R.id.et_answer).text.toString()
                    if (answer.isEmpty())
                        myToast("请填写内容")
                    else {
                        // A text answer is stored into the question only here, when the user
                        // presses this button.
                        currentQuestion?.answer = answer
                        if (index == questions.lastIndex)
                            commit()
                        else
                            changeQuestion()
                    }
                }
                "veradio", "vecheckbox" -> {
                    // Counts selected options. Both radio and checkbox questions need at least one
                    // before moving on.
                    var num = 0
                    currentQuestion?.options?.forEach {
                        if (it.checked)
                            num++
                    }
                    if (num == 0)
                        myToast("请选择一项分数")
                    else {
                        if (index == questions.lastIndex)
                            commit()
                        else
                            changeQuestion()
                    }
                }
                "vescore" -> {
                    // A score of 0 counts as unrated. For example, three options scored 4, 0 and 5
                    // give num 2, which is less than 3, so the toast is shown.
                    var num = 0
                    currentQuestion?.options?.forEach {
                        if (it.score != 0f)
                            num++
                    }
                    // If options is null, numAll is 0 and the check passes.
                    val numAll = currentQuestion?.options?.size ?: 0
                    if (num < numAll)
                        myToast("请全部打分")
                    else {
                        if (index == questions.lastIndex)
                            commit()
                        else
                            changeQuestion()
                    }
                }
            }
        }
    }

    override fun initView() {
        setTitle(data.volumeName)
        getPaper()
    }

    private fun getPaper() {
        // The loading dialog is shown with false, and getPaper's callbacks close it.
        showDialog("获取题目...", false)
        HttpManager
                .askPaper(data.volumeId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Question>(this) {
                    // The list result fills questions and shows the first one. An empty list makes
                    // changeQuestion show a toast instead.
                    override fun onSuccess(num: Int, list: ArrayList<Question>) {
                        questions.addAll(list)
                        changeQuestion()
                        dismissDialog()
                    }

                    // A single-object result only closes the dialog, so no question is displayed.
                    override fun onSuccess(msg: String?, data: Question) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        super.onError(errorCode, errorMsg)
                        dismissDialog()
                        // When the error text equals this fixed message, the stored userId is
                        // removed, MainActivity is started with LoginActivity on top, and the
                        // activity held in HuachuangApp.mainActivity is finished if one is set.
                        if (errorMsg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    /**
     * Steps index by one in either direction without its own bounds check. It relies on the button
     * visibility and the lastIndex checks in initClick to stay in range.
     */
    private fun changeQuestion(isNext: Boolean = true) {
        val size = questions.size
        if (size == 0) {
            myToast("暂无可填写内容")
            return
        }
        index = if (isNext)
            index + 1
        else
            index - 1
        currentQuestion = questions[index]
        // Hides the back button on the first question.
        findViewById<TextView>(R.id.tv_last).visibility = if (index < 1) View.GONE else View.VISIBLE
        // On the last question the forward button is relabelled for submitting.
        findViewById<TextView>(R.id.tv_next).text = if (index == questions.lastIndex) "提交" else "下一题"
        // Title is built as sequence, then typeStr in brackets, then name. For example, sequence 3
        // gives "3.(typeStr)name".
        findViewById<TextView>(R.id.tv_title).text = String.format("%d.(%s)%s", currentQuestion?.sequence, currentQuestion?.typeStr, currentQuestion?.name)
        // Clears the previous question's option views and hides the text box before the new layout
        // is built.
        findViewById<LinearLayout>(R.id.ll_option).removeAllViews()
        findViewById<EditText>(R.id.et_answer).gone()
        when (currentQuestion?.styleCode) {
            "veradio", "vecheckbox" -> {
                currentQuestion?.options?.forEach { option ->
                    val box = CheckedTextView(this).apply {
                        text = option.optionText
                        textSize = 12f
                        setTextColorResource(R.color.colorDark)
                        setPadding(0, dip(10), 0, dip(10))
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_radio, 0, 0, 0)
                        compoundDrawablePadding = 10
                        // Restores the selection saved when this question was shown before.
                        isChecked = option.checked
                        setOnClickListener {
                            // Single choice: every row and every option is cleared first, then
                            // this one is set. This relies on child i matching options[i], which
                            // holds because rows are added in option order.
                            if (currentQuestion?.styleCode == "veradio") {
                                for (i in 0 until this@DoAskPaperActivity.findViewById<LinearLayout>(R.id.ll_option).childCount) {
                                    (this@DoAskPaperActivity.findViewById<LinearLayout>(R.id.ll_option).getChildAt(i) as CheckedTextView).isChecked = false
                                    currentQuestion?.options?.get(i)?.checked = false
                                }
                                this.isChecked = true
                                option.checked = true
                            } else {
                                // Multiple choice toggles both the view and the model, so the two
                                // stay in step.
                                this.isChecked = !this.isChecked
                                option.checked = !option.checked
                            }

                        }
                    }
                    findViewById<LinearLayout>(R.id.ll_option).addView(box)
                }
            }
            "vetextarea", "veinput" -> {
                findViewById<EditText>(R.id.et_answer).visible()
                // Refills the saved answer and puts the cursor at its end. A null answer gives
                // position 0.
                findViewById<EditText>(R.id.et_answer).setText(currentQuestion?.answer)
                findViewById<EditText>(R.id.et_answer).setSelection(currentQuestion?.answer?.length?:0)
            }
            "vescore" -> {
                currentQuestion?.options?.forEach {
                    val view = layoutInflater.inflate(R.layout.item_evaluate_score, null)
                    // Label shows the option text with optionValue as its full score.
                    view.findViewById<TextView>(R.id.tv_name).text = String.format("%s(满分%d)", it.optionText, it.optionValue)
                    view.findViewById<RatingBar>(R.id.rating_score).setStar(it.score)
                    view.findViewById<RatingBar>(R.id.rating_score).setOnRatingChangeListener(object :RatingBar.OnRatingChangeListener{
                        override fun onRatingChange(ratingCount: Float) {
                            // Writes the rating straight into the option, so the vescore check in
                            // initClick sees it without any extra step.
                            it.score = ratingCount
                        }
                    })
                    findViewById<LinearLayout>(R.id.ll_option).addView(view)
                }
            }
        }
    }

    private fun commit() {
        // Asks for confirmation first. onCancel does nothing, so the user stays on the last
        // question.
        TipDialog().apply {
            arguments = bundleOf("msg" to "是否确认提交？")
            setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // Sends the entry id, staff id, volume id and all questions, with answers
                    // carried inside each Question.
                    HttpManager
                            .commitAskPaper(data.id,HuachuangApp.staffId,data.volumeId,questions)
                            .defaultScheduler()
                            .subscribe(object :ResultDataSubscriber<JsonNull>(this@DoAskPaperActivity){
                                // A list result only closes the dialog.
                                override fun onSuccess(num: Int, list: ArrayList<JsonNull>) {
                                    dismissDialog()
                                }

                                // An object result reports RESULT_OK to the caller and closes this
                                // screen.
                                override fun onSuccess(msg: String?, data: JsonNull) {
                                    myToast("提交成功")
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                    dismissDialog()
                                }

                                override fun isShowToast(): Boolean {
                                    return true
                                }

                                override fun onError(errorCode: Int, errorMsg: String) {
                                    super.onError(errorCode, errorMsg)
                                    dismissDialog()
                                    // Same session-expiry handling as in getPaper.
                                    if (errorMsg == "未登录或登录失效") {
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
        }.show(supportFragmentManager, "commit")
    }
}
