/*
 * Collects a new patient's name, record number, gender, illness and apply date, and submits them
 * to the server. Gender and illness come back from picker activities through onActivityResult,
 * which stores their ids in the fields below. The date comes from a range dialog callback and goes
 * straight into its text view. Saving checks the two typed fields, then asks for confirmation in a
 * TipDialog, and only its onOk starts the request. A loading dialog stays up until one of the
 * subscriber callbacks dismisses it, and on success the screen returns RESULT_OK to its caller and
 * finishes.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseRangeDateDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_add_sicker.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AddSickerActivity : TransparentStatusBarActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_add_sicker
    }

    override fun initClick() {
        tv_gender.setOnClickListener {
            // Request code 1 must match the gender branch in onActivityResult; the "typeCode"
            // extra selects which dictionary the picker lists.
            startActivityForResult<ChooseDictionaryActivity>(1, "title" to "性别", "typeCode" to "Gender")
        }
        tv_illness.setOnClickListener {
            // Request code 2 is routed to the illness branch in onActivityResult.
            startActivityForResult<ChooseIllnessActivity>(2)
        }
        tv_apply_date.setOnClickListener {
            val dialog = ChooseRangeDateDialog()
            dialog.setCallback(object : ChooseRangeDateDialog.Callback {
                override fun onOk(dateRange: String) {
                    // Only the text is kept; the submit step later reads this text back, so no
                    // separate field holds the date.
                    tv_apply_date.text = dateRange
                }
            })
            dialog.show(supportFragmentManager, "range")
        }
        tv_action.setOnClickListener {
            val name = et_name.text.toString()
            // Only emptiness is checked, so input made only of spaces passes.
            if (name.isEmpty()) {
                myToast("请填写姓名")
                return@setOnClickListener
            }
            val admNo = et_admNo.text.toString()
            if (admNo.isEmpty()) {
                myToast("请填写病历号")
                return@setOnClickListener
            }
            // Checks run before the dialog, so confirmation is only offered when both required
            // fields are filled.
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否保存？")
            dialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onCancel() {
                }

                override fun onOk() {

                    showDialog()

                    val flowable =
                        HttpManager.addSicker(name, genderId, sectionId, admNo, illness, "${tv_apply_date.text} 00:00:00")
                    flowable.defaultScheduler().subscribe(object : ResultDataSubscriber<String>(this@AddSickerActivity) {
                        override fun onSuccess(code: Int, list: ArrayList<String>) {
                            dismissDialog()
                        }

                        override fun onSuccess(msg: String?, data: String?) {
                            dismissDialog()
                            myToast("提交成功")
                            // RESULT_OK tells the launching screen that a patient was added before
                            // this one closes.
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
                            dismissDialog()
                            // Session expired: clear the stored user and go back to login
                            if (msg == "未登录或登录失效") {
                                SPUtils.instance().remove("userId").apply()
                                startActivity<MainActivity>()
                                // Starting MainActivity first leaves LoginActivity on top of a
                                // fresh main screen.
                                startActivity<LoginActivity>()
                                HuachuangApp.mainActivity?.finish()
                            }
                        }
                    })
                }

            })
            dialog.show(supportFragmentManager, "tip")
        }
    }

    override fun initView() {
        setTitle("新增病人")
    }

    /**
     * Ids start as empty strings and are sent as-is when no choice was made.
     */
    private var genderId = ""
    private var sectionId = ""
    private var illness = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker or missing data leaves the previous choice and its id untouched.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            1 -> {
                tv_gender.text = data.getStringExtra("name")
                genderId = data.getStringExtra("id")
            }
            2 -> {
                tv_illness.text = data.getStringExtra("name")
                illness = data.getStringExtra("id")
            }
        }
    }
}
