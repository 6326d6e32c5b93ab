/*
 * Runs an online practice session by loading questions from the server, showing them one at a
 * time, and submitting every answer together at the end. initView calls getPaper, which appends
 * the fetched items to questions and calls changeQuestion to show the first item. The tv_next
 * handler checks the current answer and then either moves forward or, on the last question, calls
 * commit. commit asks for confirmation and posts the whole list. Answers are written straight into
 * the PracticeItem objects (checked, answer, score), so the same objects hold the on-screen state
 * and are what gets submitted.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.widget.CheckedTextView
import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.PracticeItem
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.views.RatingBar
import kotlinx.android.synthetic.main.activity_evaluate.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

/**
 * 在线练习
 */
class DoPracticeActivity:TransparentStatusBarActivity(){
    /**
     * Values for the "type" extra. Only TYPE_FAULT is ever compared, and the result is passed to
     * practiceQuestion as a boolean.
     */
    companion object {
        const val TYPE_FAULT=0
        const val TYPE_LIB=1

    }
    /**
     * Always questions[index] once a question is shown. Click handlers change it in place, so
     * answers are kept on the list items.
     */
    var currentQuestion:PracticeItem? = null
    val questions = arrayListOf<PracticeItem>()
    /**
     * Starts at -1 so that the first forward changeQuestion lands on index 0.
     */
    private var index = -1
    private val total by lazy { intent.getIntExtra("total",0) }
    private val libId by lazy { intent.getStringExtra("libId") }
    private val typeId by lazy { intent.getStringExtra("typeId") }
    /**
     * Never changes, so only the first page is requested.
     */
    private var page = 1
    private val type by lazy { intent.getIntExtra("type",TYPE_FAULT) }
    override fun initClick() {
        tv_next.setOnClickListener {

            // The question's typeCode picks which check runs. A null or unrecognised code matches
            // no branch, and the tap does nothing.
            when(currentQuestion?.typeCode){
                "radio","checkbox" -> {
                    // A null option list counts as 0 checked, so the question blocks moving on.
                    val count = currentQuestion?.examOptions?.count { it.checked }?:0
                    if (count==0){
                        myToast("请选择答案")
                        return@setOnClickListener
                    }
                    // On the last question the tap submits instead of advancing. Earlier questions
                    // were already checked when the user left them.
                    if (index==questions.lastIndex){
                        commit()
                        return@setOnClickListener
                    }
                    changeQuestion()
                }
                "fillblank","textarea","shortblank" -> {
                    // Typed text is copied into the item only here. changeQuestion refills
                    // et_answer for the next question, so an unsaved entry would be lost.
                    val answer = et_answer.text.toString()
                    if (answer.isEmpty()){
                        myToast("请填写内容")
                        return@setOnClickListener
                    }
                    currentQuestion?.answer=answer
                    if (index==questions.lastIndex){
                        commit()
                        return@setOnClickListener
                    }
                    changeQuestion()

                }
                "score" ->{
                    // A score counts as given only when it is non-zero. For example, scores 4, 0,
                    // 2 give count 2, which is less than size 3, so a toast is shown. A rating of
                    // zero can never pass.
                    val count = currentQuestion?.examOptions?.count { it.score!=0f }?:0
                    val size = currentQuestion?.examOptions?.size?:0
                    if (count<size){
                        myToast("请全部打分")
                        return@setOnClickListener
                    }
                    if (index==questions.lastIndex){
                        commit()
                        return@setOnClickListener
                    }
                    changeQuestion()
                }
            }

        }
    }

    override fun initView() {
        setTitle("在线练习")
        getPaper()
    }

