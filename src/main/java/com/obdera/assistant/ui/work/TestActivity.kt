/*
 * Minimal screen reusing the add-sicker layout with a title and no click handling.
 */
package com.obdera.assistant.ui.work

import cn.sinata.xldutils.activity.TransparentStatusBarActivity

import com.obdera.assistant.R

class TestActivity : TransparentStatusBarActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_add_sicker
    }

    override fun initView() {
        setTitle("测试")
    }

    /**
     * Runs the given lambda at once, on the caller's thread.
     */
    fun doMethod(method: () -> Unit){
        method()
    }
    override fun initClick() {


    }


}
