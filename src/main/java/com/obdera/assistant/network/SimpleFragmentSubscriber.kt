/*
 * Passes a successful request's data straight to the success callback; errors and every other
 * event are left to the base subscriber.
 */
package com.obdera.assistant.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber

class SimpleFragmentSubscriber (private val success: (data: Any?) -> Unit, private val fragment: BaseFragment, helper: RequestHelper) : ResultCommonSubscriber<Any?>(helper) {
    override fun onSuccess(data: Any?) {
        success(data)
    }
}
