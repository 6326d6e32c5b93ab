/*
 * Shows one approval record handed over in the intent and lets an approver agree to it or refuse
 * it. initView reads the "type" extra, casts the "data" extra to the matching entity, and fills
 * processId, projectId, taskId and the endpoint path in url. It also collects label/value rows,
 * decides whether the reason box and action bar are visible, and then, if a processId exists,
 * calls getData to load the approval timeline. Both action buttons go through a TipDialog
 * confirmation into review. review posts the fields initView stored, so it relies on initView
 * having run first. On success review returns RESULT_OK and closes; on the logged-out error
 * message it clears the stored userId and opens the login screen.
 */
package com.obdera.assistant.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isImage
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.AttendanceData
import com.obdera.assistant.network.entity.Leave
import com.obdera.assistant.network.entity.OutInRoom
import com.obdera.assistant.network.entity.Progress
import com.obdera.assistant.network.entity.Review
import com.obdera.assistant.network.entity.ReviewContent
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.network.entity.TeacherTrain
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.uitls.resUrl
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.Serializable
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class ReviewActivity : TransparentStatusBarActivity() {

    /**
     * Values matched against the "type" extra. TRAIN_CHECK is 5 and TRAIN_DETAIL is 6, which is
     * not declaration order. Several branches in initView compare against the literals 2, 4, 5 and
     * 8, which are the values of the CHECK constants here.
     */
    companion object {
        const val TYPE_TURN = 0                 //轮转审批
        const val TYPE_LEAVE_DETAIL = 1         //请假
        const val TYPE_LEAVE_CHECK = 2          //请假审核
        const val TYPE_OUT_DETAIL = 3           //出科
        const val TYPE_OUT_CHECK = 4            //出科审核
        const val TYPE_TRAIN_DETAIL = 6         //培训
        const val TYPE_TRAIN_CHECK = 5          //培训审核
        const val TYPE_TEACHER_CHECK = 7        //老师认证
        const val TYPE_TEACHER_ATTENDANCE_EXAMINE = 8      //值班打卡审核
    }

    /**
     * Read once from the intent. Each branch of initView casts it with `as` to a non-null entity
     * type, so a missing extra or an object of the wrong class for the given type throws at that
     * cast.
     */
    private val extraData: Serializable? by lazy {
        intent.getSerializableExtra("data")
    }

    /**
     * Null or empty hides the progress section and skips getData. review sends an empty string in
     * its place.
     */
    private var processId: String? = null
    private var projectId: String = ""
    /**
     * Set per branch from the record's taskId and passed through to the approval request.
     */
    private var taskId: String = ""//节点ID

    /**
     * Approval endpoint path chosen in initView and passed as the last argument of
     * HttpManager.leaveCheck. Several branches declare a local val, or a lambda parameter, also
     * named url for attachment addresses. Those shadow this field and leave it unchanged.
     */
    private var url = ""
    /**
     * Filled by the branches of initView in display order, then turned into rows once the `when`
     * is done.
     */
    private val content = ArrayList<ReviewContent>()
    /**
     * A missing extra gives 0, which is TYPE_TURN.
     */
    private val extraType: Int by lazy {
        intent.getIntExtra("type", 0)
    }

    override fun setContentView(): Int {
        return R.layout.activity_review
    }

    override fun initClick() {
        // Agreeing needs no reason text. review falls back to a default reason when the box is
        // empty.
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            val dialog = TipDialog()
            dialog.arguments = bundleOf(
                    "msg" to "确定同意该审批吗？"
            )
            dialog.callback = object : TipDialog.OnClickCallback {
                override fun onOk() {
                    review()
                }

                override fun onCancel() {
                }
            }
            dialog.show(supportFragmentManager, "agree")
        }
        findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            val reason = findViewById<EditText>(R.id.et_reason)
            // A refusal is blocked before the dialog appears unless some reason text has been
            // typed.
            if (reason.text.toString().isEmpty()) {
                myToast("请填写拒绝原因")
                return@setOnClickListener
            }
            val dialog = TipDialog()
            dialog.arguments = bundleOf(
                    "msg" to "确定拒绝该审批吗？"
            )
            dialog.callback = object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // Status 0 marks a refusal; agree relies on the default of 1.
                    review(0)
                }

                override fun onCancel() {
                }
            }
            dialog.show(supportFragmentManager, "refuse")
        }
    }

    /**
     * Sends the decision with the fields stored by initView. status 1 means agree and 0 means
     * refuse. The progress dialog opened here is closed in each of the three callbacks below.
     */
    fun review(status: Int = 1) {
        showDialog()
        val reason = findViewById<EditText>(R.id.et_reason)
        var content = reason.text.toString()
        // The empty case can only reach this point from the agree path, because refuse already
        // requires text.
        if (content.isEmpty()) content = "同意"
        // A null processId is sent as an empty string rather than aborting the request.
        val request = HttpManager.leaveCheck(content, processId ?: "", projectId, status, taskId, url)
        request.defaultScheduler().subscribe(object : ResultDataSubscriber<JsonNull>(this@ReviewActivity) {

            // The list-shaped success only closes the dialog and keeps the screen open.
            override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                dismissDialog()
            }

            override fun onSuccess(msg: String?, data: JsonNull?) {
                myToast("审批成功！")
                // RESULT_OK lets the screen that started this one know that a decision was
                // recorded before this activity finishes.
                setResult(Activity.RESULT_OK)
                finish()
                dismissDialog()
            }

            override fun isShowToast() = true
            // super.onError runs first, so the subscriber's normal error handling still happens.
            // Only the exact logged-out message triggers the re-login path.
            override fun onError(errorCode: Int, errorMsg: String) {
                super.onError(errorCode, errorMsg)
                dismissDialog()
                if (errorMsg == "未登录或登录失效") {
                    // Removing userId from SPUtils and applying it clears the stored login.
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    // MainActivity is started before LoginActivity, so the login screen ends up on
                    // top. The instance held in HuachuangApp.mainActivity is then finished if it
                    // is set.
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
    }

    /**
     * Each branch stores the request fields and rows, and its last expression becomes the screen
     * title. An unknown type yields an empty title and no rows, and leaves processId null, so the
     * progress section is hidden.
     */
    override fun initView() {


        val title = when (extraType) {
            TYPE_TURN -> {
                val review = extraData as Review
                processId = review.processInstanceId
                projectId = review.id
                taskId = review.taskId
                url = "transferadjust/approvalProcess"
                findViewById<TextView>(R.id.tv_state).text = review.statusStr
                findViewById<TextView>(R.id.tv_state).textColorResource = review.statusColor
                // Students see their own records, so the applicant row is added only for other
                // users.
                if (!HuachuangApp.isStudent) {
                    content.add(ReviewContent("申请人", review.studentName))
                }
                // Missing section names show as blank text instead of "null".
                val from = review.fromSectionName ?: ""
                // subSequence(0, 10) keeps the yyyy-MM-dd part of the timestamp; a null start or
                // end date is left blank in the joined text, and a value shorter than ten
                // characters throws.
                val fromDate = "${review.fromStartDate?.subSequence(0, 10) ?: ""}至${review.fromEndDate?.subSequence(0, 10) ?: ""}"
                val to = review.toSectionName ?: ""
                val toDate = "${review.toStartDate?.subSequence(0, 10) ?: ""}至${review.toEndDate.substring(0, 10)}"
                content.addAll(
                        arrayListOf(
                                ReviewContent("原科室", from),
                                ReviewContent("原科室时间", fromDate),
                                ReviewContent("新科室", to),
                                ReviewContent("新科室时间", toDate)
                        )
                )

                val ll = findViewById<LinearLayout>(R.id.ll_bottom)
                // The action bar appears only for non-students and only when status is 11. On the
                // next line the reason box copies the same visibility, so the input and the
                // buttons always appear or hide together.
                if (HuachuangApp.isStudent || review.status != 11) {
                    ll.visibility = View.GONE
                } else {
                    ll.visibility = View.VISIBLE
                }
                findViewById<ConstraintLayout>(R.id.cl_reason).visibility = ll.visibility
                // The title depends on the user's role only, not on the record's status.
                if (HuachuangApp.isStudent) {
                    "详情"
                } else {
                    "轮转调整审核"
                }
            }
            // Detail and check share all parsing. Only the check type can reveal the action bar,
            // as tested further down.
            TYPE_LEAVE_DETAIL, TYPE_LEAVE_CHECK -> {
                val leave = extraData as Leave
                processId = leave.processInstanceId
                projectId = leave.id
                taskId = leave.taskId
                if (!HuachuangApp.isStudent) {
                    content.add(ReviewContent("申请人", leave.studentName))
                }
                // The first 16 characters keep the yyyy-MM-dd HH:mm part of a yyyy-MM-dd HH:mm:ss
                // timestamp. The start and end dates below keep 10 characters, which is
                // yyyy-MM-dd.
                val time = leave.created?.substring(0, 16)
                val leader = leave.medicalTeamLeaderName ?: ""
                val start = leave.startDate?.substring(0, 10)
                val end = leave.endDate?.substring(0, 10)
                content.addAll(
                        arrayListOf(
                                ReviewContent("申请时间", time),
                                ReviewContent("带教老师", leader),
                                ReviewContent("去向", leave.destination),
                                ReviewContent("开始时间", start),
                                ReviewContent("结束时间", end)
                        )
                )
                // The actual leave and return rows are added only when leaveDate has text. When
                // they are added, both appear after the planned dates and before the reason.
                if (leave.leaveDate.isNotEmpty()) {
                    val leaveDate = leave.leaveDate?.substring(0,10)
                    content.add(ReviewContent("实际离开日期",leaveDate))
                    val returnDate = leave.returnDate?.substring(0,10)
                    content.add(ReviewContent("实际请假结束日期",returnDate))
                }
                val reason = leave.reason ?: ""
                content.add(ReviewContent("请假理由", reason))

                val ll = findViewById<LinearLayout>(R.id.ll_bottom)
                // 2 is TYPE_LEAVE_CHECK. A leave detail opened with type 1 never shows the
                // buttons, whatever its status.
                if (extraType != 2 || leave.status != 11) {
                    ll.visibility = View.GONE
                } else {
                    ll.visibility = View.VISIBLE
                }
                findViewById<ConstraintLayout>(R.id.cl_reason).visibility = ll.visibility
                visible(findViewById<LinearLayout>(R.id.ll_leave_day))
                // leaveDays wins unless it is exactly 0.0. For example, leaveDays 1.5 shows
                // "1.5天", while leaveDays 0.0 with days 2 shows the value of days.
                findViewById<TextView>(R.id.tv_days).text = "${if (leave.leaveDays != 0.0) leave.leaveDays else leave.days}天"
                findViewById<TextView>(R.id.tv_leave_type).text = leave.typeName
                findViewById<TextView>(R.id.tv_state).text = leave.stateStr
                findViewById<TextView>(R.id.tv_state).textColorResource = leave.stateColor
                visible(findViewById<LinearLayout>(R.id.ll_leave_type))

                // attachPath is a comma-separated list, and each entry becomes one row in ll_res.
                // The row name is the text after the last "/": "a/b/x.pdf,c/y.doc" gives "x.pdf"
                // and "y.doc". An entry without "/" gives index -1 + 1 = 0, so the whole entry is
                // used.
                if (!leave.attachPath.isNullOrEmpty()) {
                    val urls = leave.attachPath!!.split(",")
                    urls.forEach { url ->
                        val name = url.substring(url.lastIndexOf("/") + 1)
                        val view = layoutInflater.inflate(R.layout.item_res, null)
                        val tvName = view.findViewById<TextView>(R.id.tv_name)
                        tvName.text = name
                        findViewById<LinearLayout>(R.id.ll_res).addView(view)
                        view.setOnClickListener {
                            // Storage permissions are requested on every tap. If they are denied,
                            // only a toast is shown.
                            RxPermissions(this@ReviewActivity)
                                    .request(
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    )
                                    .subscribe {
                                        if (it) {
                                            // Files that are neither images nor names ending in
                                            // "pdf" are handed to another app through ACTION_VIEW
                                            // after a confirmation.
                                            if (!name.isImage() && !name.endsWith("pdf")) {
                                                val dialog = TipDialog()
                                                dialog.arguments = bundleOf(
                                                        "msg" to "是否下载该文件？"
                                                )
                                                dialog.callback = object : TipDialog.OnClickCallback {
                                                    override fun onOk() {
                                                        val intent2 = Intent()
                                                        intent2.action = "android.intent.action.VIEW"
                                                        intent2.data = Uri.parse(url.resUrl())
                                                        startActivity(intent2)
                                                    }
                                                    override fun onCancel() {
                                                    }
                                                }
                                                dialog.show(supportFragmentManager, "download")
                                            } else {
                                                // PreViewActivity receives type 2 for PDFs and type
                                                // 1 for images, plus the address resolved by resUrl.
                                                val type = if (name.endsWith("pdf")) 2 else 1
                                                startActivity<PreViewActivity>(
                                                        "url" to url.resUrl(),
                                                        "type" to type,
                                                        "title" to "附件详情"
                                                )
                                            }
                                        } else {
                                            myToast("请在应用设置中打开文件读写权限")
                                        }
                                    }
                        }
                    }
                }
                // The file section is made visible for every leave record, even when it has no
                // attachments.
                visible(findViewById<ConstraintLayout>(R.id.cl_files))


                // A null returnStatus uses the leave endpoint, and any non-null value uses the
                // return endpoint. The title below treats 0 like null, so a returnStatus of 0
                // shows the leave title but posts to the return endpoint.
                url = if (leave.returnStatus == null) {
                    "leaverecord/approvalProcess"
                } else {
                    "leavereturn/approvalProcess"
                }
                if (leave.returnStatus == null || leave.returnStatus == 0) {
                    "请假详情"
                } else {
                    "销假详情"
                }
            }
            // Checkout records fill the rows here, while the state text view may be reused for the
            // student name below.
            TYPE_OUT_DETAIL, TYPE_OUT_CHECK -> {
                val outInRoom = extraData as OutInRoom
                processId = outInRoom.processInstanceId
                projectId = outInRoom.id
                taskId = outInRoom.taskId
                url = "transfercheckout/approvalProcess"
                if (!HuachuangApp.isStudent) {
                    content.add(ReviewContent("申请人", outInRoom.staffName))
                }
                // The teacher row label comes from a string resource rather than a literal. A
                // missing teacher name shows "——".
                val h = getString(R.string.teacher)
                val applyTeacher = outInRoom.teacherName ?: "——"
                // Keeps yyyy-MM-dd HH:mm, or shows blank when applyTime is null.
                val date = outInRoom.applyTime?.substring(0,16) ?: ""
                content.addAll(
                        arrayListOf(
                                ReviewContent("出科科室", outInRoom.sectionName),
                                ReviewContent(h, applyTeacher),
                                ReviewContent("申请时间", date),
                                ReviewContent("备注", outInRoom.remark)
                        )
                )
                val ll = findViewById<LinearLayout>(R.id.ll_bottom)
                // 4 is TYPE_OUT_CHECK, so only the check variant with status 11 shows the actions.
                if (extraType != 4 || outInRoom.status != 11) {
                    ll.visibility = View.GONE
                } else {
                    ll.visibility = View.VISIBLE
                }
                findViewById<ConstraintLayout>(R.id.cl_reason).visibility = ll.visibility
                // In the check variant, tv_state holds the student's name under a "申请学生" label
                // with a student icon instead of a status. The detail variant hides that row.
                if (extraType == 4) {
                    visible(findViewById<LinearLayout>(R.id.ll_name))
                    findViewById<TextView>(R.id.tv_title_1).text = "申请学生"
                    findViewById<TextView>(R.id.tv_state).text = outInRoom.studentName
                    findViewById<TextView>(R.id.tv_title_1).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.studdent, 0, 0, 0)
                } else {
                    gone(findViewById<LinearLayout>(R.id.ll_name))
                }
                "出科详情"
            }
            // Training records take their rows from TeacherTrain. Missing code, certificate date
            // and section show "——".
            TYPE_TRAIN_DETAIL, TYPE_TRAIN_CHECK -> {
                val train = extraData as TeacherTrain
                processId = train.processInstanceId
                projectId = train.id
                taskId = train.taskId
                url = "teachertrainresult/approvalProcess"
                // The boolean qualifiedFlag is shown as a yes or no string.
                val isPass = if (train.qualifiedFlag) {
                    "是"
                } else {
                    "否"
                }

                val certificateCode = train.code ?: "——"
                val getTime = train.certificateDate?.substring(0, 10) ?: "——"
                val section = train.sectionName ?: "——"
                content.addAll(arrayListOf(
                        ReviewContent("姓名", train.staffName),
                        ReviewContent("工牌号", train.serialNo),
                        ReviewContent("培训主题", train.subject),
                        ReviewContent("科室", section),
                        ReviewContent("专业", train.majorName),
                        ReviewContent("申请时间", train.created),
                        ReviewContent("是否合格", isPass),
                        ReviewContent("证书编号", certificateCode),
                        ReviewContent("获取时间", getTime)
                ))
                findViewById<TextView>(R.id.tv_state).text = train.stateStr
                findViewById<TextView>(R.id.tv_state).textColorResource = train.stateColor

                val ll = findViewById<LinearLayout>(R.id.ll_bottom)
                // 5 is TYPE_TRAIN_CHECK. The detail type 6 always hides the actions.
                if (extraType != 5 || train.status != 11) {
                    ll.visibility = View.GONE
                } else {
                    ll.visibility = View.VISIBLE
                }
                findViewById<ConstraintLayout>(R.id.cl_reason).visibility = ll.visibility
                // A value starting with "http" is used as is, and any other value is appended to
                // HuachuangApp.path. The resulting local url only affects the image and its
                // preview; the endpoint field keeps its value.
                if (!train.attachScore.isNullOrEmpty()) {
                    visible(findViewById<ConstraintLayout>(R.id.cl_res))
                    val url = if (train.attachScore.startsWith("http")) {
                        train.attachScore
                    } else {
                        HuachuangApp.path + train.attachScore
                    }
                    findViewById<SimpleDraweeView>(R.id.iv_res).setImageURI(url)
                    findViewById<SimpleDraweeView>(R.id.iv_res).setOnClickListener {
                        // Tapping the image opens the same address in PreViewActivity as type 1,
                        // the image mode used for leave attachments.
                        startActivity<PreViewActivity>(
                                "type" to 1,
                                "url" to url
                        )
                    }
                }
                "审核详情"
            }
            // Teacher certification records show "——" for every missing text field.
            TYPE_TEACHER_CHECK -> {
                val teacher = extraData as Teacher
                processId = teacher.processInstanceId
                projectId = teacher.id
                // taskId on Teacher is converted with toString before it is stored in the String
                // field.
                taskId = teacher.taskId.toString()
                url = "teacher/approvalProcess"
                val name = teacher.teacherName ?: "——"
                val jbh = teacher.serialNo ?: "——"
                val edu = teacher.academicName ?: "——"
                val major = teacher.majorName ?: "——"
                val section = teacher.sectionName ?: "——"
                val position = teacher.positionName ?: "——"
                val hospital = teacher.hospitalName ?: "——"
                val phone = teacher.teacherMobile ?: "——"
                val pass = if (teacher.trainCertFlag) "是" else "否"
                val created = teacher.created ?: "——"
                content.addAll(
                        arrayListOf(
                                ReviewContent("姓名", name),
                                ReviewContent("工牌号", jbh),
                                ReviewContent("学历", edu),
                                ReviewContent("任教专业", major),
                                ReviewContent("任教科室", section),
                                ReviewContent("科室职务", position),
                                ReviewContent("工作单位", hospital),
                                ReviewContent("联系电话", phone),
                                ReviewContent("师资合格证", pass),
                                ReviewContent("申请时间", created)
                        )
                )
                findViewById<TextView>(R.id.tv_state).text = teacher.stateStr
                findViewById<TextView>(R.id.tv_state).textColorResource = teacher.stateColor
                val ll = findViewById<LinearLayout>(R.id.ll_bottom)
                // This branch tests only status. It has no extraType check because only type 7
                // reaches it.
                if (teacher.status != 11) {
                    ll.visibility = View.GONE
                } else {
                    ll.visibility = View.VISIBLE
                }
                findViewById<ConstraintLayout>(R.id.cl_reason).visibility = ll.visibility
                if (!teacher.attachScore.isNullOrEmpty()) {
                    visible(findViewById<ConstraintLayout>(R.id.cl_res))
                    val url = if (teacher.attachScore.startsWith("http")) {
                        teacher.attachScore
                    } else {
                        HuachuangApp.path + teacher.attachScore
                    }
                    findViewById<SimpleDraweeView>(R.id.iv_res).setImageURI(url)
                    findViewById<SimpleDraweeView>(R.id.iv_res).setOnClickListener {
                        startActivity<PreViewActivity>(
                                "type" to 1,
                                "url" to url
                        )
                    }
                }
                "审批详情"
            }
            // Attendance records use created both for the clock-in time row and the application
            // time row. The state text is set here without a colour.
            TYPE_TEACHER_ATTENDANCE_EXAMINE -> {
                val attendanceDetail = extraData as AttendanceData
                processId = attendanceDetail.processInstanceId
                projectId = attendanceDetail.id
                taskId = attendanceDetail.taskId
                url = "attendancerecord/approvalProcess"
                findViewById<TextView>(R.id.tv_state).text = attendanceDetail.stateStr
                content.addAll(arrayListOf(
                        ReviewContent("姓名", attendanceDetail.studentName),
                        ReviewContent("工牌号", attendanceDetail.serialNo),
                        ReviewContent("打卡时间", attendanceDetail.created),
                        ReviewContent("打卡地点", attendanceDetail.address),
                        ReviewContent("申请时间", attendanceDetail.created)
                ))

                val ll = findViewById<LinearLayout>(R.id.ll_bottom)
                // 8 is TYPE_TEACHER_ATTENDANCE_EXAMINE, the only type that reaches this branch, so
                // in practice the status alone decides.
                if (extraType != 8 || attendanceDetail.status != 11) {
                    ll.visibility = View.GONE
                } else {
                    ll.visibility = View.VISIBLE
                }
                findViewById<ConstraintLayout>(R.id.cl_reason).visibility = ll.visibility

                // The photo address is resolved the same way as attachScore: an "http" prefix is
                // kept, otherwise HuachuangApp.path is prepended.
                if (!attendanceDetail.picPath.isNullOrEmpty()) {
                    visible(findViewById<ConstraintLayout>(R.id.cl_res))
                    val url = if (attendanceDetail.picPath.startsWith("http")) {
                        attendanceDetail.picPath
                    } else {
                        HuachuangApp.path + attendanceDetail.picPath
                    }
                    findViewById<SimpleDraweeView>(R.id.iv_res).setImageURI(url)
                    findViewById<SimpleDraweeView>(R.id.iv_res).setOnClickListener {
                        startActivity<PreViewActivity>(
                                "type" to 1,
                                "url" to url
                        )
                    }
                }

                "审批详情"
            }
            else -> ""
        }

        // The value returned by the `when` becomes the activity title.
        this.title = title

        // Each row is inflated from item_review_content and given its label and value.
        content.forEach {
            val view = layoutInflater.inflate(R.layout.item_review_content, null)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = it.title
            val tvContent = view.findViewById<TextView>(R.id.tv_content)
            tvContent.text = it.content
            val ll = findViewById<LinearLayout>(R.id.ll_content)
            // insert above the last two fixed children of the container
            val index = ll.childCount - 2
            ll.addView(view, index)
        }

        // Without a process instance there is no timeline to load, so the progress section is
        // hidden.
        if (processId.isNullOrEmpty()) {
            gone(findViewById<ConstraintLayout>(R.id.cl_progress))
        } else {
            getData()
        }
    }


    /**
     * Loads the approval steps for processId and projectId. Each step is appended to ll_progress
     * in the order the server returns them.
     */
    private fun getData() {
        // Guards direct calls. initView only calls this method after checking that processId is
        // not empty.
        if (processId == null) return
        HttpManager.progress(processId!!, projectId).defaultScheduler().subscribe(
                object : ResultDataSubscriber<Progress>(this@ReviewActivity) {
                    override fun onSuccess(code: Int, list: ArrayList<Progress>) {
                        list.forEachIndexed { index, it ->
                            val view = layoutInflater.inflate(R.layout.item_review_progress, null)
                            // The avatar is always prefixed with HuachuangApp.path, unlike the
                            // "http" check used for attachments.
                            view.findViewById<SimpleDraweeView>(R.id.iv_head_1).setImageURI(HuachuangApp.path + it.avatar)
                            view.findViewById<TextView>(R.id.tv_name_1).text = it.name
                            view.findViewById<TextView>(R.id.tv_level).text = it.title
                            view.findViewById<TextView>(R.id.tv_reason).text = it.content
                            view.findViewById<TextView>(R.id.tv_state_1).text = it.stateStr
                            view.findViewById<TextView>(R.id.tv_state_1).textColorResource = it.stateColor
                            view.findViewById<ImageView>(R.id.iv_state_1).imageResource = it.stateImg

                            // Only the last step's currentApprovalUsers is written into
                            // et_reason111. Earlier steps do not touch it.
                            if (index == (list.size - 1)) {
                                findViewById<EditText>(R.id.et_reason111)
                                        .setText(it.currentApprovalUsers)
                            }
                            findViewById<LinearLayout>(R.id.ll_progress).addView(view)
                        }
                        dismissDialog()
                    }

                    // A single-object response carries no steps, so it only closes the dialog.
                    override fun onSuccess(msg: String?, data: Progress?) {
                        dismissDialog()
                    }

                    override fun isShowToast() = true
                    // Same logged-out handling as in review: clear userId, then show the login
                    // screen on top of a new MainActivity.
                    override fun onError(errorCode: Int, errorMsg: String) {
                        super.onError(errorCode, errorMsg)
                        dismissDialog()
                        if (errorMsg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                }
        )
    }

}
