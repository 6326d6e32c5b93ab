/*
 * Sign-up screen for one teacher training, which comes in as a TeacherTrain through the launching
 * Intent. The user fills in a yes/no answer, a past date and a number, and can attach a photo. The
 * photo is compressed with Luban and uploaded, and the returned path is kept in img. After a
 * TipDialog confirmation, the training id, img, date, yes/no flag and number go to
 * HttpManager.joinTeacherTrain. img stays null until an upload succeeds, so a submit made before
 * that sends null.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.util.Log
import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChoosePastDateDialog
import com.obdera.assistant.dialog.SingleWheelDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.TeacherTrain
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_join_train.*
import org.jetbrains.anko.bundleOf
import top.zibin.luban.Luban
import java.io.File
import java.util.Locale

class JoinTrainActivity : TransparentStatusBarActivity() {

    /**
     * Read on first use, which here happens in initView. If the "data" extra is missing or is not
     * a TeacherTrain, the cast throws.
     */
    val data by lazy {
        intent.getSerializableExtra("data") as TeacherTrain
    }

    override fun initClick() {
        tv_is_pass.setOnClickListener {
            SingleWheelDialog().apply {
                callback = object : SingleWheelDialog.Callback {
                    override fun onOk(s: String) {
                        this@JoinTrainActivity.tv_is_pass.text = s

                    }
                }
            }.show(supportFragmentManager, "bool")
        }
        tv_time.setOnClickListener {
            ChoosePastDateDialog().apply {
                arguments = bundleOf("pastYear" to 20
                )
                callback = object : ChoosePastDateDialog.Callback {
                    override fun onOk(s: String) {
                        // Turns the dialog's date into dash form, for example "2020年5月3日" becomes
                        // "2020-5-3" after the three replacements.
                        this@JoinTrainActivity.tv_time.text = s.replace("年", "-").replace("月", "-").replace("日", "")
                    }
                }

            }.show(supportFragmentManager, "past")
        }
        iv_file.setOnClickListener {
            // Request code 1 is not checked on return. onActivityResult treats any RESULT_OK with
            // a non-null Intent as a picked photo.
            startActivityForResult(
                Intent(
                    this,
                    SelectPhotoDialog::class.java
                ),
                1
            )
        }
        tv_action.setOnClickListener {
            TipDialog().apply {
                arguments = bundleOf("msg" to "是否确认报名？")
                callback = object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        showDialog("提交中...")
                        // The pass flag is true only when the label text is exactly "是". That
                        // makes an untouched or empty label false. Date and number are sent as the
                        // raw label texts.
                        defaultScheduler(
                            HttpManager.joinTeacherTrain(
                                data.id,
                                img, this@JoinTrainActivity.tv_time.text.toString(), this@JoinTrainActivity.tv_is_pass.text.toString() == "是",
                                this@JoinTrainActivity.et_num.text.toString()
                            )
                        ).subscribe(object : ResultDataSubscriber<JsonObject>(this@JoinTrainActivity) {
                            // The activity finishes before the progress dialog is dismissed. The
                            // caller's onActivityResult sees RESULT_OK on this path only.
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                myToast("报名成功")
                                setResult(Activity.RESULT_OK)
                                finish()
                                dismissDialog()
                            }

                            // The list form of success only closes the progress dialog. It neither
                            // sets a result nor finishes.
                            override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                // Login expiry is detected by comparing the exact server message
                                // text. Any other wording falls through with only the toast from
                                // super.
                                if (msg == "未登录或登录失效") {
                                    //未登录或者登录失效，跳转到登录界面
                                    SPUtils.instance().remove("userId").apply()
                                    // MainActivity is started before LoginActivity, so the login
                                    // screen opens above it. After that, whichever instance
                                    // HuachuangApp.mainActivity holds, if any, is finished.
                                    startActivity(
                                        Intent(
                                            this@JoinTrainActivity,
                                            MainActivity::class.java
                                        )
                                    )
                                    startActivity(
                                        Intent(
                                            this@JoinTrainActivity,
                                            LoginActivity::class.java
                                        )
                                    )
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }
                        })
                    }

                    override fun onCancel() {

                    }

                }
            }.show(supportFragmentManager, "commit")
        }

    }

    override fun setContentView(): Int {
        return R.layout.activity_join_train
    }


    /**
     * Server-side path of the uploaded photo, without the attachServer prefix. It is set only
     * after a successful upload and stays null before that.
     */
    var img: String? = null

    override fun initView() {
        setTitle("报名")
        tv_theme.text = data.subject
        tv_year.text = data.years
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // The picker returns the chosen file path in the "path" extra.
        if (resultCode == RESULT_OK && intent != null) {//选择图片成功返回
            // With Luban's ignoreBy(100), files under 100 KB are not compressed. The filter also
            // leaves empty paths and ".gif" files uncompressed.
            Luban.with(this).load(File(intent.getStringExtra("path")))
                .ignoreBy(100)
                .setTargetDir(path)
                .filter { path ->
                    !(path.isEmpty() || path.lowercase(Locale.getDefault()).endsWith(".gif"))
                }
                .setCompressListener(object : top.zibin.luban.OnCompressListener {
                    override fun onStart() {
                        // A non-cancelable progress dialog covers both the compression and the
                        // upload. It is closed on upload success, upload failure reported by the
                        // server, or compression error.
                        showDialog(canCancel = false)
                    }

                    override fun onSuccess(file: File) {
                        Log.e("HCLog", "压缩完成" + file.name)
                        defaultScheduler(HttpManager.uploadFile(file)).subscribe(object :
                            ResultCommonSubscriber<JsonObject>(this@JoinTrainActivity) {
                            override fun onSuccess(t: JsonObject?) {
                                dismissDialog()
                                // The upload counts as done only when the response has "success"
                                // set to true. Otherwise the server's "msg" is shown, or a
                                // fallback text if the response is null.
                                if (t != null && t.optBoolean("success")) {
                                    img = t.optString("path")
                                    // The preview uses attachServer plus path, while img stores
                                    // only path for the join request.
                                    iv_file.setImageURI(
                                        t.optString("attachServer") + t.optString(
                                            "path"
                                        )
                                    )
                                } else {
                                    dismissDialog()
                                    myToast(t?.optString("msg") ?: "附件上传失败")
                                }
                            }

                            override fun onError(t: Throwable) {
                                super.onError(t)
                            }

                        })
                    }

                    // A compression failure closes the dialog without a message, and img keeps its
                    // previous value.
                    override fun onError(e: Throwable) {
                        dismissDialog()
                    }

                }).launch()

        }
    }
}
