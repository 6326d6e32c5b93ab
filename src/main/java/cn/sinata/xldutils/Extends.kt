package cn.sinata.xldutils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

// Top-level forms, called as visible(view) / gone(view).
@JvmName("visibleView")
fun visible(view: View) = view.visible()

@JvmName("goneView")
fun gone(view: View) = view.gone()

// Work on the io scheduler, results on the main thread.
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.defaultScheduler(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("defaultSchedulerOf")
fun <T> defaultScheduler(flowable: Flowable<T>): Flowable<T> = flowable.defaultScheduler()

fun sysErr(msg: String?) {
    Log.e("xldUtils", msg ?: "null")
}

// Opens the dialer with the number filled in (no CALL_PHONE permission needed).
fun Context.callPhone(phone: String?) {
    if (phone.isNullOrEmpty()) return
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
