/*
 * Shows a read-only record of one formative evaluation passed in the "data" intent extra. For
 * non-student users it fills in the student's profile rows, and for students it hides them.
 * initView sets up the header and then starts getData, which fetches the teacher's answers and,
 * only after those arrive, the student's answers, using the teacher and student id pairs from the
 * same record. Each non-empty answer list goes to initPaperAnswer, which appends a titled section
 * of disabled answer rows to the ll_question container, so the teacher section always sits above
 * the student section. A matching session-expired error message clears the stored userId and sends
 * the user to the login screen.
 */
package com.obdera.assistant.ui.mine

import android.content.Intent
import android.text.Editable
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.FormativeEvalQuestion
import com.obdera.assistant.network.entity.FormativeEvaluate
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import org.jetbrains.anko.startActivity

class OnePageExamSimpleDetailActivity : TransparentStatusBarActivity() {
    private val formativeEvalCode: String by lazy { intent.getStringExtra("formativeEvalCode") }
    private val type: String by lazy { intent.getStringExtra("type") }
    /**
     * Read on first use in initView; the extra must be present and be a FormativeEvaluate,
     * otherwise the cast throws at that point.
     */
    private val data: FormativeEvaluate by lazy { intent.getSerializableExtra("data") as FormativeEvaluate }
    private val questions = ArrayList<FormativeEvalQuestion>()
    private val questionsAnswer = ArrayList<FormativeEvalQuestion>()
    private var volumeId = ""
    private var volumeName = ""


    override fun initClick() {
        findViewById<TextView>(R.id.tv_action).setOnClickListener {

        }
    }

    override fun initView() {
        setTitle("详情")
        // Students see only the answer sections; other users also get the student's name, serial
        // number, start year, source, major and section copied from the record.
        if (!HuachuangApp.isStudent) {
            findViewById<TextView>(R.id.tv_name).text = data.studentName
            findViewById<TextView>(R.id.tv_serialNo).text = data.serialNo
            findViewById<TextView>(R.id.tv_start_year).text = data.startYear.toString()
            findViewById<TextView>(R.id.tv_source).text = data.sourceName
            findViewById<TextView>(R.id.tv_major).text = data.majorName
            findViewById<TextView>(R.id.tv_section).text = data.sectionName
        } else {
            findViewById<LinearLayout>(R.id.ll_student_name).gone()
            findViewById<LinearLayout>(R.id.ll_serialNo).gone()
            findViewById<LinearLayout>(R.id.ll_start_year).gone()
            findViewById<LinearLayout>(R.id.ll_source).gone()
            findViewById<LinearLayout>(R.id.ll_major).gone()
            findViewById<LinearLayout>(R.id.ll_section).gone()
        }
        findViewById<TextView>(R.id.tv_action).gone()
        getData()
    }

