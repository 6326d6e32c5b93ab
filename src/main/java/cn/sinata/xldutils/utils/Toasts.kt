package cn.sinata.xldutils.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import cn.sinata.xldutils.application.BaseApplication

fun Context.myToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

// A dialog fragment's callers toast after dismissing it (e.g. a request answered after the confirm dialog
// closed): once detached, the toast goes through the application.
fun Fragment.myToast(msg: String) {
    (context ?: BaseApplication.instance).myToast(msg)
}

// Two-argument form: myToast(context, msg).
@JvmName("myToastOn")
fun myToast(context: Context, msg: String) = context.myToast(msg)
