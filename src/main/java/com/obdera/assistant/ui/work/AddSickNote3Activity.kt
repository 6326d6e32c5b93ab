/*
 * Collects an optional remark and attachments for a medical record, then submits them with record
 * fields taken from the launching intent. Tapping the file button opens a picker with request code
 * 3. onActivityResult uploads the chosen file and, on success, adds an AttachFile to files and a
 * matching row to ll_file. Long-pressing a row removes both, so the list and the rows stay in
 * step. The submit button sends whatever is in files at that moment, so only attachments whose
 * upload has finished are included.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent
import android.net.Uri

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.PreViewActivity
import com.obdera.assistant.uitls.resUrl

import java.io.File

import kotlinx.android.synthetic.main.activity_add_sick_note_3.*
import kotlinx.android.synthetic.main.item_res.view.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AddSickNote3Activity : TransparentStatusBarActivity() {
    /**
     * These three ids are read from the intent on first access and are null if the launching
     * screen did not supply the extra.
     */
    val sectionId by lazy { intent.getStringExtra("sectionId") }
    val transferId by lazy { intent.getStringExtra("transferId") }
    val teacherId by lazy { intent.getStringExtra("teacherId") }
    /**
     * Holds uploaded attachments in the order they were added, one per row in ll_file. The same
     * list object is handed to commitSickNote on submit.
     */
    val files = ArrayList<AttachFile>()

    override fun setContentView(): Int {
        return R.layout.activity_add_sick_note_3
    }

    override fun initView() {
        setTitle("书写病历")

    }

    override fun initClick() {
        tv_action.setOnClickListener {
            // Submission happens only after the user confirms in a TipDialog.
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否提交书写病历？")
            dialog.callback = object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // The loading dialog is shown before the request starts, and each result
                    // callback below dismisses it.
                    showDialog()
                    // The remaining record fields are read from the launching intent at submit
                    // time, not cached like the ids above.
                    val date = intent.getStringExtra("date")
                    val sickId = intent.getStringExtra("sickId")
                    val main = intent.getStringExtra("main")
                    val now = intent.getStringExtra("now")
                    val his = intent.getStringExtra("history")
                    val body = intent.getStringExtra("body")
                    val note = intent.getStringExtra("note")
                    // The remark text and the files list are captured when the user confirms, so
                    // later edits or uploads do not affect this request.
                    defaultScheduler(HttpManager.commitSickNote(transferId, sectionId, teacherId, date, sickId, main, now, his, body, note, et_remark.text.toString(),files))
                            .subscribe(object : ResultDataSubscriber<JsonObject>(this@AddSickNote3Activity) {
                                override fun isShowToast(): Boolean {
                                    return true
                                }

                                // The list-shaped success only clears the loading dialog; it sets
                                // no result and the screen stays open.
                                override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
                                    this@AddSickNote3Activity.dismissDialog()
                                }

                                // A successful submit returns RESULT_OK to the caller and closes
                                // this screen.
                                override fun onSuccess(msg: String, data: JsonObject?) {
                                    dismissDialog()
                                    myToast(this@AddSickNote3Activity, "提交成功")
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                    this@AddSickNote3Activity.dismissDialog()
                                }

                                // The base class handles the error first. For the session-expired
                                // message, the stored userId is removed, MainActivity is opened
                                // with LoginActivity on top, and the app's recorded main activity
                                // is finished.
                                override fun onError(code: Int, message: String) {
                                    super.onError(code, message)
                                    dismissDialog()
                                    this@AddSickNote3Activity.dismissDialog()
                                    if (message == "未登录或登录失效") {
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

            }
            dialog.show(supportFragmentManager, "tip")

        }
        tv_file.setOnClickListener {
            // Request code 3 is the value onActivityResult checks, and "useFile" is passed to the
            // picker as true.
            startActivityForResult<SelectPhotoDialog>(3,
                    "useFile" to true
            )
        }

    }

    /**
     * Only successful results carrying data for request code 3 are handled; cancelled picks are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 3) {
                // The local file name supplies both the row label and the file-type choice below,
                // while the server path is used for viewing.
                val path = data.getStringExtra("path")
                val file = File(path)
                // A non-cancelable progress dialog stays up until the upload callback dismisses
                // it.
                showDialog("附件上传中...", false)
                defaultScheduler(HttpManager.uploadFile(file))
                        .subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                            override fun onSuccess(data: JsonObject?) {
                                dismissDialog()
                                // The upload counts as done only when the response's success flag
                                // is true; its "path" becomes the attachment's remote path.
                                if (data?.optBoolean("success") == true) {
                                    val attachPath = data.optString("path")
                                    val attachFile = AttachFile(name = file.name,path = attachPath)
                                    files.add(attachFile)
                                    // The row is inflated without a parent and then appended to
                                    // ll_file, so rows appear in upload order.
                                    val itemV = layoutInflater.inflate(R.layout.item_res, null)
                                    // All compound drawables are cleared from the name label of
                                    // this row.
                                    itemV.tv_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                                    itemV.tv_name.text = file.name
                                    ll_file.addView(itemV)
                                    // The listener captures this row's view and its AttachFile, so
                                    // confirming removes exactly that pair. Returning true
                                    // consumes the long press.
                                    itemV.setOnLongClickListener {
                                        val dialog = TipDialog()
                                        dialog.callback = object : TipDialog.OnClickCallback {
                                            override fun onOk() {
                                                ll_file.removeView(itemV)
                                                files.remove(attachFile)
                                            }

                                            override fun onCancel() {
                                            }

                                        }
                                        dialog.arguments = bundleOf("msg" to "是否删除附件？")
                                        dialog.show(supportFragmentManager, "del")
                                        true
                                    }

                                    // pdf and images open in the previewer, other files are handed to an external viewer
                                    when {
                                        // The suffix checks ignore case and need no dot.
                                        // For example, "scan.PNG" matches the image branch
                                        // and opens the previewer, while a name
                                        // ending in "pdf" opens the previewer with type 2.
                                        file.name.endsWith("pdf", true) -> itemV.setOnClickListener {
                                            startActivity<PreViewActivity>(
                                                    "url" to attachPath.resUrl(),
                                                    "type" to PreViewActivity.TYPE_PDF,
                                                    "title" to "附件详情"
                                            )
                                        }
                                        // Jpg, png and jpeg names in any case open the previewer
                                        // with type 1.
                                        file.name.endsWith("jpg", true) || file.name.endsWith("png", true) || file.name.endsWith("jpeg", true) -> itemV.setOnClickListener {
                                            startActivity<PreViewActivity>(
                                                    "url" to attachPath.resUrl(),
                                                    "type" to PreViewActivity.TYPE_IMG,
                                                    "title" to "附件详情"
                                            )
                                        }
                                        else -> itemV.setOnClickListener {
                                            val dialog = TipDialog()
                                            dialog.arguments = bundleOf("msg" to "是否下载该文件？")
                                            dialog.callback = object : TipDialog.OnClickCallback {
                                                override fun onOk() {
                                                    // Any other file type is opened through a VIEW
                                                    // intent on the resolved server URL, after the user
                                                    // confirms.
                                                    val intent = Intent()
                                                    intent.action = "android.intent.action.VIEW"
                                                    val content_url = Uri.parse(attachPath.resUrl())
                                                    intent.data = content_url
                                                    startActivity(intent)
                                                }

                                                override fun onCancel() {
                                                }

                                            }
                                            dialog.show(supportFragmentManager, "download")
                                        }
                                    }
                                } else {
                                    // When the server reports failure, nothing is added and its
                                    // "msg" is shown instead.
                                    dismissDialog()
                                    myToast(this@AddSickNote3Activity, data?.optString("msg") ?: "附件上传失败")
                                }
                            }

                            // Failed uploads are left to the base subscriber's handling; no row or
                            // list entry is created.
                            override fun onError(t: Throwable) {
                                super.onError(t)

                            }

                        })
            }
        }
    }
}
