/*
 * Implements RequestHelper with one progress dialog per activity. The dialog is created on first
 * use, reused by later showDialog calls, and closed by dismissDialog and again in onDestroy.
 * Request subscribers reach it only through the RequestHelper methods, just as they reach
 * errorToast.
 */
package cn.sinata.xldutils.activity

import android.content.Context
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.widget.ProgressDialog

open class BaseActivity : AppCompatActivity(), RequestHelper {

    private var progressDialog: ProgressDialog? = null

    override fun showDialog(msg: String, canCancel: Boolean) {
        // Once finish() has been called, no dialog is created or shown.
        if (isFinishing) return
        if (progressDialog == null) {
            // The cancel listener is attached once, at creation. It reads finishWhenCancelDialog()
            // at the moment of each cancel, so an override that changes its answer later still
            // takes effect.
            progressDialog = ProgressDialog(this).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setOnCancelListener {
                    if (finishWhenCancelDialog()) finish()
                }
            }
        }
        progressDialog?.apply {
            setMessage(msg)
            setCancelable(canCancel)
            setCanceledOnTouchOutside(false)
            // show() is called only when the dialog is hidden, so a repeated showDialog just
            // updates the message and the cancel flag of the visible dialog.
            if (!isShowing) show()
        }
    }

    // Whether cancelling the request dialog (back key) also closes the screen.
    open fun finishWhenCancelDialog(): Boolean = true

    override fun dismissDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }

    override fun errorToast(msg: String) {
        myToast(msg)
    }

    fun hideInputMethod() {
        val view = currentFocus ?: return
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so that it does not stay attached to a
        // window that is going away.
        dismissDialog()
        super.onDestroy()
    }
}
