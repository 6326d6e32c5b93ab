/*
 * Loads the greeting tips for WorkFragment and reacts to a lost login. On a single-object success
 * it replaces the fragment's tips with the "hello", "doubt" and "comeOn" strings, in that order,
 * and then starts the fragment's animation. Every success and error callback dismisses the
 * fragment's dialog first.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optString
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.ui.accout.LoginActivity

class DataSubscriber(
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper?,
    private val outer: GetDataSubscriber) : ResultDataSubscriber<JsonObject>(helper) {
    /**
     * A list-shaped success carries no tips, so it only closes the dialog.
     */
    override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
        fragment.dismissDialog()
    }

    override fun onSuccess(msg: String?, data: JsonObject?) {
        fragment.dismissDialog()
        // A null data object leaves the old tips and the animation untouched.
        data?.let {
            data as JsonObject
            // Clearing first keeps exactly three tips in the list after each load, instead of
            // adding to earlier ones.
            outer.workFragment.tips.clear()
            outer.workFragment.tips.add(data.optString("hello"))
            outer.workFragment.tips.add(data.optString("doubt"))
            outer.workFragment.tips.add(data.optString("comeOn"))
            outer.workFragment.startAnimation()
        }

    }

    /**
     * Whether the base class shows a toast depends on the flag passed in by the caller.
     */
    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // Only this exact not-logged-in message triggers the logout; any other error only closes
        // the dialog and goes to the base handler.
        if (msg == "未登录或登录失效") {
            // The stored userId is removed before LoginActivity opens, so the saved session is
            // gone before the user signs in again.
            SPUtils.instance().remove("userId").apply()
            fragment.startActivity(Intent(fragment.context, LoginActivity::class.java))
            HuachuangApp.mainActivity?.finish()
        }

    }
}
