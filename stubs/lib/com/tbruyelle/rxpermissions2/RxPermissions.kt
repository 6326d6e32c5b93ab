// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): small working replacement of the members this app calls.
// It asks Android's runtime permissions through a headless fragment and emits whether all were granted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    // Emits true at once when every permission is held already; otherwise asks for the missing ones on
    // subscription and emits true only if the user grants all of them.
    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            Observable.just(true)
        } else {
            val fragment = permissionsFragment()
            Observable.create<Boolean> { emitter -> fragment.ask(missing.toTypedArray(), emitter) }
        }
    }

    private fun permissionsFragment(): RxPermissionsFragment {
        val fm = activity.supportFragmentManager
        val existing = fm.findFragmentByTag(TAG) as RxPermissionsFragment?
        if (existing != null) return existing
        val fragment = RxPermissionsFragment()
        fm.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
