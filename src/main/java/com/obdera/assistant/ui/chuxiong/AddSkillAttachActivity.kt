/*
 * Lets the user attach uploaded files to a section checkout score and then submit that score along
 * with a list of skill items. The scores, the `CheckScore` record and the skill list all come from
 * the launching Intent. A picked file is uploaded in `onActivityResult`, recorded in `files` and
 * shown as a row in `ll_file`; long-pressing a row removes both. Confirming the submit button runs
 * `updateOrCreate`, which sends the score record with the current `files`. On success it passes
 * the new record's id to `commitScore`, so the two requests always run in that order.
 */
package com.obdera.assistant.ui.chuxiong

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView

import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optJsonObj
import cn.sinata.xldutils.utils.optString

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.network.entity.CheckScore
import com.obdera.assistant.network.entity.SkillDetail
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.CheckOutSectionAssessmentActivity
import com.obdera.assistant.ui.mine.PreViewActivity
import com.obdera.assistant.uitls.resUrl

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_skill_attach.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AddSkillAttachActivity : TransparentStatusBarActivity() {

    /**
     * Read from the launching Intent once, on first access; a missing extra yields 0.0, which is
     * then submitted unchanged.
     */
    val totalScore by lazy { intent.getDoubleExtra("totalScore", 0.0) }
    val score by lazy { intent.getDoubleExtra("score", 0.0) }
    /**
     * The launching Intent must carry this extra, because the non-null cast throws on first access
     * inside `updateOrCreate` if it is absent.
     */
    private val checkScore by lazy { intent.getSerializableExtra("checkScore") as CheckScore}
    /**
     * Forwarded untouched to `commitScore` only after the score record has been saved.
     */
    val dataList by lazy { intent.getSerializableExtra("dataList") as List<SkillDetail>}

    private var teacherId = ""
    private var typeId = ""

    override fun setContentView() = R.layout.activity_skill_attach

    override fun initView() {
        title = "添加附件"
    }

    override fun initClick() {
        tv_file.setOnClickListener {
            // Request code 3 is the one `onActivityResult` checks before uploading; results with
            // any other code are ignored.
            startActivityForResult<SelectPhotoDialog>(3, "useFile" to true)
        }

        tv_action.setOnClickListener {
            // Only `onOk` submits; cancelling leaves the screen and `files` as they were.
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否确认提交？")
            dialog.callback = object : TipDialog.OnClickCallback {
                override fun onOk() {
                    updateOrCreate(score, totalScore, dataList)
                }

                override fun onCancel() {

                }

            }
            dialog.show(supportFragmentManager, "commit")
        }
    }

    /**
     * Holds successfully uploaded attachments in the order they were added. An upload appends
     * here, a long-press delete removes the same instance, and `updateOrCreate` sends whatever the
     * list holds at that moment.
     */
    val files = arrayListOf<AttachFile>()

    /**
     * 提交数据
     */
    fun updateOrCreate(score: Double, totalScore: Double, list: List<SkillDetail>) {
        // The time part is always fixed to midnight, so a day formatted as yyyy-MM-dd is sent as
        // that string followed by " 00:00:00".
        val date = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
        // The ids come from `checkScore`, followed by both scores, the date string and the
        // attachment list; the two nulls and the 0 are passed as fixed values on every call.
        HttpManager.updateCheckoutSection(
            checkScore.checkId, checkScore.sectionStudentId, score, totalScore, checkScore.studentId,
            "$date 00:00:00",
            null, null, 0, files
        )
            .defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<JsonObject>(this@AddSkillAttachActivity) {
                override fun onSuccess(data: JsonObject?) {
                    data.let {
                        // Nothing further happens unless the response is non-null and its success
                        // flag is true; in that case no skill list is sent.
                        if (it != null && it.optBoolean("success")) {
                            myToast("操作成功")
                            // The saved record's id is read from the nested "reasons" then "data"
                            // objects and becomes the id that `commitScore` sends with the skill
                            // list.
                            val obj = it.optJsonObj("reasons").optJsonObj("data")
                            commitScore(list, obj.optString("id"))
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    /**
     * 提交积分
     */
    fun commitScore(list: List<SkillDetail>, id: String) {
        HttpManager.saveSkillVolumeScoreList(list, id)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonNull>(this@AddSkillAttachActivity) {
                // The list-shaped success only closes the loading dialog and does not navigate.
                override fun onSuccess(i: Int, list: ArrayList<JsonNull>) {
                    dismissDialog()
                }

                // The single-result success opens the assessment screen with a fixed title and
                // then closes the loading dialog.
                override fun onSuccess(msg: String?, data: JsonNull?) {
                    //跳入考核页面
                    startActivity<CheckOutSectionAssessmentActivity>("title" to "出科考核")
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // A lapsed session is recognised only by an exact match on the server's
                    // message text. The stored userId is cleared, then the main screen is started
                    // before the login screen, so login ends up on top. After that, the main
                    // activity instance held by the app object is finished.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        //1.清空账号数据 2.跳转到登录页面
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        //关闭主页面
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, a missing result Intent or another request code all skip the upload.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 3) {
            //上传资源
            val path = data.getStringExtra("path")
            val file = File(path)
            // The loading dialog is dismissed in both branches of the success handler below.
            showDialog("附件上传中...", false)
            HttpManager.uploadFile(file).defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<JsonObject>(this@AddSkillAttachActivity) {
                    override fun onSuccess(data: JsonObject?) {
                        data.let {
                            dismissDialog()
                            if (it?.optBoolean("success") == true) {
                                // The server-side path is what gets stored and submitted; it is
                                // passed through `resUrl()` only when a row is opened.
                                val res = it.optString("path")
                                val attachFile = AttachFile(path = res, name = file.name)
                                files.add(attachFile)
                                // Inflated without a parent, then its label drawables are cleared
                                // and the local file name is set before the row is appended to
                                // `ll_file`.
                                val view = layoutInflater.inflate(R.layout.item_res, null)
                                val textView = view.findViewById<TextView>(R.id.tv_name)
                                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                                view.findViewById<TextView>(R.id.tv_name).text = file.name
                                ll_file.addView(view)
                                // Returning true consumes the long press, so the row's click
                                // listener does not also fire. On confirm, the row and this exact
                                // `AttachFile` are removed, so a later submit no longer sends it.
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
                                    true
                                }
                                // The type is read only from the end of the name and ignores
                                // case, so "a.PDF" or "b.JPG" opens the previewer.
                                if (file.name.endsWith("pdf", true)) {
                                    // Names ending in pdf open the previewer in PDF mode with the
                                    // resolved URL.
                                    view.setOnClickListener {
                                        startActivity<PreViewActivity>(
                                            "url" to res.resUrl(),
                                            "type" to PreViewActivity.TYPE_PDF,
                                            "title" to "附件详情"
                                        )
                                    }
                                } else if (file.name.endsWith("jpg", true) || file.name.endsWith("png", true) || file.name.endsWith(
                                        "jpeg", true
                                    )
                                ) {
                                    // Names ending in jpg, png or jpeg open the same previewer in
                                    // image mode.
                                    view.setOnClickListener {
                                        startActivity<PreViewActivity>(
                                            "url" to res.resUrl(),
                                            "type" to PreViewActivity.TYPE_IMG,
                                            "title" to "附件详情"
                                        )
                                    }
                                } else {
                                    // Any other extension asks for confirmation and then fires an
                                    // ACTION_VIEW Intent on the resolved URL, leaving the choice
                                    // of handling app to the system.
                                    view.setOnClickListener {
                                        val dialog = TipDialog()
                                        dialog.arguments = bundleOf("msg" to "是否下载该文件？")
                                        dialog.callback = object : TipDialog.OnClickCallback {
                                            override fun onOk() {
                                                val intent = Intent()
                                                intent.action = Intent.ACTION_VIEW
                                                intent.data = Uri.parse(res.resUrl())
                                                startActivity(intent)
                                            }

                                            override fun onCancel() {

                                            }

                                        }
                                        dialog.show(supportFragmentManager, "download")
                                    }
                                }
                            } else {
                                dismissDialog()
                                // A failed response with no "msg" value shows a generic message.
                                myToast(it?.optString("msg") ?: "附件上传失败")
                            }
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)

                    }
                })
        }
    }
}
