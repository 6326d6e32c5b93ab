/*
 * Shows one teaching activity's details, lets the current member check in or out of it, and lists
 * its attached files. initView picks one of two paths. If a serialized TeachActivity arrives in
 * the intent, getFiles adds its attachments. Otherwise getData loads the full detail by id. Both
 * paths end in refreshUI. The action button sends checkin and then calls getData again, so the
 * button and join time reflect the server's new state. The three request handlers each treat a
 * login-expired error the same way: they clear the stored userId and restart the main and login
 * screens.
 */
package com.obdera.assistant.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isImage
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckInEduDetail
import com.obdera.assistant.network.entity.ClassFile
import com.obdera.assistant.network.entity.TeachActivity
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.uitls.resUrl
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_in_room_edu_detail.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class InRoomEduDetailActivity : TransparentStatusBarActivity() {

    /**
     * Read lazily and used only by getData, so it is never read when a "data" extra supplies the
     * activity.
     */
    private val id: String by lazy { intent.getStringExtra("id") }
    /**
     * Only when true does getData read the "action" extra. Otherwise action stays empty, neither
     * check branch matches, and the button is hidden.
     */
    private val isScan: Boolean by lazy { intent.getBooleanExtra("isScan", false) }
    /**
     * Set from the intent extra or from the detail response. refreshUI, the title button and the
     * check-in handler all read it.
     */
    var data: TeachActivity? = null
    /**
     * Filled by getData from activityMember, or left empty when there is none. That value is what
     * checkin sends.
     */
    var memberId: String = ""
    var action: String = ""

    /**
     * The button only becomes visible after getData has set data, which the handler below
     * dereferences with !!.
     */
    override fun initClick() {
        tv_action.setOnClickListener {
            // Disabled while the request runs so repeated taps send nothing extra. The single-item
            // success and the error paths turn it back on.
            tv_action.isEnabled = false
            // The operation comes from the button label that getData set: "签到" sends "checkIn" and
            // any other label sends "checkOut".
            HttpManager.checkin(data!!.id, memberId, data!!.sectionId, if (tv_action.text == "签到") "checkIn" else "checkOut", "TransferEducation")
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<CheckInEduDetail>(this) {
                        override fun onSuccess(code: Int, list: ArrayList<CheckInEduDetail>) {
                            dismissDialog()
                        }

                        override fun onSuccess(msg: String?, data: CheckInEduDetail?) {
                            // The label is read before getData rewrites it, so the toast names the
                            // action just completed.
                            myToast(if (tv_action.text == "签到") "签到成功" else "签退成功")
                            // Tells the launching screen that the check state changed.
                            setResult(Activity.RESULT_OK)
                            tv_action.isEnabled = true
                            // Reloading refreshes the server flags. For example, once checkinFlag
                            // comes back false, the button is hidden.
                            getData()
                            this@InRoomEduDetailActivity.dismissDialog()
                        }

                        override fun isShowToast() = true

                        override fun onError(code: Int, message: String) {
                            super.onError(code, message)
                            tv_action.isEnabled = true
                            dismissDialog()
                            // Only this exact server message triggers the logout path. Any other
                            // error just re-enables the button.
                            if (message == "未登录或登录失效") {
                                // Removing userId first, then starting MainActivity and
                                // LoginActivity, leaves the login screen on top.
                                SPUtils.instance().remove("userId").apply()

                                //重启登录页
                                startActivity<MainActivity>()
                                startActivity<LoginActivity>()

                                HuachuangApp.mainActivity?.finish()
                            }
                        }
                    })
        }
    }

    override fun initView() {
        setTitle("入科详情")
        // Until data is loaded, taps on this button do nothing.
        titleBar.addRightButton("入科资料", onClickListener = View.OnClickListener {
            if (data != null) {
                startActivity<InRoomResListActivity>(Pair("sectionId", data!!.sectionId))
            }
        })
        val temp = intent.getSerializableExtra("data")
        if (temp != null) {
            // The extra must be a TeachActivity. Any other Serializable fails this cast.
            data = temp as TeachActivity
            getFiles()
        } else getData()
    }

    private fun getFiles() {
        // Requires data to be set, which initView guarantees before calling this.
        HttpManager.classAllRes(data!!.id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ClassFile>(this) {
                    override fun onSuccess(code: Int, list: ArrayList<ClassFile>) {
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: ClassFile?) {
                        // Replaces the activity's attachList with the server's list and keeps the
                        // other fields from the intent.
                        this@InRoomEduDetailActivity.data!!.attachList = data!!.list
                        refreshUI()
                        this@InRoomEduDetailActivity.dismissDialog()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, message: String) {
                        super.onError(code, message)
                        dismissDialog()
                        if (message == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()

                            //重启登录页
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()

                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    fun getData() {
        showDialog()
        // The "action" extra is re-read on every call, including the reload after a check-in.
        if (isScan) action = intent.getStringExtra("action")
        HttpManager.checkInEduDetail(id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<CheckInEduDetail>(this) {
                    override fun onSuccess(code: Int, list: ArrayList<CheckInEduDetail>) {
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: CheckInEduDetail?) {
                        if (data != null) {
                            this@InRoomEduDetailActivity.data = data.activity
                            refreshUI()
                            // Example: with checkinFlag true and action "checkIn", the button
                            // reads "签到". With checkoutFlag true but action "checkIn", it is
                            // hidden.
                            if (data.checkinFlag && action == "checkIn") {
                                tv_action.text = "签到"
                                tv_action.visible()
                            } else if (data.checkoutFlag && action == "checkOut") {
                                tv_action.text = "签退"
                                tv_action.visible()
                            } else tv_action.gone()
                            // Refreshed on each load, so later check-ins use the member from the
                            // latest response.
                            memberId = data.activityMember?.id ?: ""
                            // This runs after refreshUI, which put typeName in tv_join_time. A
                            // non-empty checkTime overwrites it, keeping its first 16 characters,
                            // which it must have.
                            if (!data.activityMember?.checkTime.isNullOrEmpty())
                                tv_join_time.text = data.activityMember?.checkTime?.substring(0, 16) ?: ""
                        }
                        this@InRoomEduDetailActivity.dismissDialog()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, message: String) {
                        super.onError(code, message)
                        dismissDialog()
                        if (message == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()

                            //重启登录页
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()

                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    /**
     * Returns early if no activity is loaded. Otherwise it fills the text fields and rebuilds one
     * clickable row per attachment.
     */
    fun refreshUI() {
        if (data == null) return
        tv_name.text = data!!.subject
        tv_section.text = data!!.sectionName
        tv_teacher.text = data!!.teacherName
        // Shows only the first 10 characters, so startDate must be null or at least that long.
        tv_date.text = data!!.startDate?.substring(0, 10)
        tv_time.text = data!!.startTime
        tv_end_time.text = data!!.endTime
        tv_position.text = data!!.location
        tv_content.text = data!!.content
        tv_join_time.text = data!!.typeName
        tv_remark.text = data!!.remark
        // Clearing first keeps repeated refreshes, such as after getFiles or a reload, from
        // duplicating rows.
        ll_res.removeAllViews()
        data!!.attachList?.forEach { file ->
            val v = layoutInflater.inflate(R.layout.item_res, null)
            v.findViewById<TextView>(R.id.tv_name).text = file.name
            ll_res.addView(v)
            v.setOnClickListener {
                // Storage permissions are requested again on each tap, before any file is opened.
                RxPermissions(this@InRoomEduDetailActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe {
                            if (it) {
                                // Images and names ending in "pdf" open in the in-app preview.
                                // Other files go through a download prompt.
                                if (file.name.isImage() || file.name.endsWith("pdf")) {
                                    startActivity<PreViewActivity>(
                                            Pair("url", file.path.resUrl()),
                                            Pair("type", if (file.name.endsWith("pdf")) PreViewActivity.TYPE_PDF else PreViewActivity.TYPE_IMG),
                                            Pair("title", "附件详情")
                                    )
                                } else {
                                    TipDialog().apply {
                                        arguments = bundleOf(
                                                Pair("msg", "是否下载该文件？")
                                        )
                                        setCallback(object : TipDialog.OnClickCallback {
                                            override fun onCancel() {
                                            }

                                            override fun onOk() {
                                                // Hands the resolved resource URL to whatever app
                                                // handles ACTION_VIEW for it.
                                                val intent = Intent()
                                                intent.action = Intent.ACTION_VIEW
                                                intent.data = Uri.parse(file.path.resUrl())
                                                this@InRoomEduDetailActivity.startActivity(intent)
                                            }
                                        })
                                    }.show(supportFragmentManager, "download")
                                }
                            } else
                                myToast("请在应用设置中打开文件读写权限")
                        }
            }
        }
    }

    /**
     * Supplies the layout whose views the synthetic imports bind.
     */
    override fun setContentView() = R.layout.activity_in_room_edu_detail
}
