/*
 * Runs the general settings screen. On open, the cache label shows the current cache size. Tapping
 * that label asks for confirmation in a TipDialog before all caches are cleared. Tapping the
 * language row opens ChooseLanguageActivity with request code 1. When a started activity returns
 * result code 102, this screen hands the same code to its caller and closes, so the result travels
 * up the stack.
 */
package com.obdera.assistant.ui.mine

import android.content.Intent
import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.utils.CacheCleanUtil
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivityForResult

class BaseSettingActivity : TransparentStatusBarActivity() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 102 is acted on, whatever the request code. Any other result leaves the
        // screen open.
        if (resultCode == 102) {
            setResult(resultCode)
            finish()
        }
    }

    override fun initView() {

        setTitle(getString(R.string.common))
        val cacheTv = findViewById<TextView>(R.id.tv_cache)
        cacheTv.text = CacheCleanUtil.getTotalCacheSize(this)
    }

    override fun setContentView(): Int {
        return R.layout.activity_base_setting
    }

    override fun initClick() {
        // initView and initClick each look up the same view by id.
        val cacheTv = findViewById<TextView>(R.id.tv_cache)
        cacheTv.setOnClickListener {
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否清除应用缓存?")
            dialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    CacheCleanUtil.clearAllCache(this@BaseSettingActivity)
                    // After clearing, the label is set to a fixed zero text instead of reading the
                    // size again.
                    cacheTv.text = "0.00K"
                }

                override fun onCancel() {
                }
            })
            dialog.show(supportFragmentManager, "tip")
        }

        val languageTv = findViewById<TextView>(R.id.tv_language)
        languageTv.setOnClickListener {
            startActivityForResult<ChooseLanguageActivity>(1)
        }

    }
}
