/*
 * Extension functions that apply defaultScheduler() to a Flowable and subscribe it to a subscriber
 * chosen by the host (activity or fragment) and by which callbacks the caller passes. Every
 * function casts its callbacks to Any?-typed forms so that one untyped subscriber class serves all
 * result types. The ResultData forms also cast the stream itself. In each call the host is passed
 * twice: once as owner and again as the final constructor argument.
 */
package com.obdera.assistant.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.fragment.BaseFragment
import io.reactivex.Flowable

/**
 * Full activity form, where list and error callbacks reach RequestSubscriber alongside success.
 * The casts are unchecked, so a result whose type does not match O fails only when a callback
 * receives it.
 */
fun <O, I : ResultData<O>> Flowable<I>.request(activity: BaseActivity,
                                               showToast: Boolean = true,
                                               success: (msg: String, data: O?) -> Unit,
                                               successList: (msg: Int, data: ArrayList<O>) -> Unit,
                                               error: (code: Int, msg: String) -> Unit) {
    (this as Flowable<ResultData<Any?>>).defaultScheduler().subscribe(RequestSubscriber(successList as (Int, ArrayList<*>) -> Unit, activity, success as (String, Any?) -> Unit, showToast, error, activity))
}

/**
 * Short activity form with only a success callback. showToast still defaults to true and is handed
 * to the subscriber.
 */
fun <O, I : ResultData<O>> Flowable<I>.request(activity: BaseActivity,
                                               showToast: Boolean = true,
                                               success: (msg: String, data: O?) -> Unit) {
    (this as Flowable<ResultData<Any?>>).defaultScheduler().subscribe(InlinedRequestSubscriber1(activity, success as (String, Any?) -> Unit, showToast, activity))


}


/**
 * For streams whose items are not ResultData: each raw item goes straight to success, with no
 * message or code.
 */
fun <O> Flowable<O>.simpleRequest(activity: BaseActivity,
                                  success: (data: O) -> Unit) {
    this.defaultScheduler().subscribe(SimpleActivitySubscriber(success as (Any?) -> Unit, activity, activity))


}

/**
 * Fragment counterpart of simpleRequest, with the fragment as both owner and final argument.
 */
fun <O> Flowable<O>.simpleRequestByF(fragment: BaseFragment,
                                     success: (data: O) -> Unit) {
    this.defaultScheduler().subscribe(SimpleFragmentSubscriber(success as (Any?) -> Unit, fragment, fragment))


}


/**
 * Fragment form of the full request; FragmentSubscriber takes the fragment first, unlike
 * the activity form.
 */
fun <O, I : ResultData<O>> Flowable<I>.requestByF(fragment: BaseFragment,
                                                  showToast: Boolean = true,
                                                  success: (msg: String, data: O?) -> Unit,
                                                  successList: (msg: Int, data: ArrayList<O>) -> Unit,
                                                  error: (code: Int, msg: String) -> Unit) {
    (this as Flowable<ResultData<Any?>>).defaultScheduler().subscribe(FragmentSubscriber(fragment, successList as (Int, ArrayList<*>) -> Unit, success as (String, Any?) -> Unit, showToast, error, fragment))
}

/**
 * Fragment short form, which mirrors the activity short form with a fragment-bound subscriber.
 */
fun <O, I : ResultData<O>> Flowable<I>.requestByF(fragment: BaseFragment,
                                                  showToast: Boolean = true,
                                                  success: (msg: String, data: O?) -> Unit) {
    (this as Flowable<ResultData<Any?>>).defaultScheduler().subscribe(InlinedFragmentSubscriber1(fragment, success as (String, Any?) -> Unit, showToast, fragment))


}
