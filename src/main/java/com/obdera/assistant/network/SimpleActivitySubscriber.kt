/*
 * Passes a successful request's data straight to the success callback, with no dialog handling;
 * errors only run the base subscriber's onError.
 */
package com.obdera.assistant.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber

class SimpleActivitySubscriber(private val success: (data: Any?) -> Unit, private val activity: BaseActivity, helper: RequestHelper) : ResultCommonSubscriber<Any?>(helper) {
    override fun onSuccess(data: Any?) {

        success(data)
    }

    override fun onError(t: Throwable) {
        super.onError(t)
    }

}
