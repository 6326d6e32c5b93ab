package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.widget.SeekBar
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.SelectDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.FormativeEvalQuestion
import com.obdera.assistant.network.entity.FormativeEvalTechVolume
import com.obdera.assistant.network.entity.FormativeEvaluate
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.sinata.gengwoxuw.utils.SimpleTextWatcher
import kotlinx.android.synthetic.main.acitivity_one_page_exam.*
import kotlinx.android.synthetic.main.item_one_page_simple_exam.view.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

/**
 * Shows one evaluation sheet on a single page. Students see the teacher's answers first, if any
 * exist, and then their own paper to fill in. Other users get the paper only, under the student's
 * details.
 */
class OnePageExamSimpleActivity :TransparentStatusBarActivity(){

    /**
     * The paper is always loaded by this code. The answers come from other ids carried in data.
     */
    private val formativeEvalCode by lazy { intent.getStringExtra("formativeEvalCode")}
    internal val type by lazy { intent.getStringExtra("type") }
    private val showAnswerFlag by lazy { intent.getBooleanExtra("showAnswerFlag",false) }
    internal val data by lazy { intent.getSerializableExtra("data") as FormativeEvaluate }
    /**
     * Filled once, after the paper has loaded. Each question's answer field is written by the
     * views as the user edits, and commit() sends this list as it stands.
     */
    internal val questions = ArrayList<FormativeEvalQuestion>()
    private val questionsAnswer =ArrayList<FormativeEvalQuestion>()//答案数据
    internal var volumeId =""//试卷id
    internal var volumeName =""//试卷名

    override fun setContentView(): Int {
        return R.layout.acitivity_one_page_exam
    }

    override fun initClick() {
        // Checks questions in order and stops at the first one left unanswered, so only one toast
        // is ever shown.
        tv_action.setOnClickListener {
            var ok =true
            loop@ for (question in questions) {
             when(question?.styleCode){
                 "vetextarea","veinput"->{//简答
                     if (question.answer.isNullOrEmpty()){
                         myToast("请填写内容")
                         ok =false
                         break@loop
                     }
                 }
                 "vescore"->{//打分
                     // A score question only toasts here and does not clear ok, so it never blocks
                     // commit. initPaper() also seeds answer with the maximum score, so it is
                     // rarely empty anyway.
                     if (question.answer.isNullOrEmpty()){
                         myToast("请打分")
                     }
                 }
                 "veradio","vecheckbox"->{//单选，多选
                     // Counts checked options, with a null options list counting as zero. checked
                     // is only set by the select dialog callback, so an answer loaded from
                     // elsewhere still reads as unanswered here.
                     val count = question!!.options?.count {
                         it.checked
                     }?: 0
                     if (count==0){
                        myToast("请选择一项")
                         ok =false
                         break@loop
                     }
                 }
             }
            }
            if(ok){
                commit()
            }
        }
    }

    override fun initView() {
        setTitle("试卷")
        if (HuachuangApp.isStudent){//学生
            ll_student_name.gone()
            ll_serialNo.gone()
            ll_start_year.gone()
            ll_source.gone()
            ll_major.gone()
            ll_section.gone()
        }else{
            tv_name.text =data.studentName
            tv_serialNo.text =data.serialNo
            tv_start_year.text ="${data.startYear}"
            tv_source.text =data.sourceName
            tv_major.text =data.majorName
            tv_section.text =data.sectionName
        }
        // Loading is chained. getAnswerData() builds the answer block, then calls fetchData(), and
        // that builds the paper. This keeps the answers above the paper in ll_question.
        getAnswerData()
    }

