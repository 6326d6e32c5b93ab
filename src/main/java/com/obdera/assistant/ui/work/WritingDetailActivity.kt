/*
 * Shows one workload record passed in through the launching intent, adds its attachments as
 * clickable rows, and loads its review progress from the server. initView fills the fields and
 * starts the progress request; initClick wires the approve and refuse buttons. Both paths go
 * through TipDialog confirmations before calling review, which posts the decision and closes the
 * screen with RESULT_OK on success. The progress and review requests handle a login-expired error
 * the same way: they clear the stored userId and reopen the main and login screens.
 */
package com.obdera.assistant.ui.work

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isImage
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.defaultScheduler

import com.google.gson.JsonNull
import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Progress
import com.obdera.assistant.network.entity.Work
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.PreViewActivity
import com.obdera.assistant.uitls.resUrl

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import java.util.ArrayList

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.setImageResource
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

/**
 * All screen content comes from the single Work held in data; no other field stores state.
 */
class WritingDetailActivity : TransparentStatusBarActivity() {

    /**
     * Read on first use from the "data" extra and cast to Work, so a missing extra or one of
     * another type throws as soon as initView touches it.
     */
    private val data by lazy {
        intent.getSerializableExtra("data") as Work
    }


    override fun setContentView(): Int {
        return R.layout.activity_writing_detail
    }

    override fun initView() {
        setTitle("工作量详情")
        // The bottom buttons and the reason area stay hidden unless the user is not a student and
        // the record's status is 11; only then can this screen approve or refuse.
        if (HuachuangApp.isStudent||data.status!=11){

        }else{
            findViewById<LinearLayout>(R.id.ll_bottom).visible()
            findViewById<ConstraintLayout>(R.id.cl_reason).visible()
        }
        // The request is started before the fields are filled, but rows are added only in its
        // callback, so the order here does not affect what is shown.
        getData()
        findViewById<TextView>(R.id.tv_room).text = data.sectionName
        // Keeps the first ten characters, so writeDate must be at least that long or substring
        // throws.
        findViewById<TextView>(R.id.tv_time).text = data.writeDate.substring(0,10)
        findViewById<TextView>(R.id.tv_teacher).text = data.teacherName
        findViewById<TextView>(R.id.tv_num).text = data.admNo
        findViewById<TextView>(R.id.tv_name).text = data.admName
        // Shows only the first character of the gender name; a null genderName leaves the text
        // null.
        findViewById<TextView>(R.id.tv_sex).text = data.genderName?.substring(0,1)
        findViewById<TextView>(R.id.tv_main).text = data.symptom
        findViewById<TextView>(R.id.tv_current).text = data.presentDisease
        findViewById<TextView>(R.id.tv_past).text = data.pastDisease
        findViewById<TextView>(R.id.tv_body).text = data.physicalCheck
        findViewById<TextView>(R.id.tv_note).text = data.caseSummary
        findViewById<TextView>(R.id.tv_remark).text = data.remark

        if (!data.attachPath.isNullOrEmpty()){
            // attachPath is a comma-separated list of relative paths, one row per entry.
            val list = data.attachPath?.split(",") ?: emptyList()
            for (s in list) {
                // Takes the text after the last slash, e.g. "files/a/report.pdf" gives
                // "report.pdf"; with no slash, lastIndexOf returns -1 and the whole entry is used.
                val fileName = s.substring(s.lastIndexOf("/")+1)
                val inflate = layoutInflater.inflate(R.layout.item_res, null)
                inflate.findViewById<TextView>(R.id.tv_name).setText(fileName)
                findViewById<LinearLayout>(R.id.ll_res).addView(inflate)
                inflate.setOnClickListener {
                    // Storage permissions are requested on every tap, and the handler only acts
                    // once all of them are granted.
                    RxPermissions(this)
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(Consumer {
                                if (it) {//此处为申请权限成功
                                    //申请的权限全部允许
                                    if (fileName.isImage() || fileName.endsWith("pdf")) {
                                        // The type is TYPE_PDF when the name ends in "pdf" and
                                        // TYPE_IMG otherwise, and the path is turned into a full
                                        // URL by resUrl.
                                        startActivity<PreViewActivity>("url" to s.resUrl(),
                                                "type" to (if (fileName.endsWith("pdf")) PreViewActivity.TYPE_PDF else PreViewActivity.TYPE_IMG),
                                                "title" to "附件详情")
                                    } else {
                                        val dialog = TipDialog()
                                        dialog.arguments = bundleOf("msg" to "是否下载该文件？")
                                        dialog.setCallback(object : TipDialog.OnClickCallback {
                                            override fun onOk() {
                                                // A plain VIEW intent on the full URL leaves opening
                                                // or downloading the file to whichever app handles
                                                // the link.
                                                val intent = Intent()
                                                intent.action = "android.intent.action.VIEW"
                                                val uri = Uri.parse(s.resUrl())
                                                intent.data = uri
                                                startActivity(intent)
                                            }

                                            override fun onCancel() {
                                            }
                                        })
                                        dialog.show(supportFragmentManager, "download")
                                    }
                                }else{
                                    //只要有一个权限禁止，执行以下操作
                                    myToast("请在应用设置中打开文件读写权限")
                                }
                            })
                }
            }
            // The files section becomes visible only when attachPath is non-empty.
            findViewById<ConstraintLayout>(R.id.cl_files).visible()
        }
    }

