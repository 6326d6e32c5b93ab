/*
 * Runs the screen that adds a transfer-education activity: at start it hides the student fields
 * and loads one dictionary entry, whose id becomes typeId and whose name fills the form label.
 * Click handlers gather a speaker (request 1), a date and start/end times through dialogs, and
 * attachments (request 3). onActivityResult writes those results into the shared teacherId, typeId
 * and files fields, which the submit handler later reads. Each attachment is uploaded as soon as
 * it is picked and gets its own row in ll_file. Submit checks the fields in a fixed order, asks
 * for confirmation, then calls HttpManager.createActivity and on success closes with RESULT_OK.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateDialog
import com.obdera.assistant.dialog.ChooseTimeDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.ChooseTeacherActivity
import com.obdera.assistant.uitls.resUrl

import java.io.File

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 新增入科教育
 */
class AddTransferEducationActivity : TransparentStatusBarActivity() {

    /**
     * Holds attachments already uploaded to the server. An entry is added only after a successful
     * upload and removed together with its row, so this list matches the rows in ll_file and is
     * sent unchanged on submit.
     */
    private val files = ArrayList<AttachFile>()
    /**
     * Dictionary id of the education type, set by getTransferEducationDic or by a request-2
     * result. It stays empty until one of them arrives and is passed to createActivity without a
     * check.
     */
    private var typeId = ""
    /**
     * Id of the speaker returned by ChooseTeacherActivity; submit will not go on while it is
     * empty.
     */
    private var teacherId = ""

    /**
     * Uses the generic add-activity layout; initView hides the parts of it that don't apply.
     */
    override fun setContentView(): Int = R.layout.activity_add_activity

    override fun initView() {
        setTitle("添加入科教育")
        // Hides the student label, input and title, because this form picks no student.
        findViewById<TextView>(R.id.tv_student).gone()
        findViewById<EditText>(R.id.et_student_choose).gone()
        findViewById<TextView>(R.id.title_choose_name).gone()

        // Runs once during setup so that typeId is normally filled before the user submits.
        getTransferEducationDic()
    }

    /**
     * 获取入科教育字典
     */
    private fun getTransferEducationDic() {
        // Asks for the dictionary entry under the code "TransferEducation"; the response payload
        // is read as a JSON object with "id" and "name".
        HttpManager.getDictionaryDataByCode("TransferEducation")
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<ResultData<JsonObject>?>(this) {
                    override fun onSuccess(data: ResultData<JsonObject>?) {
                        // The non-null cast throws if the payload is null or not a JsonObject, and
                        // then typeId keeps its empty value.
                        val bean = (data as ResultData<*>?)?.data as JsonObject
                        typeId = bean.get("id").asString
                        findViewById<TextView>(R.id.tv_form).text = bean.get("name").asString
                        Log.e("teeee",typeId)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_teacher).setOnClickListener {
            // Request code 1 sends the result to the speaker branch of onActivityResult.
            startActivityForResult<ChooseTeacherActivity>(1, "type" to 1)
        }
        findViewById<TextView>(R.id.tv_start_date).setOnClickListener {

            val dialog = ChooseDateDialog()
            dialog.arguments = bundleOf("hasDuration" to false)
            dialog.setCallback(object : ChooseDateDialog.Callback {
                override fun onOk(s: String) {
                    // Turns the dialog's year/month/day characters into hyphens, so a value shaped
                    // yyyy年MM月dd日 becomes yyyy-MM-dd before it is submitted.
                    findViewById<TextView>(R.id.tv_start_date).text = s.replace("年", "-").replace("月", "-").replace("日", "")
                }

            })
            dialog.show(supportFragmentManager, "start")
        }
        // Start and end time each get a new ChooseTimeDialog that writes straight into its own
        // TextView, and submit reads that text back.
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            val dialog = ChooseTimeDialog()
            dialog.setCallback(object : ChooseTimeDialog.Callback {
                override fun onOk(s: String) {
                    findViewById<TextView>(R.id.tv_start_time).text = s
                }

            })
            dialog.show(supportFragmentManager, "start")
        }
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            val dialog = ChooseTimeDialog()
            dialog.setCallback(object : ChooseTimeDialog.Callback {
                override fun onOk(s: String) {
                    findViewById<TextView>(R.id.tv_end_time).text = s

                }

            })
            dialog.show(supportFragmentManager, "end")
        }

