/*
 * Builds a one-to-one talk record from user input and submits it to the server. The student, type
 * and way pickers, and the file picker, are child activities started with request codes 1 to 4,
 * and onActivityResult writes their results into the id fields and the attachment list. Each
 * picked file is uploaded at once, and the returned server path is added to files together with a
 * row in ll_file. The submit button checks the required fields in order, asks for confirmation,
 * and then sends the stored ids, the text fields and files in one request.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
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
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.ChooseCommonTypeActivity
import com.obdera.assistant.ui.work.ChooseTutorStudentActivity
import com.obdera.assistant.uitls.resUrl
import kotlinx.android.synthetic.main.activity_add_talknote.*
import kotlinx.android.synthetic.main.item_res.view.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.io.File

/**
 * Holds the form state between the picker results and submission, so the fields below live only as
 * long as this activity instance.
 */
class AddTalkNoteActivity : TransparentStatusBarActivity() {
    /**
     * Empty until request code 1 returns a student, and submission is refused while it stays
     * empty.
     */
    var studentId = ""
    var typeId = ""
    /**
     * Set by request code 3, but submission never checks it, so an empty way is sent as it stands.
     */
    var wayId = ""
    var location = ""
    /**
     * Has one entry per uploaded attachment. It is added to only after a successful upload and
     * removed from only by the long-press delete, so it always matches the rows shown in ll_file.
     */
    val files = arrayListOf<AttachFile>()

    override fun initView() {
        title = "添加一对一谈话记录"
    }

    override fun setContentView(): Int = R.layout.activity_add_talknote

