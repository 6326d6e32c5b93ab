/*
 * Collects a start date, an end date, a headman and a reason for stopping training, then submits
 * them with HttpManager.stopStudy once the user confirms in a TipDialog. Picked dates are written
 * into the text views, and those views are what validation and submission read back.
 * ChooseHeadmanActivity is launched for a result, and onActivityResult puts the name on screen and
 * the id in teacherId. A successful submit returns RESULT_OK and closes the screen.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateDialog
import com.obdera.assistant.dialog.ChoosePastDateDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.ChooseHeadmanActivity
import kotlinx.android.synthetic.main.acitivity_stop_study.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class StopStudyActivity : TransparentStatusBarActivity() {
    override fun initClick() {
        tv_start_date.setOnClickListener {
            ChoosePastDateDialog().apply {
                setCallback(object : ChoosePastDateDialog.Callback {
                    override fun onOk(s: String) {
                        // Turns the dialog's year/month/day form into dash-separated text, so
                        // Y年M月D日 becomes Y-M-D. The end-date click and the submit read this text
                        // back.
                        this@StopStudyActivity.tv_start_date.text = s.replace("年", "-").replace("月", "-").replace("日", "")
                    }
                })
            }.show(supportFragmentManager, "start")
        }

        tv_end_date.setOnClickListener {
            // The end-date picker needs the chosen start date, so it is read from the view and
            // handed to ChooseDateDialog under the startTime argument.
            val startTime = tv_start_date.text.toString()
            if (startTime.isEmpty()) {
                myToast("请先选择开始日期")
                return@setOnClickListener
            }
            ChooseDateDialog().apply {
                arguments = bundleOf("startTime" to startTime)
                setCallback(object : ChooseDateDialog.Callback {
                    override fun onOk(s: String) {
                        this@StopStudyActivity.tv_end_date.text = s.replace("年", "-").replace("月", "-").replace("日", "")
                    }
                })
            }.show(supportFragmentManager, "end")
        }

        tv_teacher.setOnClickListener {
            // Uses request code 1; the chosen name and id come back in onActivityResult.
            startActivityForResult<ChooseHeadmanActivity>(1)
        }

        tv_action.setOnClickListener {
            // Checks run in the order start date, end date, reason, and the first empty one shows
            // its toast and stops the submit; the remark is never checked.
            val startDate = tv_start_date.text.toString()
            if (startDate.isEmpty()) {
                myToast("请选择开始日期")
                return@setOnClickListener
            }
            val endDate = tv_end_date.text.toString()
            if (endDate.isEmpty()) {
                myToast("请选择结束日期")
                return@setOnClickListener
            }
            val reason = et_reason.text.toString()
            if (reason.isEmpty()) {
                myToast("请填写原因")
                return@setOnClickListener
            }
            TipDialog().apply {
                arguments = bundleOf("msg" to "是否确认终止培训？")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // The dates and reason are captured when the button is tapped, but the
                        // remark is read only when OK is pressed. teacherId is sent as currently
                        // held, which is null if no headman was picked.
                        HttpManager.stopStudy(
                            startDate,
                            endDate,
                            teacherId,
                            reason,
                            this@StopStudyActivity.et_remark.text.toString()
                        ).defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<String>(this@StopStudyActivity) {
                                // The list-shaped success carries nothing used here, so it only
                                // closes the progress dialog.
                                override fun onSuccess(code: Int, list: ArrayList<String>) {
                                    dismissDialog()
                                }

                                override fun onSuccess(msg: String?, data: String?) {
                                    this@StopStudyActivity.myToast("提交成功")
                                    // RESULT_OK tells the screen that opened this one that a
                                    // request was submitted.
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                    dismissDialog()
                                }

                                override fun isShowToast(): Boolean = true

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    dismissDialog()
                                    // Session expired: clear the stored user and go back to login
                                    if (msg == "未登录或登录失效") {
                                        SPUtils.instance().remove("userId").apply()
                                        // LoginActivity is started after MainActivity so that it
                                        // lands on top of it.
                                        this@StopStudyActivity.startActivity<MainActivity>()
                                        this@StopStudyActivity.startActivity<LoginActivity>()
                                        HuachuangApp.mainActivity?.finish()
                                    }
                                }
                            })
                    }

                    override fun onCancel() {

                    }

                })
            }.show(supportFragmentManager, "stop")
        }
    }

    /**
     * Set only by onActivityResult from the id extra, and null until a headman is picked.
     */
    var teacherId: String? = null
    override fun initView() {
        setTitle("终止培训")
    }

    override fun setContentView(): Int {
        return R.layout.acitivity_stop_study
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is not checked, so any OK result that carries data overwrites the shown
        // headman and teacherId.
        if (resultCode == Activity.RESULT_OK && data != null) {
            tv_teacher.text = data.getStringExtra("name")
            teacherId = data.getStringExtra("id")
        }
    }
}