        findViewById<ImageView>(R.id.tv_file).setOnClickListener {
            // Request code 3 with "useFile" lets the picker return a general file path, which the
            // upload branch handles.
            startActivityForResult<SelectPhotoDialog>(3, "useFile" to true)
        }
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // Checks run in this order: theme, speaker, location, date, start time, end time,
            // content. The first failure shows a toast and stops, so each tap gives at most one
            // message; the remark is optional.
            val theme = findViewById<EditText>(R.id.et_theme).text.toString()
            if (theme.isEmpty()) {
                myToast("请输入活动主题")
                return@setOnClickListener
            }
            if (teacherId.isEmpty()) {
                myToast("请选择主讲人")
                return@setOnClickListener
            }
            val location = findViewById<EditText>(R.id.et_position).text.toString()
            if (location.isEmpty()) {
                myToast("请输入活动地址")
                return@setOnClickListener
            }
            // Date and time are read from TextView text, so they count as empty until their dialog
            // has written a value.
            val startDate = findViewById<TextView>(R.id.tv_start_date).text.toString()
            if (startDate.isEmpty()) {
                myToast("请选择活动日期")
                return@setOnClickListener
            }
            val startTime = findViewById<TextView>(R.id.tv_start_time).text.toString()
            if (startTime.isEmpty()) {
                myToast("请选择开始时间")
                return@setOnClickListener
            }
            val endTime = findViewById<TextView>(R.id.tv_end_time).text.toString()
            if (endTime.isEmpty()) {
                myToast("请选择结束时间")
                return@setOnClickListener
            }

