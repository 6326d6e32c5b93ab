/*
 * Runs a timed exam screen. It loads questions from saved progress or from the server, shows one
 * question at a time and keeps each answer on its ExamItem, then submits the paper. When the
 * questions are in place, initView or getPaper calls changeQuestion and startTimer. changeQuestion
 * rebuilds the answer widgets for questions[index]. Every edit sets isDone on that item and calls
 * changeSortText, which recounts the answered questions into count. commit and onBackPressed read
 * count. Progress is saved in SPUtils under data.id and data.id + "startTime". Both keys are
 * removed after a successful submit, or when finishExam finds no questions.
 */
package com.obdera.assistant.ui.mine

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckedTextView
import android.widget.TextView

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isVideo
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.visible

import com.dueeeke.videocontroller.StandardVideoController
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.reflect.TypeToken
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChangeQuestionDialog
import com.obdera.assistant.dialog.ExamTipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Exam
import com.obdera.assistant.network.entity.ExamItem
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.uitls.AudioRecorderUtils
import com.obdera.assistant.uitls.resUrl
import com.obdera.assistant.views.RatingBar

import kotlinx.android.synthetic.main.activity_do_exam.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class DoExamActivity : TransparentStatusBarActivity() {

    /**
     * Used for both playing and stopping a question's audio. Its status listener is registered in
     * initView.
     */
    private val audioUtils by lazy { AudioRecorderUtils() }

    /**
     * The number of questions whose isDone is true. Only changeSortText rebuilds it. commit and
     * the dialogs use questions.size - count as the number left unanswered.
     */
    var count = 0

    override fun setContentView(): Int {
        return R.layout.activity_do_exam
    }


    override fun initClick() {
        // On the last question this button submits, and changeQuestion also labels it for that
        // case. On any other question it advances index by one and redraws.
        tv_next.setOnClickListener {
            if (index == questions.lastIndex) {
                commit()

            } else {
                index++
                changeQuestion()
            }
        }
        tv_sort.setOnClickListener {
            sortDialog.show(supportFragmentManager, "sort")
        }
        tv_play_voice.setOnClickListener {
            // isAudioPlaying is not set here. The listener's onStartPlay and onFinishPlay
            // callbacks set it, so the toggle follows the player's real state.
            if (isAudioPlaying) {
                audioUtils.stopPlayMusic()
            } else {

                audioUtils.startPlayMusic(this, currentQuestion?.examQuestion?.media?.resUrl())
            }
        }
    }

    private val controller by lazy { StandardVideoController(this) }
    override fun initView() {
        // The watcher is registered before any question is shown. When changeQuestion calls
        // setText, this fires for the question that has just become current, because
        // currentQuestion is assigned first. It stores the same text back and refreshes the
        // counter.
        et_answer.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val text = et_answer.text.toString()
                // A question typed into counts as answered only while its text is non-empty.
                // Clearing the field takes it out of count again.
                currentQuestion?.isDone = text.isNotEmpty()
                currentQuestion?.answerText = text
                changeSortText()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        // A non-empty saved string means onBackPressed stored progress earlier. The questions are
        // then rebuilt from that JSON, with their answers, and the timer resumes from the saved
        // startTime. Otherwise the paper is fetched.
        val content = SPUtils.instance().getString(data.id)
        if (content.isEmpty()) {
            getPaper()
        } else {
            val gson = Gson()
            // A TypeToken subclass keeps the generic ArrayList<ExamItem> type, so Gson builds
            // ExamItem objects rather than untyped maps.
            questions.addAll(gson.fromJson(content, object : TypeToken<ArrayList<ExamItem>>() {}.type))
            changeQuestion()
            changeSortText()
            startTime = SPUtils.instance().getLong(data.id + "startTime")
            startTimer()
        }

        audioUtils.setOnAudioStatusUpdateListener(object : AudioRecorderUtils.OnAudioStatusUpdateListener {
            override fun onStop(filePath: String?) {
            }

            override fun onUpdate(db: Double, l: Long) {
            }

            override fun onFinishPlay() {
                isAudioPlaying = false
                tv_play_voice.text = "点击播放"
            }

            override fun onStartPlay() {
                isAudioPlaying = true
                tv_play_voice.text = "停止播放"
            }
        })
    }

    /**
     * 获取具体卷子
     */
    private fun getPaper() {
        showDialog("获取题目...", false)
        HttpManager.getQuestion(data.volumeId, data.id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ExamItem>(this@DoExamActivity) {
                    override fun onSuccess(msg: String?, result: ExamItem?) {

                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    // The list overload carries the questions. The start time is taken from the
                    // startDate extra when one is given, otherwise from now. The deadline in
                    // startTimer is measured from that point.
                    override fun onSuccess(i: Int, list: ArrayList<ExamItem>) {
                        questions.addAll(list)
                        changeQuestion()
                        tv_sort.text = String.format("%d/%d", count, questions.size)
                        startTime = if (startDate.isNullOrEmpty()) {
                            System.currentTimeMillis()
                        } else {
                            startDate!!.parserTime()
                        }
                        startTimer()
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // The message is matched word for word. When it signals an expired login,
                        // the stored userId is dropped, MainActivity and then LoginActivity are
                        // started, and the old main activity is finished. finishExam repeats this
                        // handling.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }


    fun playVideo(url: String, title: String) {
        iv_img.gone()
        // The previous source is released before the new URL is set. The controller title is set
        // before the controller is attached to the player.
        player.release()
        player.setUrl(url)
        controller.setTitle(title)
        player.setVideoController(controller)
        player.start()
    }

    private val startDate by lazy { intent.getStringExtra("startDate") }

    /**
     * The dialog is built once, on the first tap, and gets the questions list in its arguments at
     * that moment. onChange jumps to the chosen position, and onOk submits the same way tv_next
     * does on the last question.
     */
    private val sortDialog by lazy {
        ChangeQuestionDialog().apply {
            arguments = bundleOf(
                    "data" to questions
            )
            setCallback(object : ChangeQuestionDialog.Callback {
                override fun onChange(position: Int) {
                    index = position
                    changeQuestion()
                }

                override fun onOk() {
                    commit()
                }
            })
        }
    }

    internal var isAudioPlaying = false
    internal var index = 0
    internal var currentQuestion: ExamItem? = null
    /**
     * Epoch milliseconds when the exam began. The deadline and the saved progress are both based
     * on this value.
     */
    internal var startTime: Long = 0
    private var countDownTimer: CountDownTimer? = null
    /**
     * The exam length in minutes, taken from the intent. It is 0 when the extra is missing.
     */
    private val time: Int by lazy { intent.getIntExtra("time", 0) }
    /**
     * The identifier sent to the completed and commitExam calls. The storage key and the paper
     * request use data.id instead.
     */
    internal val id: String by lazy { intent.getStringExtra("id") }
    internal val data: Exam by lazy { intent.getSerializableExtra("data") as Exam }
    internal val questions = ArrayList<ExamItem>()
    internal fun startTimer() {
        // Remaining time is startTime + minutes × 60000 − now. For example, a 90-minute exam
        // started 10 minutes ago gives 5,400,000 − 600,000 = 4,800,000 ms. If that value is zero
        // or less, only a toast is shown and no timer runs.
        var countTime = startTime + time.toLong() * 60 * 1000 - System.currentTimeMillis()
        if (countTime <= 0) {
            myToast("考试时间已到,请抓紧时间!")
        } else {
            countDownTimer = object : CountDownTimer(countTime, 1000) {
                override fun onFinish() {
                    myToast("考试时间已到,请抓紧时间!")
                }

                override fun onTick(millisUntilFinished: Long) {
                    // The countdown is written into the activity title as a three-character prefix
                    // plus MM:SS. For 4,800,000 ms: 4800 s → 4800/60 = 80 minutes and 4800%60 = 0
                    // seconds, giving 80:00. commit later cuts the prefix off this text.
                    title = String.format("倒计时%02d:%02d", millisUntilFinished / 1000 / 60, millisUntilFinished / 1000 % 60)
                }

            }.start()
        }
    }

    internal fun changeQuestion() {
        // With no questions, only a toast is shown. This guard keeps questions[index] from being
        // read on an empty list.
        if (questions.size == 0) {
            myToast("暂无可填写内容")
            return
        }
        currentQuestion = questions[index]
        tv_next.text = if (index == questions.lastIndex) {
            "交卷"
        } else {
            "下一题"
        }
        // All widgets from the previous question are cleared or hidden, and any playing video or
        // audio is stopped. Each question type below then turns on only what it needs.
        ll_option.removeAllViews()
        et_answer.gone()
        tv_play_voice.gone()
        iv_img.gone()
        player.gone()
        player.release()
        audioUtils.stopPlayMusic()
        // The title is number.(type)parent-name question-name, using index + 1. For example, index
        // 2 gives a title that starts with "3.". A missing parent adds nothing.
        tv_title.text = String.format("%d.(%s)%s%s", index + 1, currentQuestion?.examQuestion?.typeName, currentQuestion?.parent?.name
                ?: "", currentQuestion?.examQuestion?.name)
        val pic = currentQuestion?.examQuestion?.pic
        if (!pic.isNullOrEmpty()) {
            iv_img.visible()
            iv_img.setImageURI(pic)
        }
        val media = currentQuestion?.examQuestion?.media
        if (!media.isNullOrEmpty()) {
            // Video media plays inline through playVideo. Any other media only reveals the
            // play-voice button, which streams it on tap.
            if (isVideo(media!!)) {
                player.visible()
                playVideo(media, currentQuestion?.examQuestion?.name!!)
            } else {
                tv_play_voice.visible()
            }
        }
        when (currentQuestion?.examQuestion?.typeCode) {
            "fillblank", "textarea", "shortblank" -> {
                et_answer.visible()
                // Restores the saved text and puts the cursor at its end. For example, "abc" puts
                // the selection at 3.
                et_answer.setText(currentQuestion?.answerText ?: "")
                et_answer.setSelection(currentQuestion?.answerText?.length ?: 0)
            }
            "radio", "checkbox" -> {
                currentQuestion?.examOptions?.forEach {
                    val questionView = CheckedTextView(this).apply {
                        text = it.optionName
                        textSize = 12f
                        textColorResource = R.color.colorDark
                        setPadding(0, dip(10), 0, dip(10))
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_radio, 0, 0, 0)
                        compoundDrawablePadding = 10
                        // The checked state comes from the option model. Revisiting a question
                        // therefore shows its earlier choices.
                        isChecked = it.checked

                        setOnClickListener { _ ->
                            if (currentQuestion?.examQuestion?.typeCode == "radio") {
                                for (i in 0 until ll_option.childCount) {
                                    val childAt = ll_option.getChildAt(i)
                                    (childAt as CheckedTextView).isChecked = false
                                    currentQuestion?.examOptions?.get(i)?.checked = false
                                }
                                this.isChecked = true
                                it.checked = true
                                currentQuestion?.isDone = true
                                changeSortText()
                            } else {
                                this.isChecked = !this.isChecked
                                it.checked = !it.checked
                                // For a checkbox question, the tapped row and its option flip
                                // together. The question counts as answered while at least one
                                // option is checked, so unticking the last one clears isDone.
                                currentQuestion?.isDone = if (currentQuestion?.examOptions?.filter { it.checked }.isNullOrEmpty()) {
                                    false
                                } else {
                                    true
                                }
                                changeSortText()
                            }

                        }
                    }
                    ll_option.addView(questionView)
                }
            }
            "score" -> {
                currentQuestion?.examOptions?.forEach {
                    val evaluateView = layoutInflater.inflate(R.layout.item_evaluate_score, null)
                    evaluateView.findViewById<TextView>(R.id.tv_name).text = String.format("%s(满分%d)", it.optionName, it.optionValue)
                    // Each rating row starts from the option's stored score. Changing the rating
                    // writes the new value back to that option.
                    evaluateView.findViewById<RatingBar>(R.id.rating_score).setStar(it.score)
                    evaluateView.findViewById<RatingBar>(R.id.rating_score).setOnRatingChangeListener { ratingCount ->
                        it.score = ratingCount
                        // Elvis binds tighter than ==, so the counts are compared. The question is
                        // done only when every option has a non-zero score. For example, 2 scored
                        // out of 3 gives 2 ≠ 3, so it is not done.
                        currentQuestion?.isDone = currentQuestion?.examOptions?.filter { it.score != 0f }?.size
                                ?: 0 == (currentQuestion?.examOptions?.size ?: 0)
                        changeSortText()

                    }
                    ll_option.addView(evaluateView)
                }
            }
        }
    }

    /**
     * 修改排序
     */
    internal fun changeSortText() {
        // The tally is rebuilt from scratch on every call, so a question that goes from answered
        // to unanswered is subtracted correctly.
        count = 0
        questions.forEach {
            if (it.isDone) {
                count++
            }
        }
        tv_sort.text = String.format("%d/%d", count, questions.size)
    }

    /**
     * 交卷
     */
    internal fun commit() {
        // If any question is unanswered, dialog type 1 shows how many remain. In that dialog,
        // onCancel is the callback that submits and onOk leaves the exam open. When everything is
        // answered, dialog type 2 shows the time left and submits on onOk.
        if (count < questions.size) {
            val dialog = ExamTipDialog()
            dialog.arguments = bundleOf(
                    "type" to 1,
                    "count" to questions.size - count
            )
            dialog.setCallback(object : ExamTipDialog.OnClickCallback {
                override fun onCancel() {
                    finishExam()
                }

                override fun onOk() {
                }
            })
            dialog.show(supportFragmentManager, "commit")
        } else {
            val dialog = ExamTipDialog()
            // This drops the three-character countdown prefix that onTick writes into the title,
            // leaving only MM:SS for the dialog.
            val substring = titleBar.titleView.text.toString().substring(3)
            dialog.arguments = bundleOf(
                    "type" to 2,
                    "time" to substring
            )
            dialog.setCallback(object : ExamTipDialog.OnClickCallback {
                override fun onOk() {
                    finishExam()
                }

                override fun onCancel() {
                }
            })
            dialog.show(supportFragmentManager, "commit")
        }
    }

    private fun finishExam(back: Boolean = true) {
        // Submission runs in two steps. First, completed reports the answered and total counts.
        // Only if that succeeds is the full question list sent through commitExam. The back flag
        // decides whether the screen closes after a successful commit.
        HttpManager.completed(count, questions.size, data.startDate!!, id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonNull>(this@DoExamActivity) {
                    override fun isShowToast(): Boolean {
                        return true
                    }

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

                    override fun onSuccess(msg: String?, result: JsonNull?) {
                        // With no questions, nothing is sent to commitExam. The saved progress is
                        // still deleted and a toast is shown.
                        if (questions.size == 0) {
                            myToast("当前已答数量为零")
                            SPUtils.instance().remove(data.id).remove(data.id + "startTime").apply()
                        } else {
                            HttpManager.commitExam(id, data.volumeId, data.volumeName, questions)
                                    .defaultScheduler()
                                    .subscribe(object : ResultDataSubscriber<Int>(this@DoExamActivity) {
                                        override fun onSuccess(msg: String?, result: Int?) {
                                            myToast("交卷成功")
                                            // Saved progress is removed only after the paper is
                                            // accepted. If a commit fails, the data in storage is
                                            // kept for a later attempt.
                                            SPUtils.instance().remove(data.id).remove(data.id + "startTime").apply()
                                            if (back) finish()
                                            dismissDialog()
                                        }

                                        override fun isShowToast(): Boolean {
                                            return true
                                        }

                                        override fun onSuccess(i: Int, list: ArrayList<Int>) {
                                            dismissDialog()
                                        }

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
                        dismissDialog()
                    }

                    override fun onSuccess(i: Int, list: ArrayList<JsonNull>) {
                        dismissDialog()
                    }


                })

    }

    override fun onPause() {
        super.onPause()
        audioUtils.stopPlayMusic()
        // Audio is stopped rather than paused, and the video is paused. onResume only resumes the
        // video.
        player.pause()
    }

    override fun onResume() {
        super.onResume()
        player.resume()
    }

    override fun onBackPressed() {
        // The exit dialog appears only when the player does not handle back itself. Confirming
        // serializes every question, including its answers and checked or scored options, together
        // with startTime, so initView can restore them later.
        if (!player.onBackPressed()) {
            val dialog = ExamTipDialog()
            dialog.arguments = bundleOf(
                    "type" to 0,
                    "count" to questions.size - count
            )
            dialog.setCallback(object : ExamTipDialog.OnClickCallback {
                override fun onOk() {
                    //保存答题进度
                    val gson = Gson()
                    val objectToJson = gson.toJson(questions)
                    SPUtils.instance().put(data.id, objectToJson.toString())
                            .put(data.id + "startTime", startTime)
                            .apply()

                    finish()
                }

                override fun onCancel() {
                }
            })
            dialog.show(supportFragmentManager, "commit")
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is cancelled so its callbacks stop writing to the title after this screen
        // is destroyed.
        countDownTimer?.cancel()
        player.release()
    }


}
