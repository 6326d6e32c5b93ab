/*
 * Lets the user switch the app between English, simplified Chinese and traditional Chinese. The
 * stored language and country are read from SPUtils to preselect a radio button. Each radio change
 * records the chosen pair in two fields. The action button compares that pair with the stored one
 * before asking for confirmation in a TipDialog. On confirmation LanguageUtil applies the pair,
 * the activity returns result code 102 and finishes.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.utils.LanguageUtil
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import kotlinx.android.synthetic.main.activity_choose_language.*
import org.jetbrains.anko.bundleOf
import java.util.Locale

class ChooseLanguageActivity : TransparentStatusBarActivity() {

    /**
     * Read lazily on first access and then fixed for this activity's life; defaults to "zh" when
     * nothing is stored, and the country value defaults to "CN" the same way.
     */
    val currentLanguage by lazy { SPUtils.instance().getString("language", "zh") }

    val currentCountry by lazy { SPUtils.instance().getString("country", "CN") }

    private var language = ""
    private var country = ""

    override fun initClick() {

        tv_action.setOnClickListener {
            // If the selection matches what is stored, no dialog opens and nothing is saved.
            if (language == currentLanguage && country == currentCountry) return@setOnClickListener
            TipDialog().apply {
                arguments = bundleOf("msg" to "是否确认切换该语言？")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        LanguageUtil.setLanguage(language, country, this@ChooseLanguageActivity)
                        // Result code 102 tells the caller that the language was changed.
                        setResult(102)
                        finish()
                    }

                    override fun onCancel() {

                    }

                })
            }.show(supportFragmentManager, "lag")
        }

        // Only these three ids update the fields; any other checked id leaves the last pair in
        // place.
        rg_language.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.tv_english -> {
                    language = Locale.ENGLISH.language
                    country = Locale.ENGLISH.country

                }
                R.id.tv_simple -> {
                    language = Locale.SIMPLIFIED_CHINESE.language
                    country = Locale.SIMPLIFIED_CHINESE.country
                }
                R.id.tv_traditional -> {
                    language = Locale.TRADITIONAL_CHINESE.language
                    country = Locale.TRADITIONAL_CHINESE.country
                }
            }
        }
    }

    override fun initView() {
        setTitle("语言切换")
        // Example: stored zh/TW checks traditional, zh with any other country checks simplified,
        // and any non-zh language checks English.
        if (currentLanguage == "zh") {
            if (currentCountry == "TW") {
                tv_traditional.isChecked = true
            } else {
                tv_simple.isChecked = true
            }
        } else {
            tv_english.isChecked = true
        }

    }

    override fun setContentView() = R.layout.activity_choose_language
}
