/*
 * Loads the signed-in user's profile into the layout and lets them replace the avatar through a
 * chain of calls. Tapping the head opens SelectPhotoDialog under request code 1, and its "path"
 * extra is uploaded. The upload response's "path" is then saved through updateAvatar, and only
 * after that is the image swapped and RESULT_OK set. attachURL, filled by getData, is the prefix
 * joined to every relative avatar path, and the progress dialog opened in upload stays up until
 * updateAvatar answers or a step fails.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.UserInfo
import org.jetbrains.anko.startActivityForResult
import java.io.File

/**
 * The user's own profile. Tapping the avatar picks a photo, uploads it and saves it as the new
 * avatar; the screen then returns RESULT_OK so the caller reloads the user.
 */
class MyUserInfoActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_my_user_info

    private val ivHead by lazy { findViewById<SimpleDraweeView>(R.id.iv_head) }
    /**
     * The prefix for relative image paths. It stays empty until getData succeeds.
     */
    private var attachURL = ""

    override fun initView() {
        setTitle("个人信息")
        getData()
    }

    override fun initClick() {
        ivHead.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(1)
        }
    }

    private fun getData() {
        showDialog()
        HttpManager.getMyUserInfo().defaultScheduler()
            .subscribe(object : ResultDataSubscriber<UserInfo>(this) {
                // The profile arrives as one object, so the list callback only closes the dialog.
                override fun onSuccess(total: Int, list: ArrayList<UserInfo>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: UserInfo?) {
                    dismissDialog()
                    data?.run {
                        // The qualifier is needed because inside run the bare name is the UserInfo
                        // property. This copies that value into the activity field for later
                        // avatar updates.
                        this@MyUserInfoActivity.attachURL = attachURL
                        // A null staff or avatar leaves just the prefix as the URI.
                        ivHead.setImageURI("${attachURL}${staff?.avator ?: ""}")
                        findViewById<TextView>(R.id.tv_name).text = staff?.name
                        findViewById<TextView>(R.id.tv_sex).text = staff?.genderName
                        findViewById<TextView>(R.id.tv_office).text = staff?.sectionName
                        findViewById<TextView>(R.id.tv_major).text = staff?.majorName
                    }
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                }
            })
    }

    private fun upload(file: File) {
        // The dialog is not closed on a successful upload; updateAvatar closes it, so one dialog
        // covers both requests.
        showDialog("头像上传中...", false)
        HttpManager.uploadFile(file).defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                override fun onSuccess(data: JsonObject?) {
                    // Success needs both a body and its "success" flag. The "path" returned is
                    // relative and is passed on as given.
                    if (data != null && data.optBoolean("success")) {
                        updateAvatar(data.optString("path"))
                    } else {
                        dismissDialog()
                        myToast("上传失败")
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    dismissDialog()
                }
            })
    }

    private fun updateAvatar(path: String) {
        HttpManager.updateAvatar(path).defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                override fun onSuccess(data: JsonObject?) {
                    dismissDialog()
                    if (data != null && data.optBoolean("success")) {
                        // Shows the new avatar from the uploaded path directly, without reloading
                        // the profile.
                        ivHead.setImageURI("$attachURL$path")
                        myToast("修改成功")
                        // Set only after the save succeeds. A failed upload or save leaves the
                        // result as it was.
                        setResult(Activity.RESULT_OK)
                    } else myToast("修改失败")
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    dismissDialog()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val path = data.getStringExtra("path")
            // A null or empty path from the picker uploads nothing.
            if (!path.isNullOrEmpty()) upload(File(path))
        }
    }
}