    /**
     * Called from fetchData() once the question list is filled. Each call appends a divider and
     * one row per question.
     */
    fun initPaper() {
        val divider = layoutInflater.inflate(R.layout.item_divider, null)
        if (HuachuangApp.isStudent){//学生
            divider.tv_title.text = "学生评价"
        }else{
            divider.tv_title.text = "教师评价"
        }
        ll_question.addView(divider)
        questions.forEachIndexed{ index,it ->
            val i = index+1
            val view = layoutInflater.inflate(R.layout.item_one_page_simple_exam, null)
            // Numbering starts at 1, for example the first question titled "A" shows as "1:A".
            view.tv_title.text = "$i:${it.name}"
            when(it.styleCode){
                "vetextarea"->{//简答
                    view.tv_title.gone()
                    view.tv_title_1.visible()
                    view.tv_title_1.text = "$i:${it.name}"
                    view.et_content.gone()
                    view.et_remark.visible()
                    view.et_remark.addTextChangedListener(object :SimpleTextWatcher(){
                        override fun afterTextChang(s: Editable?) {
                            it.answer =s.toString()
                        }
                    })
                }
                "veinput"->{//控件
                    view.et_content.visible()
                    view.et_content.addTextChangedListener(object :SimpleTextWatcher(){
                        override fun afterTextChang(s: Editable?) {
                            it.answer =s.toString()
                        }
                    })
                }
                "veradio"->{//单选
                    view.et_content.gone()
                    view.tv_choose.visible()
                    view.tv_choose.setOnClickListener { _ ->
                        val dialog  = SelectDialog()
                        var selectPosition = 0
                        val types = ArrayList<CommonType>()
                        // Preselects the option whose id equals the current answer. If none match,
                        // the index stays 0.
                        it.options.forEachIndexed { i,option->
                            val type =CommonType()
                            type.id = option.id
                            type.name = option.optionText
                            type.code = option.optionText
                            if (it.answer==option.id){
                                selectPosition = i
                            }
                            types.add(type)
                        }
                        dialog.arguments = bundleOf("data" to types,"selectIndex" to selectPosition)
                        dialog.callback = object :SelectDialog.OnClickCallback{
                            override fun onOk(name: String,code:String, id: String,position:Int) {
                                // The answer holds the chosen option id, not its text. Only the
                                // chosen option stays checked, so a change of choice sends one.
                                it.answer = id
                                view.tv_choose.text =name
                                it.options.forEach { option -> option.checked = false }
                                it.options[position].checked =true
                                dialog.dismiss()
                            }

                        }
                        // The tag includes the current answer, so two quick taps on one row can
                        // open two dialogs.
                        dialog.show(supportFragmentManager,"single"+it.answer)
                    }
                }
                "vescore"->{//打分
                    view.et_content.gone()
                    view.tv_choose.visible()
                    view.seekBar.visible()
                    // Only options[0] is read. Its optionValue is both the top of the range and
                    // the starting value. For example, optionValue 10 gives a 0..10 bar that
                    // starts at 10, and the answer is "10". options must not be empty, or this
                    // throws.
                    view.tv_choose.text = "${it.options[0].optionValue}"
                    view.seekBar.max = it.options[0].optionValue
                    view.seekBar.apply {
                        progress =  it.options[0].optionValue
                        it.answer =((it.options[0].optionValue).toString())
                        it.options[0].score = it.options[0].optionValue.toFloat()
                    }
                    view.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                        // This also fires on programmatic changes, and it keeps answer (a string)
                        // and options[0].score (a float) in step with the bar.
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            view.tv_choose.text ="$progress"
                            it.answer =("${progress}")
                            it.options[0].score =  (progress).toFloat()
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                        }
                    })
                }
                "vecheckbox"->{//多选
                    view.et_content.gone()
                    view.tv_choose.visible()
                    // The code is the same as the single-choice branch. Each pick replaces answer
                    // with one id, so only the last pick is kept, though earlier picks stay
                    // checked.
                    view.tv_choose.setOnClickListener { _ ->
                        val dialog  = SelectDialog()
                        var selectPosition = 0
                        val types = ArrayList<CommonType>()
                        it.options.forEachIndexed { i,option->
                            val type =CommonType()
                            type.id = option.id
                            type.name = option.optionText
                            type.code = option.optionText
                            if (it.answer==option.id){
                                selectPosition = i
                            }
                            types.add(type)
                        }
                        dialog.arguments = bundleOf("data" to types,"selectIndex" to selectPosition)
                        dialog.callback = object :SelectDialog.OnClickCallback{
                            override fun onOk(name: String,code:String, id: String,position:Int) {
                                it.answer = id
                                view.tv_choose.text =name
                                it.options[position].checked =true
                                dialog.dismiss()
                            }

                        }
                        dialog.show(supportFragmentManager,"single"+it.answer)
                    }
                }
            }
            ll_question.addView(view)
        }
    }

    /**
     * Builds the read-only answer block, then calls fetchData() so the paper is placed below it.
     */
    fun initPaperAnswer(title:String) {
        val divider = layoutInflater.inflate(R.layout.item_divider, null)
        divider.tv_title.text = title
        ll_question.addView(divider)
        questionsAnswer.forEachIndexed{ index,it ->
            val i = index+1
            val view = layoutInflater.inflate(R.layout.item_one_page_simple_exam, null)
            view.tv_title.text = "$i:${it.indexName}"
            // The answer entries use style, indexName and answerText rather than styleCode, name
            // and answer, which are the fields the paper uses.
            when(it.style){
                "vetextarea"->{//简答
                    view.tv_title.gone()
                    view.tv_title_1.visible()
                    view.tv_title_1.text = "$i:${it.indexName}"
                    view.et_content.gone()
                    view.et_remark.visible()
                    view.et_remark.apply {
                        isEnabled =false
                        setText(Editable.Factory.getInstance().newEditable(it.answerText))
                    }
                }
                "veinput"->{//控件
                    view.et_content.visible()
                    view.et_content.apply {
                        isEnabled =false
                        setText(Editable.Factory.getInstance().newEditable(it.answerText))
                    }

                }
                "veradio","vescore","vecheckbox"->{//单选，打分，多选
                    view.et_content.gone()
                    view.tv_choose.visible()
                    // Removes the dropdown arrow, since these answers cannot be changed.
                    view.tv_choose.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                    view.tv_choose.text = it.answerText
                }
            }
            ll_question.addView(view)
        }
        fetchData()
    }

    private fun commit(){
        val dialog = TipDialog()
        dialog.arguments = bundleOf("msg" to "是否确认提交？")
        dialog.callback = object :TipDialog.OnClickCallback {
            override fun onCancel() {

            }

            override fun onOk() {
                val mini = HttpManager.commitMiniOrDOPS(data.sectionId,
                    if (!HuachuangApp.isStudent) data.id else data.transferId,
                    type,if (HuachuangApp.isStudent) data.id else null,
                    data.staffId, volumeId,volumeName,
                    questions)
                defaultScheduler(mini).subscribe(object :ResultDataSubscriber<JsonNull>(this@OnePageExamSimpleActivity){
                    override fun isShowToast()=true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // Login expiry is spotted by matching the server's message text. The
                        // stored userId is cleared, a new MainActivity is opened under
                        // LoginActivity, and the old main activity is finished.
                        if (msg=="未登录或登录失效"){
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                    // On success it sets RESULT_OK so the caller can reload, and then closes this
                    // screen.
                    override fun onSuccess(msg: String, data: JsonNull?) {
                        myToast("提交成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                        dismissDialog()
                    }

                    // The list form of success is not expected here. It only hides the progress
                    // dialog.
                    override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                        dismissDialog()
                    }

                })
            }

        }
        dialog.show(supportFragmentManager,"commit")
    }

    private fun fetchData() {
        // The dialog is not cancelable. Every onError and onSuccess path dismisses it.
        showDialog("获取试卷...",false)
        val formativeQuestionsByCode = HttpManager.getFormativeQuestionsByCode(formativeEvalCode)
        defaultScheduler(formativeQuestionsByCode)
            .subscribe(object :ResultDataSubscriber<FormativeEvalTechVolume>(this){
            override fun isShowToast()=true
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

            override fun onSuccess(msg: String, data: FormativeEvalTechVolume?) {
                // A null payload builds no paper and leaves the page empty apart from the header.
                data?.let {
                    setTitle(it.volumeName)
                    volumeName =it.volumeName
                    volumeId =it.volumeId
                    questions.addAll(it.data)
                    initPaper()
                }
                dismissDialog()
            }

            override fun onSuccess(code: Int, list: ArrayList<FormativeEvalTechVolume>) {
                dismissDialog()
            }

        })
    }

    //获取答案
    private fun getAnswerData(){
        // Only students load answers. The inner isStudent() check is therefore always true, so
        // teacherEvalId is always the id sent.
        if (HuachuangApp.isStudent){
            val answerDetail = HttpManager.getFormativeAnswerDetail(
                if(HuachuangApp.isStudent) data.teacherEvalId else data.studentEvalId,
                data.staffId) //学生传老师Id
            defaultScheduler(answerDetail).subscribe(object :ResultDataSubscriber<FormativeEvalQuestion>(this){
                override fun isShowToast()=true
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    if (msg=="未登录或登录失效"){
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }else{
                        fetchData()
                    }
                }

                override fun onSuccess(code: Int, list: ArrayList<FormativeEvalQuestion>) {
                    // If the list is empty, initPaperAnswer() is skipped and fetchData() is called
                    // directly, so the paper still loads. The same happens when onError fires
                    // (other than login expiry) or the single-object success is returned.
                    dismissDialog()
                    if (list.isNotEmpty()){
                        questionsAnswer.addAll(list)
                        initPaperAnswer(if(HuachuangApp.isStudent) "老师评价" else "学生评价")
                    }else{
                        fetchData()
                    }
                }

                override fun onSuccess(msg: String, data: FormativeEvalQuestion?) {
                    dismissDialog()
                    fetchData()
                }

            })
        }else{
            fetchData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
