/*
 * Adds an external teaching teacher to the concert identified by the launching intent, using the
 * name and phone typed into the form. Tapping the action button checks both fields, then shows a
 * confirmation dialog. Only its OK button sends HttpManager.addConcertTeacher with a loading
 * dialog shown. The reply ends in one of three ways: finishing with RESULT_OK, closing the loading
 * dialog, or, on the session-expired message, clearing the stored user and sending the user to
 * login.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_add_concertteacher.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

/**
 * 描述：
 * 添加外院带教
 */
class AddConcertTeacherActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_add_concertteacher

    /**
     * Read lazily from the "concertId" extra and passed unchanged to the request, so a caller that
     * omits it sends null.
     */
    private val concertId by lazy { intent.getStringExtra("concertId") }

    override fun initView() {
        title = "新增外院带教"
    }

    override fun initClick() {
        // Name is checked before phone, and each empty field toasts and stops before any dialog
        // appears; only an empty string is rejected, so a field of spaces passes.
        tv_action.setOnClickListener {
            val name = et_name.text.toString()
            if (name.isEmpty()) {
                myToast("请填写名称")
                return@setOnClickListener
            }
            val mobile = et_mobile.text.toString()
            if (mobile.isEmpty()) {
                myToast("请填写电话")
                return@setOnClickListener
            }
            // Cancelling does nothing, so nothing is sent unless the user presses OK.
            val tipDialog = TipDialog()
            tipDialog.arguments = bundleOf("msg" to "是否保存？")
            tipDialog.callback = object : TipDialog.OnClickCallback {
                override fun onCancel() {
                }

                override fun onOk() {
                    showDialog()

                    val addConcertTeacher =
                            HttpManager.addConcertTeacher(name, mobile, concertId)
                    // The subscriber needs the activity as a BaseActivity, and the same reference
                    // is used to close the loading dialog from each callback.
                    val activity: BaseActivity = this@AddConcertTeacherActivity
                    addConcertTeacher.defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<String>(activity) {

                                // The list form of success only closes the loading dialog; it
                                // neither toasts nor finishes.
                                override fun onSuccess(code: Int, list: ArrayList<String>) {
                                    activity.dismissDialog()
                                }

                                override fun isShowToast(): Boolean {
                                    return true
                                }

                                // RESULT_OK tells the launching screen the teacher was saved
                                // before this screen closes.
                                override fun onSuccess(msg: String?, data: String?) {
                                    dismissDialog()
                                    myToast("提交成功")
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                    activity.dismissDialog()
                                }

                                // Only an exact match on the session-expired text triggers logout.
                                // In that case userId is removed and MainActivity is started
                                // before LoginActivity, so login ends up on top. The instance held
                                // in HuachuangApp.mainActivity is then finished, if there is one.
                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    dismissDialog()
                                    activity.dismissDialog()
                                    if (msg == "未登录或登录失效") {
                                        SPUtils.instance().remove("userId").apply()
                                        activity.startActivity<MainActivity>()
                                        activity.startActivity<LoginActivity>()
                                        HuachuangApp.mainActivity?.finish()
                                    }
                                }

                            })
                }

            }
            tipDialog.show(supportFragmentManager, "tip")

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
