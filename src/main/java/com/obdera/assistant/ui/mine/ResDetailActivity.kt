/*
 * Shows one resource passed in through the intent extra "data", filling text views from it and
 * rendering its HTML content, then asks the server for the full record to list its attachments.
 * initView does the fills and then calls getData. Each attachment row, when tapped, requests
 * storage permissions, then either opens the file in PreViewActivity or, after a confirm dialog,
 * hands its URL to an outside viewer. An error whose message equals the logged-out text clears the
 * saved user id and restarts the user at the login screen.
 */
package com.obdera.assistant.ui.mine

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.widget.LinearLayout
import android.widget.TextView

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isImage
import cn.sinata.xldutils.utils.myToast

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.entity.SectionRes
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.uitls.resUrl
import com.tbruyelle.rxpermissions2.RxPermissions

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class ResDetailActivity : TransparentStatusBarActivity() {
    /**
     * Read lazily on first use in initView; the cast throws if the extra is missing or is not a
     * SectionRes.
     */
    private val data: SectionRes by lazy {
        intent.getSerializableExtra("data") as SectionRes
    }

    override fun initClick() {

    }

    override fun initView() {
        setTitle("入科资料")
        findViewById<TextView>(R.id.tv_name).text = data.name
        findViewById<TextView>(R.id.tv_year).text = data.years.toString()
        findViewById<TextView>(R.id.tv_section).text = data.sectionName
        findViewById<TextView>(R.id.tv_key).text = data.keywords
        findViewById<TextView>(R.id.tv_read_count).text = data.readNum.toString()
        findViewById<TextView>(R.id.tv_writer).text = data.userName
        // created must be non-null and at least 16 characters long, or this throws; only the first
        // 16 characters are shown, so anything after them is dropped.
        findViewById<TextView>(R.id.tv_time).text = data.created!!.substring(0, 16)
        findViewById<TextView>(R.id.tv_remark).text = data.remark
        // The flags overload of Html.fromHtml exists only from API 24. Older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(data.content, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
        else
            findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(data.content)
        // Runs after the fields are filled, so the page shows the intent's copy while the
        // attachment request is in flight.
        getData()
    }

    override fun setContentView() = R.layout.activity_res_detail

    private fun getData() {
        // Only the id from the intent's copy is sent; the fields shown above are not refreshed
        // from the reply.
        HttpManager.resDetail(data.id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<SectionRes>(this@ResDetailActivity) {
                    override fun isShowToast(): Boolean = true

                    // The list form of the reply adds no rows and only closes the loading dialog.
                    override fun onSuccess(code: Int, data: ArrayList<SectionRes>) {
                        dismissDialog()
                    }

                    // This data parameter is the server's reply and shadows the activity's field;
                    // a null reply or a null attachList adds nothing but still closes the dialog.
                    override fun onSuccess(msg: String?, data: SectionRes?) {
                        data?.attachList?.forEach { file ->
                            val view = layoutInflater.inflate(R.layout.item_res, null)
                            view.find<TextView>(R.id.tv_name).text = file.name
                            // Rows are appended to ll_res in attachList order, one per attachment.
                            findViewById<LinearLayout>(R.id.ll_res).addView(view)
                            view.setOnClickListener {
                                // Permissions are requested on every tap rather than once up
                                // front; the combined result is true only when both are granted.
                                RxPermissions(this@ResDetailActivity)
                                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .subscribe { granted ->
                                            if (granted) {
                                                // Images and names ending in lowercase "pdf" are
                                                // previewed in-app; every other file goes to the
                                                // download prompt.
                                                if (file.name.isImage() || file.name.endsWith("pdf")) {
                                                    // The pdf test is checked first for the type, so
                                                    // "a.pdf" gets TYPE_PDF and any other image name
                                                    // gets TYPE_IMG.
                                                    startActivity<PreViewActivity>("url" to file.path.resUrl(), "type" to (if (file.name.endsWith("pdf")) PreViewActivity.TYPE_PDF else PreViewActivity.TYPE_IMG), "title" to "附件详情")
                                                } else {
                                                    TipDialog().apply {
                                                        arguments = bundleOf("msg" to "是否下载该文件？")
                                                        callback = object : TipDialog.OnClickCallback {
                                                            // The resolved URL goes out as a VIEW intent, so
                                                            // whichever installed app handles that URL opens or
                                                            // downloads it.
                                                            override fun onOk() {
                                                                val intent = Intent()
                                                                intent.action = "android.intent.action.VIEW"
                                                                val uri = Uri.parse(file.path.resUrl())
                                                                intent.data = uri
                                                                this@ResDetailActivity.startActivity(intent)
                                                            }

                                                            // Cancelling only closes the dialog.
                                                            override fun onCancel() {

                                                            }

                                                        }
                                                    }.show(supportFragmentManager, "download")
                                                }
                                            } else {
                                                myToast("请在应用设置中打开文件读写权限")
                                            }
                                        }
                            }
                        }
                        dismissDialog()
                    }

                    // Base handling runs first, then the loading dialog is closed for every error.
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // Only this exact message text triggers the logout path.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            // MainActivity is started beneath LoginActivity so that leaving login
                            // lands on the main screen.
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            // Finishes the MainActivity that the application object holds, if it
                            // holds one.
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }
}