    private fun getData() {
        // Records without a process instance have no review history, so no request is made and the
        // progress list stays empty.
        if(data.processInstanceId.isNullOrEmpty()){
            return
        }
        HttpManager.progress(data.processInstanceId,data.id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Progress>(this){
                    // Adds one row per Progress entry to ll_progress, in the order the server
                    // returns them; the text color and icon come from each entry's stateColor and
                    // stateImg resources.
                    override fun onSuccess(code: Int, list: ArrayList<Progress>){
                        list.forEach {
                            val inflate = layoutInflater.inflate(R.layout.item_review_progress, null)
                            // The avatar is a relative path joined to the base from
                            // HuachuangApp.path.
                            inflate.findViewById<SimpleDraweeView>(R.id.iv_head_1).setImageURI(HuachuangApp.path+it.avatar)
                            inflate.findViewById<TextView>(R.id.tv_name_1).text = it.name
                            inflate.findViewById<TextView>(R.id.tv_level).text = it.title
                            inflate.findViewById<TextView>(R.id.tv_reason).text = it.content
                            inflate.findViewById<TextView>(R.id.tv_state_1).text = it.stateStr
                            inflate.findViewById<TextView>(R.id.tv_state_1).setTextColorResource(it.stateColor)
                            inflate.findViewById<ImageView>(R.id.iv_state_1).setImageResource(it.stateImg)
                            findViewById<LinearLayout>(R.id.ll_progress).addView(inflate)
                        }
                        dismissDialog()
                    }

                    // A single-object reply adds no rows and only closes the loading dialog.
                    override fun onSuccess(msg: String, data: Progress?) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true

                    }


                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // On the login-expired message, the stored userId is removed, MainActivity
                        // and then LoginActivity are started so the login screen sits on top, and
                        // the instance held in HuachuangApp.mainActivity, if any, is finished.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            val activity = HuachuangApp.mainActivity
                            activity?.finish()
                        }
                    }
                })

    }

    override fun initClick() {
        // Approval needs no typed reason; review() falls back to a default text.
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "确定同意该审批吗？")
            dialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    review()
                }

                override fun onCancel() {
                }
            })
            dialog.show(supportFragmentManager, "agree")
        }
        findViewById<TextView>(R.id.tv_refuse).setOnClickListener {
            val reason = findViewById<EditText>(R.id.et_reason)
            // Refusing is blocked until a reason is entered, so a refusal always carries the
            // user's own text.
            if (reason.text.toString().isEmpty()) {
                myToast("请填写拒绝原因")
                return@setOnClickListener
            }
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "确定拒绝该审批吗？")
            dialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    review(0)
                }

                override fun onCancel() {
                }
            })
            dialog.show(supportFragmentManager, "refuse")
        }
    }
    /**
     * status is 1 for approve (the default) and 0 for refuse.
     */
    fun review(status:Int = 1) {
        var s = findViewById<EditText>(R.id.et_reason).text.toString()
        // An empty reason is sent as "同意", which only happens on the approve path since refuse has
        // already checked the field.
        s = if (s.isEmpty()) "同意" else s
        // Sends reason, process instance id, record id, status and task id to the approvalProcess
        // endpoint.
        HttpManager.leaveCheck(s,data.processInstanceId,data.id,status,data.taskId,"inpatientcase/approvalProcess")
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonNull>(this){
                    override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {

                        dismissDialog()
                    }

                    // A successful review shows a toast, returns RESULT_OK to the caller and
                    // closes this screen.
                    override fun onSuccess(msg: String, data: JsonNull?) {
                        myToast("审批成功！")
                        setResult(Activity.RESULT_OK)
                        finish()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }


                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // Same login-expired handling as in getData.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            val activity = HuachuangApp.mainActivity
                            activity?.finish()
                        }
                    }
                })
    }

}