            val content = findViewById<EditText>(R.id.et_content).text.toString()
            if (content.isEmpty()) {
                myToast("请填写活动内容")
                return@setOnClickListener
            }
            // Nothing is sent until the user confirms in this dialog; cancelling leaves every
            // field as it is.
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否确认提交？")
            dialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // All other values were captured when submit was tapped, but the remark is
                    // read only now, at confirm time.
                    HttpManager.createActivity(theme, teacherId, location, typeId, content, findViewById<EditText>(R.id.et_remark).text.toString(), startDate, startTime, endTime, files, null, null)
                            .defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<JsonNull>(this@AddTransferEducationActivity) {
                                // The list-shaped success callback only closes the progress
                                // dialog.
                                override fun onSuccess(totalCount: Int, list: ArrayList<JsonNull>) {
                                    dismissDialog()
                                }

                                // Reports RESULT_OK to the activity that started this screen for a
                                // result, then closes it.
                                override fun onSuccess(msg: String?, data: JsonNull?) {
                                    myToast("提交成功")
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                    dismissDialog()
                                }

                                override fun isShowToast(): Boolean = true

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    dismissDialog()
                                    // Only this exact message triggers the logout path: it clears
                                    // the stored userId and starts MainActivity with LoginActivity
                                    // on top. It then finishes the activity held in
                                    // HuachuangApp.mainActivity.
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

    /**
     * Acts only on RESULT_OK with non-null data, so a cancelled pick changes nothing. Codes: 1 is
     * the speaker, 2 the type, 3 an attachment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    findViewById<TextView>(R.id.tv_teacher).text = data.getStringExtra("name")
                    teacherId = data.getStringExtra("id")
                }
                2 -> {
                    // Replaces both the form label and typeId, overriding what the dictionary
                    // request set.
                    findViewById<TextView>(R.id.tv_form).text = data.getStringExtra("name")
                    typeId = data.getStringExtra("id")
                }
                3 -> {
                    val path = data.getStringExtra("path")
                    val file = File(path)
                    // A progress dialog that cannot be cancelled covers the upload; it is closed
                    // in the success callback.
                    showDialog("附件上传中...", false)
                    HttpManager.uploadFile(file)
                            .defaultScheduler()
                            .subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                                override fun onSuccess(data: JsonObject?) {

                                    // This cast makes data a JsonObject? for the lines below and
                                    // throws if the payload is some other type.
                                    data as JsonObject?
                                    dismissDialog()
                                    // The upload counts only when "success" is true. The server's
                                    // path is stored for submission, while the row shows the local
                                    // file name.
                                    if (data != null && data.optBoolean("success")) {
                                        //上传成功
                                        val s = data.optString("path")
                                        val attachFile = AttachFile(name = file.name, path = s)
                                        files.add(attachFile)

                                        val view = layoutInflater.inflate(R.layout.item_res, null)
                                        // Clears every compound drawable on the row's label.
                                        view.findViewById<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                                        view.findViewById<TextView>(R.id.tv_name).text = file.name
                                        findViewById<LinearLayout>(R.id.ll_file).addView(view)
                                        // A long press asks for confirmation, then removes this
                                        // exact row view and this attachFile from files, leaving
                                        // the other attachments alone.
                                        view.setOnLongClickListener {
                                            val dialog = TipDialog()
                                            dialog.setCallback(object : TipDialog.OnClickCallback {
                                                override fun onOk() {

                                                    findViewById<LinearLayout>(R.id.ll_file).removeView(view)
                                                    files.remove(attachFile)
                                                }

                                                override fun onCancel() {

                                                }

                                            })
                                            dialog.arguments = bundleOf("msg" to "是否删除附件？")
                                            dialog.show(supportFragmentManager, "del")
                                            true
                                        }
                                        // Picks the click action by file ending, and the match is
                                        // case-sensitive. "report.pdf" opens the PDF preview (type
                                        // 2), "a.png" opens the image preview (type 1), and
                                        // "a.JPG" falls to the download branch.
                                        if (file.name.endsWith("pdf")) {
                                            view.setOnClickListener {
                                                startActivity<PreViewActivity>("url" to s.resUrl(), "type" to PreViewActivity.TYPE_PDF, "title" to "附件详情")
                                            }
                                        } else if (file.name.endsWith("jpg") || file.name.endsWith("png") || file.name.endsWith("jpeg")) {
                                            view.setOnClickListener {
                                                startActivity<PreViewActivity>("url" to s.resUrl(), "type" to PreViewActivity.TYPE_IMG, "title" to "附件详情")
                                            }
                                        } else {
                                            view.setOnClickListener {
                                                val dialog = TipDialog()
                                                dialog.arguments = bundleOf("msg" to "是否下载该文件？")
                                                dialog.setCallback(object : TipDialog.OnClickCallback {
                                                    override fun onOk() {
                                                        // Hands the server URL to ACTION_VIEW so that a
                                                        // system app opens or downloads it.
                                                        val intent = Intent()
                                                        intent.action = "android.intent.action.VIEW"
                                                        val content_url = Uri.parse(s.resUrl())
                                                        intent.data = content_url
                                                        startActivity(intent)
                                                    }

                                                    override fun onCancel() {

                                                    }
                                                })
                                                dialog.show(supportFragmentManager, "download")
                                            }
                                        }
                                    } else {
                                        dismissDialog()
                                        // On a failed upload, shows the server's "msg" text and
                                        // adds no row or file entry.
                                        myToast(data?.optString("msg") ?: "附件上传失败")
                                    }
                                }

                                override fun onError(t: Throwable) {
                                    super.onError(t)

                                }

                            })
                }
            }
        }
    }

}
