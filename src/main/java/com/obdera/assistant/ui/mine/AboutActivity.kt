/*
 * Shows the about screen with a fixed version label and checks the server's latest version, once
 * silently on open and again whenever the version label is tapped. Each check toggles the
 * new-version badge. Only the tap-triggered check also shows a prompt: a dialog offering to open
 * the returned download address, or a toast saying the app is current.
 */
package com.obdera.assistant.ui.mine

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.visible
import com.google.gson.JsonObject
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.uitls.compareVersion
import kotlinx.android.synthetic.main.activity_about.*
import org.jetbrains.anko.bundleOf

class AboutActivity:TransparentStatusBarActivity(){
    override fun setContentView() = R.layout.activity_about

    override fun initView() {
        setTitle("关于我们")
        val version = findViewById<TextView>(R.id.tv_version)
        // The same literal is compared against the server version in onSuccess, so both must
        // change together.
        version.text = "3.9.6"
        // Passing false means the startup check only sets the badge, with no dialog or toast.
        checkVersion(false)
    }

    override fun initClick() {
        tv_version.setOnClickListener {
            // The progress dialog opened here is closed by dismissDialog in onSuccess.
            showDialog("检测新版本...")
            checkVersion(true)
        }
    }



    /**
     * update selects whether the user is prompted; the badge is updated on every successful
     * response regardless.
     */
    private fun checkVersion(update: Boolean){
        HttpManager.getVersion().defaultScheduler().subscribe(object : ResultCommonSubscriber<JsonObject>(this){
            override fun onSuccess(data: JsonObject?) {
                dismissDialog()
                // A null payload only closes the progress dialog and leaves the badge as it was.
                data?.let {
                    // Compares the server version with the built-in version string part by part,
                    // as numbers. Only a greater value shows the badge.
                    if(compareVersion(it.optString("version"), "3.9.6") > 0){
                        new_version.visible()
                        if(update){
                            val dialog = TipDialog()
                            dialog.arguments = bundleOf("msg" to "检查到新版本，是否立即更新？")
                            dialog.callback = object: TipDialog.OnClickCallback{
                                override fun onOk() {
                                    val intent = Intent().apply {
                                        action = Intent.ACTION_VIEW
                                        // The address comes from the "url" field of the same
                                        // response that carried the newer version.
                                        this.data = Uri.parse("${it.optString("url")}")
                                    }
                                    startActivity(intent)
                                }

                                // Cancel takes no action, so the badge stays visible.
                                override fun onCancel() {

                                }

                            }
                            dialog.show(supportFragmentManager,"up")
                        }
                    }else{
                        new_version.gone()
                        if(update) myToast("当前已经是最新版本了")
                    }
                    return
                }
            }
        })
    }

}
