/*
 * Builds and submits a leave request. Child screens and dialogs fill the form: a leave type, an
 * approver, a start date with a half-day marker, a day count and optional attachments. Each choice
 * is stored both in the visible text fields and in the private fields. The start text and day
 * count together derive the end date. Attachments are uploaded one at a time as they are picked,
 * and only their returned server paths go into the list. Submission checks the fields in a fixed
 * order, sends everything in one createLeave call, and hands RESULT_OK back to the caller.
 */
package com.obdera.assistant.ui.work

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri

import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.toTime
import cn.sinata.xldutils.visible

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateRangeDialog
import com.obdera.assistant.dialog.ChooseDayDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.PreViewActivity
import com.obdera.assistant.uitls.resUrl

import java.io.File

import kotlinx.android.synthetic.main.activity_create_leave.*
import kotlinx.android.synthetic.main.item_res.view.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The half-day information travels to the server only through days; both submitted dates are whole
 * days at midnight.
 */
class CreateLeaveActivity : TransparentStatusBarActivity() {

    /**
     * Set by the chosen leave type; when true, the request cannot be submitted without at least
     * one uploaded file.
     */
    private var attachFlag = false
    /**
     * Number of leave days, allowing half days. A value of 0.0 means not chosen, and both end-date
     * calculation and submission test for that.
     */
    private var days = 0.0
    /**
     * Limit for the day picker, taken from the chosen type. It is 0 when the type result carries
     * no "day" extra.
     */
    private var maxDay = 0
    private var typeId = ""
    /**
     * Stays empty if no approver is picked; submission does not check it.
     */
    private var headmanId = ""
    /**
     * Filled only while the chosen type name contains the marriage-leave text; otherwise it is
     * reset to empty so a stale date is not sent.
     */
    private var marriedDate = ""
    /**
     * Holds successfully uploaded attachments in pick order. A long press removes the same object,
     * so this list always matches the rows in ll_file.
     */
    private val files = ArrayList<AttachFile>()

    /**
     * Does nothing until both a start time and a nonzero day count exist, so it is called after
     * either one changes.
     */
    private fun calculateEndDate() {
        val startTime = tv_start_time.text
        if (startTime.isEmpty() || days == 0.0) {
            return
        }

        //传出的结束时间是结束日期  目前只需要结束日期
        val str = startTime.subSequence(0, 10).toString() + " " +
                if (startTime.endsWith("上午")) {
                    "00:00"
                } else {
                    "12:00"
                }
        val a = parserTime(str, "yyyy-MM-dd HH:mm")
        //0.5-上下午
        val c = (1000 * days).toLong() * 24 * 60 * 60 - 1000L
        tv_end_time.text = toTime(a + c, "yyyy-MM-dd")
    }

