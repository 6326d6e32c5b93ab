// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): the headless fragment that receives the answers.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import io.reactivex.ObservableEmitter

class RxPermissionsFragment : Fragment() {
    private val pending = HashMap<Int, ObservableEmitter<Boolean>>()
    private var nextCode = 1

    fun ask(permissions: Array<String>, emitter: ObservableEmitter<Boolean>) {
        // Each call gets its own code, masked to 0..255; RxPermissions uses one fixed code and
        // matches answers by permission.
        val code = nextCode++ and 0xff
        pending[code] = emitter
        @Suppress("DEPRECATION")
        requestPermissions(permissions, code)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val emitter = pending.remove(requestCode) ?: return
        emitter.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        emitter.onComplete()
    }
}
