/*
 * Shows five assessment categories, and each tap opens a score list for the category that was
 * tapped. The screen that opens depends on HuachuangApp.isStudent: StudentScoreListActivity for
 * students and AdminScoreListActivity otherwise. Both screens receive the same two extras,
 * "titleName" and "typeValue".
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import kotlinx.android.synthetic.main.activity_check_type.*
import org.jetbrains.anko.startActivity

class CheckTypeActivity : TransparentStatusBarActivity() {
    /**
     * All five handlers differ only in their view and their typeValue (0 to 4). isStudent is read
     * on every click, not once at setup. A new category needs a new index in both branches.
     */
    override fun initClick() {
        tv_country.setOnClickListener {
            if (HuachuangApp.isStudent) {
                // For example, a student tapping tv_country sends that view's current text as
                // titleName and 0 as typeValue.
                startActivity<StudentScoreListActivity>("titleName" to tv_country.text, "typeValue" to 0)
            } else {
                startActivity<AdminScoreListActivity>("titleName" to tv_country.text, "typeValue" to 0)
            }

        }
        tv_hospital.setOnClickListener {
            if (HuachuangApp.isStudent) {
                startActivity<StudentScoreListActivity>("titleName" to tv_hospital.text, "typeValue" to 1)
            } else {
                startActivity<AdminScoreListActivity>("titleName" to tv_hospital.text, "typeValue" to 1)
            }
        }
        tv_check_out_section.setOnClickListener {
            if (HuachuangApp.isStudent) {
                startActivity<StudentScoreListActivity>("titleName" to tv_check_out_section.text, "typeValue" to 2)
            } else {
                startActivity<AdminScoreListActivity>("titleName" to tv_check_out_section.text, "typeValue" to 2)
            }
        }
        tv_simulated.setOnClickListener {
            if (HuachuangApp.isStudent) {
                startActivity<StudentScoreListActivity>("titleName" to tv_simulated.text, "typeValue" to 3)
            } else {
                startActivity<AdminScoreListActivity>("titleName" to tv_simulated.text, "typeValue" to 3)
            }
        }
        // This screen sends no typeValue higher than 4.
        tv_check_out_hospital.setOnClickListener {
            if (HuachuangApp.isStudent) {
                startActivity<StudentScoreListActivity>("titleName" to tv_check_out_hospital.text, "typeValue" to 4)
            } else {
                startActivity<AdminScoreListActivity>("titleName" to tv_check_out_hospital.text, "typeValue" to 4)
            }
        }

    }

    override fun initView() {
        setTitle("考核")
    }

    /**
     * This layout must contain all five views that the synthetic accessors above refer to.
     */
    override fun setContentView(): Int = R.layout.activity_check_type


}