    override fun initClick() {
        tv_type.setOnClickListener {
            // Request codes 1, 2 and 3 are matched in onActivityResult.
            startActivityForResult<ChooseTypeActivity>(1)
        }
        tv_headman.setOnClickListener {
            startActivityForResult<ChooseHeadmanActivity>(2)
        }
        tv_start_time.setOnClickListener {
            ChooseDateRangeDialog().apply {
                setCallback(object : ChooseDateRangeDialog.Callback {
                    override fun onOk(time: String) {
                        this@CreateLeaveActivity.tv_start_time.text = time
                        calculateEndDate()
                    }
                })
            }.show(supportFragmentManager, "time")
        }
        // This dialog is told to hide its duration part, so its result is stored as given and does
        // not affect the end date.
        tv_married_date.setOnClickListener {
            ChooseDateRangeDialog().apply {
                arguments = bundleOf("title" to "选择结婚日期", "hasDuration" to false)
                setCallback(object : ChooseDateRangeDialog.Callback {
                    override fun onOk(time: String) {
                        this@CreateLeaveActivity.tv_married_date.text = time
                        marriedDate = time
                    }
                })
            }.show(supportFragmentManager, "time")
        }
        tv_hour.setOnClickListener {
            // The day picker needs maxDay, which exists only after a type is chosen.
            if (typeId.isEmpty()) {
                myToast("请先选择请假类型")
                return@setOnClickListener
            }
            ChooseDayDialog().apply {
                arguments = bundleOf("day" to maxDay)
                setCallback(object : ChooseDayDialog.Callback {
                    override fun onOk(count: String) {
                        this@CreateLeaveActivity.tv_hour.text = count
                        // Drops the last character of the picked text, a unit suffix, and parses
                        // the rest. For example, "1.5" followed by one unit character gives 1.5.
                        val c = count.substring(0, count.length - 1)
                        days = c.toDouble()
                        calculateEndDate()
                    }
                })
            }.show(supportFragmentManager, "day")
        }
        tv_file.setOnClickListener {
            // The "useFile" flag lets the picker return non-image files; its result path arrives
            // under request code 3.
            startActivityForResult<SelectPhotoDialog>(3, "useFile" to true)
        }

        tv_action.setOnClickListener {
            //校验内容
            if (typeId.isEmpty()) {
                myToast("请选择请假类型")
                return@setOnClickListener
            }
            val startTime = tv_start_time.text
            if (startTime.isEmpty()) {
                myToast("请选择开始时间")
                return@setOnClickListener
            }
            if (days == 0.0) {
                myToast("请选择请假天数")
                return@setOnClickListener
            }
            val direction = et_direction.text.toString()
            if (direction.isEmpty()) {
                myToast("请填写请假去向")
                return@setOnClickListener
            }
            val reason = et_reason.text.toString()
            if (reason.isEmpty()) {
                myToast("请填写请假理由")
                return@setOnClickListener
            }
            // The attachment check uses the flag from the currently chosen type.
            if (attachFlag && files.isEmpty()) {
                myToast("请上传附件")
                return@setOnClickListener
            }

            // Disabling the button blocks duplicate submissions while the request runs. It is
            // enabled again only in onError, because success closes the screen.
            tv_action.isEnabled = false
            // The start is sent as the date alone at midnight, even for an afternoon start.
            val startDate = startTime.subSequence(0, 10).toString() + " 00:00:00"
            val endDate = tv_end_time.text.toString() + " 00:00:00"

            defaultScheduler(HttpManager.createLeave(typeId, reason, direction, startDate, endDate, headmanId, days, marriedDate, files))
                    .subscribe(object : ResultDataSubscriber<String>(this) {
                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onSuccess(code: Int, list: ArrayList<String>) {
                            dismissDialog()
                        }

                        override fun onSuccess(msg: String, data: String) {
                            myToast("请假提交成功，请等待审核")
                            // Lets the opening screen know a request was created so it can react.
                            setResult(Activity.RESULT_OK)
                            finish()
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            tv_action.isEnabled = true
                            dismissDialog()
                            // Only an exact match with the not-logged-in message clears the stored
                            // userId and reroutes. LoginActivity is started after MainActivity so
                            // that it sits on top, and the instance held in
                            // HuachuangApp.mainActivity is then finished.
                            if (msg == "未登录或登录失效") {
                                SPUtils.instance().remove("userId").apply()
                                startActivity<MainActivity>()
                                startActivity<LoginActivity>()
                                val mainActivity = HuachuangApp.mainActivity
                                mainActivity?.finish()
                            }
                        }
                    })
        }
    }

    override fun initView() {
        title = "请假申请"
        et_direction.isTextSelectable
    }

