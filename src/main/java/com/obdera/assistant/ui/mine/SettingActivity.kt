/*
 * Settings screen that shows a fixed version label, keeps a notification switch in step with the
 * system permission, opens other screens or agreement web pages, logs out, and checks the server
 * for a newer version. The switch state is re-read on every resume because tapping it only leaves
 * for system settings. Logout clears the stored userId, removes the push alias and closes the
 * socket before finishing with RESULT_OK. Results from child screens are passed on to this
 * screen's caller.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Switch
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.visible
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.H5Activity
import com.obdera.assistant.uitls.NotificationUtil
import com.obdera.assistant.uitls.compareVersion
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SettingActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_setting

    override fun initView() {
        title = getString(R.string.setting)
        val tvAbout = findViewById<TextView>(R.id.tv_about)
        // The label is a literal rather than read from the package; checkVersion compares against
        // the same literal.
        tvAbout.text = "版本号3.9.6"

    }

    override fun onResume() {
        super.onResume()

        // Read here and not in initView, so that coming back from system settings shows the
        // permission as it now is.
        findViewById<Switch>(R.id.switch_notify).isChecked = NotificationUtil.isNotifyEnabled(this)

    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_change).setOnClickListener {
            // Both this and BaseSettingActivity use request code 1, and onActivityResult ignores
            // the request code, so their results are handled the same way.
            startActivityForResult<ChangeRoleActivity>(1)
        }
        findViewById<TextView>(R.id.tv_safety).setOnClickListener {
            startActivity<AccountSafetyActivity>()
        }
        findViewById<TextView>(R.id.tv_base).setOnClickListener {
            startActivityForResult<BaseSettingActivity>(1)
        }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            startActivity<H5Activity>(
                "title" to "隐私协议",
                "url" to "${HuachuangApp.baseUrl}account/getPrivacyAgreement"
            )
        }
        findViewById<TextView>(R.id.tv_user).setOnClickListener {
            startActivity<H5Activity>(
                "title" to "用户协议",
                "url" to "${HuachuangApp.baseUrl}account/getUserAgreement"
            )
        }
        findViewById<TextView>(R.id.tv_about).setOnClickListener {
            //检测更新
            checkVersion(true)
        }
        //配置推送权限
        findViewById<Switch>(R.id.switch_notify).setOnClickListener {
            // The tap does not grant or revoke anything itself; the checked state is set again
            // from the real permission in onResume.
            NotificationUtil.gotoSetting(this)
        }
        findViewById<TextView>(R.id.tv_action).setOnClickListener {

            val dialog = TipDialog().apply {
                arguments = bundleOf("msg" to "是否确认退出登录？")
            }
            dialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // The local login marker goes first, then the push alias for this device (0 is
                    // the sequence number passed to JPush), so no further pushes are tied to this
                    // user.
                    SPUtils.instance().remove("userId").apply()
                    //取消极光推送标识
                    JPushInterface.deleteAlias(this@SettingActivity, 0)
                    // Set before finish so the caller receives RESULT_OK and can react to the
                    // logout.
                    setResult(Activity.RESULT_OK)
                    //关闭ws连接
                    (application as HuachuangApp).closeWS()
                    finish()

                }

                override fun onCancel() {
                }

            })
            dialog.show(supportFragmentManager, "Logout")
        }

    }

    /**
     * With update true, the user also gets an update dialog or a "latest version" toast; with
     * false, only the new_version marker is shown or hidden.
     */
    private fun checkVersion(update: Boolean) {

        HttpManager.getVersion().defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                override fun onSuccess(data: JsonObject?) {
                    // A null payload only dismisses the progress dialog and leaves the marker as
                    // it was.
                    dismissDialog()
                    data?.let {
                        // Dot-separated segments are compared as numbers, so "3.10.0" sorts
                        // above "3.9.6". Must match the label set in initView.
                        if (compareVersion(data.optString("version"), "3.9.6") > 0) {
                            //新版本   做相应操作
                            findViewById<TextView>(R.id.new_version).visible()
                            if (update) {
                                val dialog = TipDialog().apply {
                                    arguments = bundleOf("msg" to "检查到新版本，是否立即更新？")
                                }
                                dialog.setCallback(object : TipDialog.OnClickCallback {
                                    override fun onOk() {
                                        // The VIEW intent passes the server's url field to
                                        // whichever app handles it, for example a browser.
                                        startActivity(Intent().apply {
                                            action = "android.intent.action.VIEW"
                                            // this.data is needed because a bare data here would
                                            // name the onSuccess parameter, not the Intent's
                                            // property.
                                            this.data = Uri.parse(it.optString("url"))
                                        })
                                    }

                                    override fun onCancel() {

                                    }

                                })
                                dialog.show(supportFragmentManager, "up")
                            }
                        } else {
                            findViewById<TextView>(R.id.new_version).gone()
                            if (update) {
                                myToast( "当前已经是最新版本了")
                            }
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Every child result code is forwarded, including RESULT_CANCELED. For example, a child
        // returning 102 sets 102 here and then closes this screen, so the code reaches the next
        // caller up.
        setResult(resultCode)
        if (resultCode == 102)
            finish()
    }
}
