/*
 * Shows a screen with a study-details title over its layout and sets no click handlers or data.
 */
package com.obdera.assistant.ui.work

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import com.obdera.assistant.R

class StudyDetailActivity : TransparentStatusBarActivity() {
    override fun initClick() {

    }

    override fun initView() {
        setTitle("学习详情")
    }

    override fun setContentView() = R.layout.activity_study_detail
}
