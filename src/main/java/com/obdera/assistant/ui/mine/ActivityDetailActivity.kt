/*
 * Shows one teaching activity passed in the intent as a serialized TeachActivity. It lets a
 * teacher publish, start or finish it, lets a participant who arrived by scan check in or out, and
 * lets attachments be uploaded, previewed, downloaded or deleted. initView reads the extras, fills
 * the fields, calls setStateUI, then starts the file, resource and (for teachers) member requests.
 * The bottom button either sends a check-in through HttpManager.checkin (scan mode) or changes the
 * status through updateActivityState. An upload runs tv_file → SelectPhotoDialog →
 * onActivityResult → uploadFile → createAttach → getRes, and every request reacts to the
 * expired-login message by clearing the stored userId and opening the login screen.
 */
package com.obdera.assistant.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isImage
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.visible
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckIn
import com.obdera.assistant.network.entity.CheckInEduDetail
import com.obdera.assistant.network.entity.ClassFile
import com.obdera.assistant.network.entity.TeachActivity
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.uitls.resUrl
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_activity_detail.*
import kotlinx.android.synthetic.main.item_res.view.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.io.File

class ActivityDetailActivity : TransparentStatusBarActivity() {
    /**
     * Set from the "data" extra in initView; every click handler and request reads data.id, so
     * nothing may touch it before initView has run.
     */
    private lateinit var data: TeachActivity
    /**
     * True when the screen was opened from a scanned code; it hides editing and uploading and
     * makes the bottom button send a check-in or check-out instead of a status change.
     */
    private val isScan by lazy { intent.getBooleanExtra("isScan", false) }
    /**
     * Member id taken from the "id" extra, or "" when absent; getData overwrites it with the
     * server's activityMember.id after a successful check-in.
     */
    private lateinit var id: String
    /**
     * Passed unchanged to QRCodeActivity; it is not read anywhere else here.
     */
    private val type by lazy { intent.getStringExtra("type") }
    /**
     * Filled by setStateUI in scan mode only, and compared against "checkIn" and "checkOut" to
     * decide which button to show.
     */
    private var action: String? = null
    /**
     * Scan-mode step from the "state" extra: 0 means nothing left to do, 1 means awaiting check-in
     * and 2 means awaiting check-out.
     */
    var state = 0
    override fun initClick() {
        tv_file.setOnClickListener {
            // Request code 1; onActivityResult does not check the code, so this is the only launch
            // whose result it expects.
            startActivityForResult<SelectPhotoDialog>(1, "useFile" to true)
        }
        tv_begin.setOnClickListener {
            // Disabled so a second tap cannot send a duplicate request; the scan error path and
            // updateActivityState's success and error turn it back on.
            tv_begin.isEnabled = false
            // Scan mode sends "checkIn" when state is 1 and "checkOut" otherwise, along with the
            // activity id, section id and the "TeachActivity" kind.
            if (isScan) {
                // an empty member id is sent as null
                defaultScheduler(HttpManager.checkin(data.id, if (id.isEmpty()) null else id,
                        data.sectionId, if (state == 1) "checkIn" else "checkOut", "TeachActivity"))
                        .subscribe(object : ResultDataSubscriber<CheckInEduDetail>(this) {
                            override fun isShowToast() = true
                            // The list-shaped success is not expected from this call, so it only
                            // closes the progress dialog.
                            override fun onSuccess(i: Int, item: ArrayList<CheckInEduDetail>) {
                                dismissDialog()
                            }

                            override fun onSuccess(msg: String?, data: CheckInEduDetail?) {
                                myToast(if (state == 1) "签到成功" else "签退成功")

                                setResult(Activity.RESULT_OK)
                                tv_begin.gone()
                                // Moves one step forward: after a check-in (1) the screen waits
                                // for check-out (2), and after a check-out (2) it drops to 0,
                                // where setStateUI hides the bottom bar.
                                state = if (this@ActivityDetailActivity.state == 1) 2 else 0
                                setStateUI()
                                // Fetches the member record so the later check-out sends the
                                // member id created by this check-in rather than the one from the
                                // intent.
                                getData()
                                dismissDialog()
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                tv_begin.isEnabled = true
                                dismissDialog()
                                // The server signals an expired session by this exact message. The
                                // handler removes the stored userId, starts MainActivity and then
                                // LoginActivity, and finishes whatever HuachuangApp.mainActivity
                                // refers to; the same block is repeated in every request below.
                                if (msg == "未登录或登录失效") {
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }
                        })
            } else {
                // Outside scan mode, status 0 (a draft) is sent as 1, and any other status is sent
                // as 2; for example, an activity with status 1 moves to 2.
                updateActivityState(if (data.status == 0) {
                    1
                } else {
                    2
                })
            }
        }
        tv_finish.setOnClickListener {
            // Sends status 3, the value for which setStateUI hides the bottom bar and shows only
            // the detail section.
            updateActivityState(3)
        }
        tv_code_sign.setOnClickListener {
            // Opens the check-in code for this activity; the check-out button below differs only
            // in the action.
            startActivity<QRCodeActivity>("id" to data.id, "action" to "checkIn", "type" to type)
        }
        tv_code_leave.setOnClickListener {
            startActivity<QRCodeActivity>("id" to data.id, "action" to "checkOut", "type" to type)

        }
        tv_join_detail.setOnClickListener {
            startActivity<ActivityJoinDetailActivity>("id" to data.id)
        }
    }

    override fun initView() {
        data = intent.getSerializableExtra("data") as TeachActivity
        // The edit button appears only for a non-student who did not arrive by scan, and only
        // while the activity is not finished (status 3).
        if (!HuachuangApp.isStudent && !isScan) {
            if (data.status != 3) {
                titleBar.addRightButton("编辑", 0, View.OnClickListener {
                    startActivity<EditActivityActivity>("data" to data)
                })
            }
        }
        id = intent.getStringExtra("id") ?: ""
        state = intent.getIntExtra("state", 0)
        title = data.subject
        et_theme.text = data.subject
        tv_teacher.text = data.teacherName
        et_position.text = data.location
        // Keeps the first ten characters, the date part of a longer date string; a non-null value
        // must therefore have at least ten characters.
        tv_start_date.text = data.startDate?.substring(0, 10)
        tv_start_time.text = data.startTime
        tv_end_time.text = data.endTime
        tv_form.text = data.typeName
        et_content.text = data.content
        et_remark.text = data.remark
        if (HuachuangApp.isStudent || isScan) {
            tv_file.gone()
        }
        // Must run after data and state are assigned, because it branches on both.
        setStateUI()
        getFiles()
        getRes()
        // Members are loaded only for teachers; students never see the member count or the name
        // list.
        if (!HuachuangApp.isStudent)
            getMembers()
        else {
            ll_member_count.gone()
            et_member.gone()
        }
    }

    private fun getMembers() {
        // Loads the sign-in records with a null second argument and shows how many there are and
        // who they are.
        defaultScheduler(HttpManager.signDetail(data.id,null)).subscribe(object : ResultDataSubscriber<ArrayList<CheckIn>>(this) {
            override fun isShowToast() = true
            override fun onSuccess(i: Int, item: ArrayList<ArrayList<CheckIn>>) {
                dismissDialog()
            }

            override fun onSuccess(msg: String?, data: ArrayList<CheckIn>?) {
                if (!data.isNullOrEmpty()) {
                    tv_members.visible()
                    // With three records this shows "3人", and the names are joined by commas, with
                    // a missing name becoming an empty string.
                    tv_members.text = "${data!!.size}人"
                    et_member.text = data.joinToString(separator = ",", transform = { checkInEdu ->
                        checkInEdu.studentName ?: "" }
                    )
                }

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

    override fun setContentView() = R.layout.activity_activity_detail

    /**
     * Shows or hides the bottom controls. In scan mode the button appears only when the step
     * matches the code's action: state 1 with "checkIn" shows 签到, and state 2 with "checkOut"
     * shows 签退; otherwise the layout's default visibility is kept. For teachers the status picks
     * the view: 0 shows 发布, 1 shows the button with its layout text, 2 swaps it for finish and
     * shows the detail and code rows, and 3 hides the bar. A student outside scan mode gets no
     * change.
     */
    internal fun setStateUI() {
        if (isScan) {
            action = intent.getStringExtra("action")
            when (state) {
                0 -> {
                    ll_bottom.gone()
                }
                1 -> {
                    if (action == "checkIn") {
                        myToast("签到")
                        ll_bottom.visible()
                        tv_begin.visible()
                        tv_begin.text = "签到"
                        // Leaves setStateUI early; nothing after the when would run for this case
                        // anyway.
                        return
                    }

                }
                2 -> {
                    if (action == "checkOut") {
                        ll_bottom.visible()
                        tv_begin.visible()
                        tv_begin.text = "签退"
                    }
                }
            }
        } else if (!HuachuangApp.isStudent) {
            when (data.status) {
                0 -> {
                    ll_bottom.visible()
                    tv_begin.visible()
                    tv_begin.text = "发布"

                }
                1 -> {
                    ll_bottom.visible()
                    tv_begin.visible()
                }
                2 -> {
                    ll_bottom.visible()
                    tv_begin.gone()
                    tv_finish.visible()
                    ll_detail.visible()
                    ll_code.visible()
                }
                3 -> {
                    ll_bottom.gone()
                    ll_detail.visible()
                    line_detail.visible()
                }
            }
        }
    }

    /**
     * Reloads the check-in detail after a check-in, and only copies the member id into id, falling
     * back to "" when the server gives none.
     */
    internal fun getData() {
        defaultScheduler(HttpManager.checkInEduDetail(data.id)).subscribe(object : ResultDataSubscriber<CheckInEduDetail>(this) {
            override fun isShowToast() = true
            override fun onSuccess(i: Int, item: ArrayList<CheckInEduDetail>) {
                dismissDialog()
            }

            override fun onSuccess(msg: String?, data: CheckInEduDetail?) {
                if (data != null) {
                    id = data.activityMember?.id ?: ""
                }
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

    /**
     * Builds one row per class file under ll_file. It appends without clearing first, which suits
     * its single call from initView; an empty list hides the section title.
     */
    private fun getFiles() {
        defaultScheduler(HttpManager.classFile(data.id)).subscribe(object : ResultDataSubscriber<ClassFile>(this) {
            override fun isShowToast() = true
            override fun onSuccess(i: Int, item: ArrayList<ClassFile>) {
              dismissDialog()
            }

            override fun onSuccess(msg: String?, data: ClassFile?) {
                data?.list?.let {
                    if (it.isEmpty()) {
                        tv_title_1.gone()
                        return@let
                    }
                    tv_title_1.visible()
                    // Each row is inflated from item_res, shows the file name, and opens the file
                    // on click.
                    it.forEach {file->
                        val inflate = layoutInflater.inflate(R.layout.item_res, null)
                        inflate.tv_name.text = file.name
                        ll_file.addView(inflate)
                        inflate.setOnClickListener {
                            RxPermissions(this@ActivityDetailActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
                                // Images and PDFs open in PreViewActivity with type 2 for a name
                                // ending in "pdf" and 1 for an image. A path starting with "http"
                                // is used as is, and any other path is prefixed with
                                // HuachuangApp.path (resUrl).
                                if(isImage(file.name)||file.name.endsWith("pdf", true)){
                                    val type = if (file.name.endsWith("pdf", true)) {
                                        2
                                    } else {
                                        1
                                    }
                                    startActivity<PreViewActivity>("url" to file.attachPath.resUrl(), "type" to type,"title" to "附件详情")
                                }else{
                                    // Any other file type asks for confirmation, then hands the
                                    // resUrl form of the path to an ACTION_VIEW intent so another
                                    // app can fetch it.
                                    TipDialog().apply {
                                        arguments = bundleOf("msg" to "是否下载该文件？")
                                        setCallback(object : TipDialog.OnClickCallback {
                                            override fun onOk() {
                                                val intent = Intent()
                                                intent.action = Intent.ACTION_VIEW
                                                intent.data = Uri.parse(file.attachPath.resUrl())
                                                this@ActivityDetailActivity.startActivity(intent)
                                            }

                                            override fun onCancel() {

                                            }
                                        })
                                        show(supportFragmentManager, "download")
                                    }
                                }
                            }
                        }
                    }
                }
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

    /**
     * Lists the activity's resources under ll_res. It clears the container first because
     * createAttach calls it again after every upload. The section title is hidden only for a
     * student or scanner with an empty list, so teachers always see it as the place to add files.
     */
    internal fun getRes() {
        defaultScheduler(HttpManager.classRes(data.id)).subscribe(object : ResultDataSubscriber<ClassFile>(this) {
            override fun isShowToast() = true
            override fun onSuccess(i: Int, item: ArrayList<ClassFile>) {
              dismissDialog()
            }

            override fun onSuccess(msg: String?, data: ClassFile?) {
                data?.list?.let {
                    if ((HuachuangApp.isStudent||isScan)&&it.isEmpty()) {
                        tv_title_2.gone()
                        return@let
                    }
                    tv_title_2.visible()
                    ll_res.removeAllViews()
                    it.forEach {file->
                        val inflate = layoutInflater.inflate(R.layout.item_res, null)
                        inflate.tv_name.text = file.name
                        ll_res.addView(inflate)
                        // Only non-students get long-press deletion. After the server confirms,
                        // just that row is removed locally and the list is not reloaded.
                        if(!HuachuangApp.isStudent)
                        inflate.setOnLongClickListener {
                            TipDialog().apply {
                                arguments = bundleOf("msg" to "是否确认删除该附件？")
                                setCallback(object : TipDialog.OnClickCallback {
                                    override fun onOk() {
                                        defaultScheduler(HttpManager.deleteAttachFile(file.id,file.attachPath)).subscribe(object : ResultDataSubscriber<JsonNull>(this@ActivityDetailActivity) {
                                            override fun isShowToast() = true
                                            override fun onSuccess(msg: String?, data: JsonNull?) {
                                                this@ActivityDetailActivity.ll_res.removeView(inflate)
                                                dismissDialog()
                                            }
                                            override fun onSuccess(i: Int, item: ArrayList<JsonNull>) {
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

                                    override fun onCancel() {

                                    }
                                })
                                show(supportFragmentManager, "del")

                            }
                            // Returning true consumes the long press, so the click listener below
                            // does not also fire.
                            true
                        }
                        // The click handling matches getFiles: preview for images and PDFs, and a
                        // download prompt for anything else.
                        inflate.setOnClickListener {
                            RxPermissions(this@ActivityDetailActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
                                if(isImage(file.name)||file.name.endsWith("pdf", true)){
                                    val type = if (file.name.endsWith("pdf", true)) {
                                        2
                                    } else {
                                        1
                                    }
                                    startActivity<PreViewActivity>("url" to file.attachPath.resUrl(), "type" to type,"title" to "附件详情")
                                }else{
                                    TipDialog().apply {
                                        arguments = bundleOf("msg" to "是否下载该文件？")
                                        setCallback(object : TipDialog.OnClickCallback {
                                            override fun onOk() {
                                                val intent = Intent()
                                                intent.action = Intent.ACTION_VIEW
                                                intent.data = Uri.parse(file.attachPath.resUrl())
                                                this@ActivityDetailActivity.startActivity(intent)
                                            }

                                            override fun onCancel() {

                                            }
                                        })
                                        show(supportFragmentManager, "download")
                                    }
                                }
                            }
                        }
                    }
                }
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

    /**
     * Shows the progress dialog and sends the new status. On success it stores the status locally,
     * refreshes the controls, shows a toast, reports RESULT_OK to the caller and closes the
     * screen.
     */
    internal fun updateActivityState(status: Int) {
        showDialog()
        defaultScheduler(HttpManager.updateActivityState(status, data.id)).subscribe(object : ResultDataSubscriber<JsonNull>(this) {
            override fun isShowToast() = true
            override fun onSuccess(msg: String?, data: JsonNull?) {

                tv_begin.isEnabled = true
                // Qualified because the callback's own parameter is also named data.
                this@ActivityDetailActivity.data.status = status
                setStateUI()
                myToast("发布成功")
                setResult(Activity.RESULT_OK)
                finish()
                dismissDialog()
            }
            override fun onSuccess(i: Int, item: ArrayList<JsonNull>) {
                
                dismissDialog()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                tv_begin.isEnabled = true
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

    /**
     * Registers an uploaded file with the given type code under the given activity id. A
     * successful result reloads the resource list through getRes, which closes the dialog. A
     * rejected result closes the dialog and shows the server message, and a null result does
     * nothing.
     */
    fun createAttach(name: String, id: String, url: String, typeCode: String) {
        defaultScheduler(HttpManager.createActivityFile(name, id, url, typeCode))
                .subscribe(object : ResultCommonSubscriber<ResultData<JsonObject>?>(this) {
                    override fun onSuccess(msgBean:ResultData<JsonObject>?) {
                        if (msgBean != null) {
                            if (msgBean.success) {
                                getRes()
                            } else {
                                dismissDialog()
                                msgBean.msg?.let { myToast(it) }
                            }
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }

    /**
     * Handles the picker's result: the returned "path" extra is treated as a local file path and
     * uploaded while a non-cancelable progress dialog is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val path = data.getStringExtra("path")
            val file = File(path)
            showDialog("附件上传中...", false)
            defaultScheduler(HttpManager.uploadFile(file)).subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                override fun onSuccess(json:JsonObject?) {
                    dismissDialog()
                    // On success the server's "path" value becomes the attachment URL and the
                    // local file name its display name; every upload is registered with the type
                    // code "photo".
                    if (json != null && json.optBoolean("success")) {
                        val url = json.optString("path")
                        val name = file.name
                        // The qualifier is needed because this method's Intent parameter is also
                        // named data and would otherwise shadow the TeachActivity field.
                        createAttach(name, this@ActivityDetailActivity.data.id, url, "photo")
                    } else {
                        dismissDialog()
                        myToast(json?.optString("msg") ?: "附件上传失败")
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
        }
    }

}