    private fun getPaper() {
        showDialog("获取试题...",false)
        HttpManager.practiceQuestion(page,total,type== TYPE_FAULT,libId,typeId)
                .defaultScheduler()
                .subscribe(object :ResultDataSubscriber<PracticeItem>(this){
                    // The list result feeds the question flow. If the list is empty,
                    // changeQuestion shows a toast and nothing is displayed.
                    override fun onSuccess(i: Int,list: ArrayList<PracticeItem>) {
                        questions.addAll(list)
                        changeQuestion()
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: PracticeItem) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    // When the message equals this fixed text, the stored userId is removed,
                    // MainActivity and LoginActivity are started, and the app's main activity is
                    // finished.
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        if (msg=="未登录或登录失效"){
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()

                        }
                    }

                })
    }

    override fun setContentView(): Int {
        return R.layout.activity_evaluate
    }

    /**
     * Moves index by one and rebuilds the question area. The empty check runs after the index
     * changes. No upper bound is checked because tv_next commits instead of advancing past
     * lastIndex.
     */
    private fun changeQuestion(isNext:Boolean=true){
        index = if (isNext) index+1 else index-1
        if (questions.size<1){
            myToast("没有找到题目")
            return
        }
        currentQuestion = questions[index]
        // The last question's button reads as submit, which matches the commit branch in
        // initClick.
        tv_next.text = if (index==questions.lastIndex) "提交" else "下一题"
        // For example, index 0 with typeName "A" and name "B" gives "1.(A)B".
        tv_title.text = String.format("%d.(%s)%s",index+1,currentQuestion?.typeName,currentQuestion?.name)
        // Clears the previous question's option views and hides the text box, so only the branch
        // below decides what is shown.
        ll_option.removeAllViews()
        et_answer.gone()
        when(currentQuestion?.typeCode){
            "radio","checkbox" -> {
                currentQuestion?.examOptions?.forEach {option ->
                    val radio =  CheckedTextView(this)
                    radio.text = option.optionName
                    radio.textSize=12f
                    radio.textColorResource = R.color.colorDark
                    radio.setPadding(0,dip(10),0,dip(10))
                    radio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_radio,0,0,0)
                    radio.compoundDrawablePadding=10
                    radio.isChecked = option.checked
                    // For radio questions, every child and the option at the same position are
                    // unchecked. This relies on ll_option's children being added in the same order
                    // as examOptions.
                    radio.setOnClickListener {
                        if (currentQuestion?.typeCode=="radio"){
                            repeat(ll_option.childCount){
                                val checked = ll_option.getChildAt(it) as CheckedTextView
                                checked.isChecked=false
                                currentQuestion?.examOptions?.get(it)?.checked = false
                            }
                            radio.isChecked=true
                            option.checked=true
                            // Any change to the choice resets isCorrect to false.
                            currentQuestion?.isCorrect=false
                            return@setOnClickListener
                        }
                        // For checkbox questions, the view and its option are toggled together so
                        // they stay in step.
                        radio.isChecked=!radio.isChecked
                        option.checked = !option.checked
                        currentQuestion?.isCorrect=false

                    }

                    ll_option.addView(radio)
                }

            }
            "score" -> {
                currentQuestion?.examOptions?.forEach {option ->
                    val view = layoutInflater.inflate(R.layout.item_evaluate_score,null)
                    val tvName = view.findViewById<TextView>(R.id.tv_name)
                    // Shows the option name with its maximum value, taken from optionValue.
                    tvName.text = String.format("%s(满分%d)",option.optionName,option.optionValue)
                    val rating = view.findViewById<RatingBar>(R.id.rating_score)
                    rating.setStar(option.score)
                    // Writes each rating change straight to the option, which is what the score
                    // check and commit read.
                    rating.setOnRatingChangeListener { rating ->
                        option.score=rating
                    }
                    ll_option.addView(view)
                }

            }
            "fillblank","textarea","shortblank" -> {
                et_answer.visible()
                // Restores a previously saved answer and puts the cursor at its end. A null answer
                // gives position 0.
                et_answer.setText(currentQuestion?.answer)
                et_answer.setSelection(currentQuestion?.answer?.length?:0)
            }
        }

    }

    /**
     * Nothing is sent until the user confirms in the TipDialog. onOk then posts the full questions
     * list, including every stored choice, text answer and score.
     */
    private fun commit() {
        val dialog = TipDialog()
        dialog.arguments= bundleOf("msg" to "是否确认提交？")
        dialog.setCallback(object :TipDialog.OnClickCallback{
            override fun onOk() {
                HttpManager.commitPractice(questions)
                        .defaultScheduler()
                        .subscribe(object :ResultDataSubscriber<JsonObject>(this@DoPracticeActivity){
                            override fun onSuccess(i: Int, list: ArrayList<JsonObject>) {
                                dismissDialog()
                            }

                            // Only the single-object success ends the session, returning RESULT_OK
                            // to the caller before the activity closes.
                            override fun onSuccess(msg: String?, data: JsonObject) {
                                myToast("提交成功")
                                setResult(Activity.RESULT_OK)
                                finish()
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                if (msg=="未登录或登录失效"){
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()

                                }
                            }

                        })
            }

            // Cancelling only closes the dialog, leaving the user on the last question with
            // answers unchanged.
            override fun onCancel() {

            }

        })
        dialog.show(supportFragmentManager,"commit")
    }

}
