/*
 * Shows one Task passed in the launching intent and lets the reviewer approve or reject it.
 * initView fills the header from the Task and, unless status is 0, requests the approval progress
 * list and the attachment list, inflating one row per item into ll_progress and ll_file. The
 * approve and refuse buttons, shown only for status 11, each confirm through a TipDialog before
 * review sends the decision, and success returns RESULT_OK and closes the screen. All three
 * requests share one error path that clears the stored userId and routes to login when the server
 * reports an expired session.
 */
package com.obdera.assistant.ui.work

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.network.entity.Progress
import com.obdera.assistant.network.entity.Task
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.PreViewActivity
import com.obdera.assistant.uitls.resUrl
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_task_review.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.find
import org.jetbrains.anko.setImageResource
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

//任务详情
class TaskReviewActivity : TransparentStatusBarActivity() {
    /**
     * Read lazily from the "data" extra on first access, which happens in initView; a missing or
     * non-Task extra fails the cast at that point.
     */
    private val data by lazy { intent.getSerializableExtra("data") as Task }

    override fun initClick() {

        // Approving needs no reason, because review() defaults status to 1 and substitutes a fixed
        // approval text for an empty reason.
        tv_agree.setOnClickListener {

            with(TipDialog())
            {
                arguments = bundleOf("msg" to "确定同意该审批吗？")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        review()
                    }

                    override fun onCancel() {
                    }

                })
                show(supportFragmentManager, "agree")
            }
        }
        tv_refuse.setOnClickListener {
            // A rejection must carry a typed reason; with an empty field only a toast appears and
            // no dialog opens.
            if (et_reason.text.toString().isEmpty()) {
                myToast("请填写拒绝原因")
                return@setOnClickListener
            }
            with(TipDialog())
            {
                arguments = bundleOf("msg" to "确定拒绝该审批吗？")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // Status 0 marks the decision as a rejection, as opposed to the default 1
                        // used by the agree button.
                        review(0)
                    }

                    override fun onCancel() {
                    }

                })
                show(supportFragmentManager, "refuse")
            }
        }
    }

    override fun initView() {

        setTitle(data.stateStr)
        tv_name.text = data.taskName
        tv_type.text = data.typeName

        // substring(0, 10) keeps the first ten characters of each date string; a null date leaves
        // the text null, while a non-null string shorter than ten characters throws.
        tv_start_time.text = data.startDate?.substring(0, 10)
        tv_end_time.text = data.endDate?.substring(0, 10)
        tv_state.text = data.stateStr
        tv_state.setTextColorResource(data.stateColor)
        // Status 0 hides both the progress and result sections, so neither network request is
        // made; any other status makes both requests.
        if (data.status == 0) {
            cl_progress.gone()
            ll_result.gone()
        } else {
            cl_progress.visible()
            loadProgress()
            ll_result.visible()
            tv_description.text = data.doneResult
            loadAttach()
        }
        // Only status 11 exposes the approve/refuse bar and the reason input, so only then can
        // review() be reached.
        ll_bottom.visibility = if (data.status == 11) View.VISIBLE else View.GONE
        cl_reason.visibility = if (data.status == 11) View.VISIBLE else View.GONE
    }

    private fun loadProgress() {
        // Each returned Progress item becomes one inflated row appended to ll_progress; rows are
        // only ever added, so a second call would duplicate them.
        HttpManager.progress(data.processInstanceId, data.id).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Progress>(this@TaskReviewActivity) {
                override fun onSuccess(total: Int, data: ArrayList<Progress>) {
                    data.forEach {
                        val view = layoutInflater.inflate(R.layout.item_review_progress, null)
                        view.find<SimpleDraweeView>(R.id.iv_head_1)
                            .setImageURI(HuachuangApp.path + it.avatar)
                        view.find<TextView>(R.id.tv_name_1).text = it.name
                        view.find<TextView>(R.id.tv_level).text = it.title
                        view.find<TextView>(R.id.tv_reason).text = it.content
                        view.find<TextView>(R.id.tv_state_1).text = it.stateStr
                        view.find<TextView>(R.id.tv_state_1).setTextColorResource(it.stateColor)
                        view.find<ImageView>(R.id.iv_state_1).setImageResource(it.stateImg)
                        ll_progress.addView(view)
                    }
                    dismissDialog()
                }

                // The single-object success carries nothing to render, so it only hides the
                // loading dialog.
                override fun onSuccess(msg: String?, data: Progress?) {
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // On the session-expired message the stored userId is removed, MainActivity
                    // and then LoginActivity are started so login ends up on top, and the instance
                    // held in HuachuangApp.mainActivity, if any, is finished.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    private fun loadAttach() {
        HttpManager.taskAttachFile(data.id).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<AttachFile>(this@TaskReviewActivity) {
                override fun onSuccess(total: Int, data: ArrayList<AttachFile>) {
                    // An empty attachment list hides the attachment heading tv_title_4 instead of
                    // showing an empty section.
                    if (data.isEmpty())
                        findViewById<TextView>(R.id.tv_title_4).gone()
                    else
                        data.forEach { file ->
                            val view = layoutInflater.inflate(R.layout.item_res, null)
                            view.findViewById<TextView>(R.id.tv_name).text = file.name
                            ll_file.addView(view)
                            // Every tap on a file row requests storage permissions again before
                            // opening the preview.
                            view.setOnClickListener {
                                val rxPermissions = RxPermissions(this@TaskReviewActivity)


                                // RxPermissions emits true only when every requested permission is
                                // granted, so one denial takes the toast branch.
                                rxPermissions.request(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    , Manifest.permission.READ_EXTERNAL_STORAGE
                                ).subscribe { result->
                                    if (result) {

                                        // Paths starting with "http" are used as they are;
                                        // anything else is taken as relative to HuachuangApp.path (resUrl).
                                        // A name ending in "pdf" selects preview type 2,
                                        // everything else type 1.
                                        startActivity<PreViewActivity>(
                                            "url" to file.path.resUrl()
                                            , "type" to if (file.name.endsWith("pdf")) PreViewActivity.TYPE_PDF else PreViewActivity.TYPE_IMG
                                            , "title" to "附件详情"
                                        )
                                    } else {
                                        // A denial only shows a toast pointing to app settings;
                                        // the preview is not opened and no retry is scheduled.
                                        myToast("请在应用设置中打开文件读写权限")
                                    }
                                }
                            }
                        }
                    // Runs once after all rows are added, or after the heading is hidden on an
                    // empty list.
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: AttachFile?) {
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

    //同意或拒绝审批
    private fun review(status: Int = 1) {
        // The reason field is sent as typed, or replaced by the fixed approval text when empty, so
        // an approval always carries a non-empty reason; the endpoint path string is passed as the
        // last argument.
        HttpManager.leaveCheck(
            et_reason.text.toString()
                .let { if (it.isEmpty()) "同意" else it },
            data.processInstanceId
            , data.id
            , status
            , data.taskId
            , "tutortaskresult/approvalProcess"
        )
            .defaultScheduler().subscribe(object : ResultDataSubscriber<JsonNull>(this) {
                // A list-shaped success is not treated as completion: the dialog is hidden but the
                // screen stays open and no result is set.
                override fun onSuccess(total: Int, data: ArrayList<JsonNull>) {
                    dismissDialog()
                }

                // Only the single-object success counts as done: it toasts, sets RESULT_OK so the
                // caller can refresh, and finishes this screen.
                override fun onSuccess(msg: String?, data: JsonNull?) {
                    myToast("审批成功！")
                    setResult(Activity.RESULT_OK)
                    finish()
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // Same session-expired handling as the two load requests.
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
     * Supplies the layout resource for this screen.
     */
    override fun setContentView() = R.layout.activity_task_review
}