    override fun setContentView(): Int {
        return R.layout.activity_create_leave
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results and results without data are ignored, leaving the form unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    tv_type.text = data.getStringExtra("name")
                    typeId = data.getStringExtra("id")
                    attachFlag = data.getBooleanExtra("attachFlag", false)
                    val name = data.getStringExtra("name")
                    // Whether the married-date row is shown is decided by the type name containing
                    // the marriage-leave text.
                    if (name.contains("婚假")) {
                        tv_title_5.visible()
                        tv_married_date.visible()
                    } else {
                        tv_title_5.gone()
                        tv_married_date.gone()
                        marriedDate = ""
                    }
                    // A new type can have a different day limit, so the picked days and the end
                    // date are cleared, and the user must pick them again.
                    maxDay = data.getIntExtra("day", 0)
                    tv_hour.text = ""
                    days = 0.0
                    tv_end_time.text = ""
                }
                2 -> {
                    tv_headman.text = data.getStringExtra("name")
                    headmanId = data.getStringExtra("id")
                }
                3 -> {
                    // The upload starts as soon as a file is picked; a blocking progress dialog is
                    // shown until the response arrives.
                    val file = File(data.getStringExtra("path"))
                    showDialog("附件上传中...", false)
                    defaultScheduler(HttpManager.uploadFile(file))
                            .subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                                override fun onSuccess(result: JsonObject?) {
                                    dismissDialog()
                                    // The file is recorded and shown only when the response has
                                    // success set to true. Otherwise the server's msg is shown as
                                    // a toast.
                                    if (result != null && result.optBoolean("success")) {
                                        val path = result.optString("path")
                                        val attachFile = AttachFile(name = file.name, path = path)
                                        files.add(attachFile)
                                        // Each attachment row captures its own view and
                                        // AttachFile, so deleting one row never touches another.
                                        val view = layoutInflater.inflate(R.layout.item_res, null)
                                        view.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                                        view.tv_name.text = file.name
                                        ll_file.addView(view)
                                        view.setOnLongClickListener {
                                            TipDialog().apply {
                                                setCallback(object : TipDialog.OnClickCallback {
                                                    override fun onOk() {
                                                        this@CreateLeaveActivity.ll_file.removeView(view)
                                                        files.remove(attachFile)
                                                    }

                                                    override fun onCancel() {
                                                    }
                                                })
                                                arguments = bundleOf("msg" to "是否删除附件？")
                                            }.show(supportFragmentManager, "del")
                                            return@setOnLongClickListener true
                                        }
                                        when {
                                            // File types are chosen by a case-sensitive suffix
                                            // check. PDFs open in the preview with type 2 and
                                            // jpg/png/jpeg files with type 1. Any other name,
                                            // including upper-case suffixes, falls through to the
                                            // download prompt.
                                            file.name.endsWith("pdf") -> {
                                                view.setOnClickListener {
                                                    startActivity<PreViewActivity>("url" to path.resUrl(), "type" to PreViewActivity.TYPE_PDF, "title" to "附件详情")
                                                }
                                            }
                                            file.name.endsWith("jpg") || file.name.endsWith("png") || file.name.endsWith("jpeg") -> {
                                                view.setOnClickListener {
                                                    startActivity<PreViewActivity>("url" to path.resUrl(), "type" to PreViewActivity.TYPE_IMG, "title" to "附件详情")
                                                }
                                            }
                                            else -> {
                                                view.setOnClickListener {
                                                    TipDialog().apply {
                                                        arguments = bundleOf("msg" to "是否下载该文件？")
                                                        setCallback(object : TipDialog.OnClickCallback {
                                                            override fun onOk() {
                                                                // Leaves opening the resolved URL to whatever app
                                                                // handles ACTION_VIEW for it.
                                                                val intent = Intent().apply {
                                                                    action = Intent.ACTION_VIEW
                                                                    this.data = Uri.parse(path.resUrl())
                                                                }
                                                                startActivity(intent)
                                                            }

                                                            override fun onCancel() {
                                                            }
                                                        })
                                                    }.show(supportFragmentManager, "download")
                                                }
                                            }
                                        }
                                    } else {
                                        dismissDialog()
                                        val msg = result?.optString("msg")
                                        if (msg != null) myToast(msg)
                                    }
                                }
                            })
                }
            }
        }
    }
}
