package cn.sinata.xldutils.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.myToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.myToast(msg: String) {
    context?.myToast(msg)
}

// Two-argument form: myToast(context, msg).
@JvmName("myToastOn")
fun myToast(context: Context, msg: String) = context.myToast(msg)