    private fun getData() {
        showDialog("获取试卷...", false)
        // The teacher answers are requested first with teacherEvalId and teacherStaffId; the
        // student request is started from inside this subscriber's list callback, so if this call
        // fails the student answers are never fetched.
        HttpManager.getFormativeAnswerDetail(data.teacherEvalId, data.teacherStaffId)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<FormativeEvalQuestion>(this) {
                override fun isShowToast() = true


                // The single-object callback only closes the progress dialog; answers are rendered
                // from the list overload below.
                override fun onSuccess(msg: String?, data: FormativeEvalQuestion?) {
                    dismissDialog()
                }

                override fun onSuccess(code: Int, list: ArrayList<FormativeEvalQuestion>) {
                    // An empty list adds nothing, not even the section header, but the student
                    // request still goes ahead.
                    if(list.isNotEmpty()){
                        initPaperAnswer("老师评价",list)
                    }
                    // Here data resolves to the activity's FormativeEvaluate, because the overload
                    // that takes a data parameter is a separate method.
                    HttpManager.getFormativeAnswerDetail(data.studentEvalId, data.studentStaffId)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<FormativeEvalQuestion>(this@OnePageExamSimpleDetailActivity) {
                            override fun isShowToast() = true


                            override fun onSuccess(msg: String?, data: FormativeEvalQuestion?) {
                                dismissDialog()
                            }

                            override fun onSuccess(code: Int, list: ArrayList<FormativeEvalQuestion>) {
                                if(list.isNotEmpty()){
                                    initPaperAnswer("学生评价",list)
                                }
                                dismissDialog()
                            }
                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                // Only this exact server message counts as an expired session: the
                                // saved userId is removed, MainActivity and then LoginActivity are
                                // started so login opens on top, and whatever instance
                                // HuachuangApp.mainActivity holds is finished.
                                if (msg == "未登录或登录失效") {
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    (HuachuangApp.mainActivity)?.finish()
                                }
                            }
                        })
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // Same session-expired handling as the student request, applied when the
                    // teacher request fails.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()

                        (HuachuangApp.mainActivity)?.finish()
                    }
                }
            })
    }

    /**
     * Appends rather than replaces, so calling it twice stacks two sections in call order; the
     * header comes from item_divider with its title set, followed by one inflated row per
     * question.
     */
    fun initPaperAnswer(title:String,list:List<FormativeEvalQuestion>) {
        val headerView = layoutInflater.inflate(R.layout.item_divider, null)
        headerView.findViewById<TextView>(R.id.tv_title).text = title
        findViewById<LinearLayout>(R.id.ll_question).addView(headerView)
        list.forEachIndexed { index, formativeEvalQuestion ->
            val i = index + 1
            val item =
                layoutInflater.inflate(R.layout.item_one_page_simple_exam, null)
            item.findViewById<TextView>(R.id.tv_title).text =
                "$i:${formativeEvalQuestion.indexName}"

            // The style string picks which answer widget is shown; a style matching none of these
            // branches leaves only the numbered title with the layout's default visibility.
            when (formativeEvalQuestion.style) {
                ("vetextarea") -> {
                    //文本
                    item.findViewById<TextView>(R.id.tv_title).gone()
                    // Text-area answers use a second title view and the multi-line et_remark
                    // field, disabled so the answer cannot be edited.
                    item.findViewById<TextView>(R.id.tv_title_1).visible()
                    item.findViewById<TextView>(R.id.tv_title_1).text =
                        "$i:${formativeEvalQuestion.indexName}"
                    item.findViewById<EditText>(R.id.et_content).gone()
                    item.findViewById<EditText>(R.id.et_remark).visible()
                    item.findViewById<EditText>(R.id.et_remark).isEnabled = false
                    item.findViewById<EditText>(R.id.et_remark).text =
                        Editable.Factory.getInstance()
                            .newEditable(formativeEvalQuestion.answerText)
                }
                ("veinput") -> {
                    // Short input answers reuse et_content, disabled and filled with answerText.
                    item.findViewById<EditText>(R.id.et_content).visible()
                    item.findViewById<EditText>(R.id.et_content).isEnabled = false
                    item.findViewById<EditText>(R.id.et_content).text =
                        Editable.Factory.getInstance()
                            .newEditable(formativeEvalQuestion.answerText)
                }

                ("veradio") -> {
                    //单选
                    item.findViewById<EditText>(R.id.et_content).gone()
                    item.findViewById<TextView>(R.id.tv_choose).visible()
                    // Clearing all four compound drawables removes any icon the layout sets, so
                    // the radio, score and checkbox rows show answerText as plain text.
                    item.findViewById<TextView>(R.id.tv_choose).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    item.findViewById<TextView>(R.id.tv_choose).text = formativeEvalQuestion.answerText
                }

                ("vescore") -> {
                    //评分
                    item.findViewById<EditText>(R.id.et_content).gone()
                    item.findViewById<TextView>(R.id.tv_choose).visible()
                    item.findViewById<TextView>(R.id.tv_choose).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    item.findViewById<TextView>(R.id.tv_choose).text = formativeEvalQuestion.answerText
                }
                ("vecheckbox") -> {
                    //多选
                    item.findViewById<EditText>(R.id.et_content).gone()
                    item.findViewById<TextView>(R.id.tv_choose).visible()
                    item.findViewById<TextView>(R.id.tv_choose).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    item.findViewById<TextView>(R.id.tv_choose).text = formativeEvalQuestion.answerText

                }
            }

            findViewById<LinearLayout>(R.id.ll_question).addView(item)



        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Layout resource id handed back to the base activity.
     */
    override fun setContentView(): Int = R.layout.acitivity_one_page_exam

}