    override fun initClick() {
        tv_student.setOnClickListener {
            // Request code 1 is handled by the first branch of onActivityResult, which fills
            // tv_student and studentId.
            startActivityForResult<ChooseTutorStudentActivity>(1)
        }

        tv_talkTime.setOnClickListener {
            val dialog = ChooseDateDialog()
            dialog.arguments = bundleOf("hasDuration" to false)
            dialog.callback = object : ChooseDateDialog.Callback {
                override fun onOk(s: String) {
                    // Turns the dialog's Chinese year, month and day markers into dashes. A value
                    // shaped as Y年M月D日 becomes Y-M-D, and that text is sent as talkTime.
                    tv_talkTime.text = s.replace("年", "-").replace("月", "-").replace("日", "")
                }
            }
            dialog.show(supportFragmentManager, "start")
        }

        tv_type.setOnClickListener {
            // Codes 2 and 3 open the same chooser, and only the "type" extra and the request code
            // tell TalkType apart from TalkWay.
            startActivityForResult<ChooseCommonTypeActivity>(2, "type" to "TalkType")
        }

        tv_talk_way.setOnClickListener {
            startActivityForResult<ChooseCommonTypeActivity>(3, "type" to "TalkWay")
        }

        tv_file.setOnClickListener {
            // The chosen file comes back as a "path" extra under request code 4.
            startActivityForResult<SelectPhotoDialog>(4, "useFile" to true)
        }

        // The checks run in order and stop at the first failure, so only one toast appears for
        // each tap. Way, notice and remark are not required.
        tv_action.setOnClickListener {
            if (studentId.isEmpty()) {
                myToast("请选择谈话学生")
                return@setOnClickListener
            }
            // The typed place only has to be non-empty to pass this check.
            val position = et_position.text.toString()
            if (position.isEmpty()) {
                myToast("请输入谈话地点")
                return@setOnClickListener
            }
            val talkTime = tv_talkTime.text.toString()
            if (talkTime.isEmpty()) {
                myToast("请选择谈话时间")
                return@setOnClickListener
            }
            if (typeId.isEmpty()) {
                myToast("请选择谈话类型")
                return@setOnClickListener
            }

            val content = et_content.text.toString()
            if (content.isEmpty()) {
                myToast("请填写活动内容")
                return@setOnClickListener
            }

            val notice = et_notice.text.toString()
            if (content.isEmpty()) {
                myToast("请填写活动内容")
                return@setOnClickListener
            }

            // Nothing is sent until the user confirms here, and cancelling keeps all input so the
            // user can try again.
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否确认提交？")
            dialog.callback = object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // The remark is read at confirmation time, so edits made while the dialog is
                    // open are included, and it may be empty.
                    val remark = et_remark.text.toString()
                    val flowable = HttpManager.createTalkNote(
                        studentId,
                        wayId,
                        typeId,
                        talkTime,
                        position,
                        content,
                        notice,
                        remark,
                        files
                    )
                    flowable.defaultScheduler().subscribe(
                        object : ResultDataSubscriber<JsonNull>(this@AddTalkNoteActivity) {
                            // A list-shaped success only dismisses the progress dialog, and the
                            // screen stays open with no toast.
                            override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                                dismissDialog()
                            }

                            // A single-object success reports RESULT_OK to the caller and closes
                            // the screen, so the caller can refresh its list.
                            override fun onSuccess(msg: String?, data: JsonNull?) {
                                myToast("提交成功")
                                setResult(Activity.RESULT_OK)
                                finish()
                                dismissDialog()
                            }

                            // Opts in to the base subscriber's toast handling for this request.
                            override fun isShowToast(): Boolean {
                                return true
                            }

                            override fun onError(code: Int, msg: String) {
                                // The base error handling runs first, and the progress dialog is
                                // dismissed after it.
                                super.onError(code, msg)
                                dismissDialog()
                                // Session expired: clear the login and go back to the login screen
                                if (msg == "未登录或登录失效") {
                                    // Removing userId clears the stored login before the screens
                                    // are switched.
                                    SPUtils.instance().remove("userId").apply()
                                    // The main screen is started before the login screen, so the
                                    // login screen ends up on top of it.
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    // The stored main-activity reference is finished only when it
                                    // is non-null.
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }
                        }
                    )
                }

                override fun onCancel() {

                }

            }
            dialog.show(supportFragmentManager, "commit")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker or a missing intent is ignored, which keeps the previous selection
        // and the attachment list as they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    tv_student.text = data.getStringExtra("name")
                    studentId = data.getStringExtra("id")
                }
                2 -> {
                    tv_type.text = data.getStringExtra("name")
                    typeId = data.getStringExtra("id")
                }
                3 -> {
                    tv_talk_way.text = data.getStringExtra("name")
                    wayId = data.getStringExtra("id")
                }
                4 -> {
                    val path = data.getStringExtra("path")
                    val file = File(path)
                    // The progress dialog cannot be dismissed by the user. Both branches of
                    // onSuccess dismiss it.
                    showDialog("附件上传中...", false)
                    HttpManager.uploadFile(file)
                        .defaultScheduler()
                        .subscribe(object : ResultCommonSubscriber<JsonObject>(this@AddTalkNoteActivity) {
                            override fun onSuccess(data: JsonObject?) {
                                dismissDialog()
                                // An upload counts only when the body exists and its "success"
                                // flag is true, and the stored url is the server "path", not the
                                // local file.
                                if (data != null && data.optBoolean("success")) {
                                    val url = data.optString("path")
                                    // name holds the local file name and path the server path.
                                    // The pair is also the key used later by files.remove.
                                    val attachFile = AttachFile(name = file.name, path = url)
                                    files.add(attachFile)
                                    val view = layoutInflater.inflate(R.layout.item_res, null)
                                    // Clears any compound drawables the row layout sets on
                                    // tv_name, so the file name shows as plain text.
                                    view.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                                    view.tv_name.text = file.name
                                    ll_file.addView(view)
                                    // On confirmation, the long press removes the row and the list
                                    // entry together, so only attachments still on screen are
                                    // submitted.
                                    view.setOnLongClickListener {
                                        val dialog = TipDialog()
                                        dialog.callback = object : TipDialog.OnClickCallback {
                                            override fun onOk() {
                                                ll_file.removeView(view)
                                                files.remove(attachFile)
                                            }

                                            override fun onCancel() {

                                            }

                                        }
                                        dialog.arguments = bundleOf("msg" to "是否删除附件？")
                                        dialog.show(supportFragmentManager, "del")
                                        return@setOnLongClickListener true
                                    }
                                    when {
                                        // The viewer is chosen by a suffix check that ignores case.
                                        // For example, "a.pdf" and "a.PDF" both open the viewer
                                        // as type 2.
                                        file.name.endsWith("pdf", true) -> {
                                            view.setOnClickListener {
                                                startActivity<PreViewActivity>(
                                                    "url" to url.resUrl(),
                                                    "type" to PreViewActivity.TYPE_PDF,
                                                    "title" to "附件详情"
                                                )
                                            }
                                        }
                                        // jpg, png and jpeg files open the same viewer as type 1.
                                        // Every other suffix goes to the download prompt.
                                        file.name.endsWith("jpg", true)
                                                || file.name.endsWith("png", true)
                                                || file.name.endsWith("jpeg", true) -> {
                                            view.setOnClickListener {
                                                startActivity<PreViewActivity>(
                                                    "url" to url.resUrl(),
                                                    "type" to PreViewActivity.TYPE_IMG,
                                                    "title" to "附件详情"
                                                )
                                            }
                                        }
                                        else -> {
                                            // Any other file is offered as a download. After
                                            // confirmation, an ACTION_VIEW intent on the resolved
                                            // url hands it to whatever app can handle it.
                                            view.setOnClickListener {
                                                val dialog = TipDialog()
                                                dialog.arguments = bundleOf("msg" to "是否下载该文件？")
                                                dialog.callback = object : TipDialog.OnClickCallback {
                                                    override fun onOk() {
                                                        val intent = Intent()
                                                        intent.action = Intent.ACTION_VIEW
                                                        intent.data = Uri.parse(url.resUrl())
                                                        startActivity(intent)
                                                    }

                                                    override fun onCancel() {

                                                    }

                                                }
                                                dialog.show(supportFragmentManager, "download")
                                            }
                                        }
                                    }
                                } else {
                                    // When the upload fails, the server's "msg" text is shown as a
                                    // toast and nothing is added to files or ll_file.
                                    dismissDialog()
                                    myToast(data?.optString("msg") ?: "附件上传失败")
                                }
                            }

                        })
                }
            }
        }
    }
}
