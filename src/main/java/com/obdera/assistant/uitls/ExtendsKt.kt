@file:JvmName("ExtendsKt")

package com.obdera.assistant.uitls

import com.obdera.assistant.HuachuangApp

fun String.resUrl():String = if(!this.startsWith("http")) HuachuangApp.path+this else this

/** Compares two dotted version strings part by part as numbers; a missing or non-numeric part counts as 0. */
fun compareVersion(a: String, b: String): Int {
    val x = a.split(".")
    val y = b.split(".")
    for (i in 0 until maxOf(x.size, y.size)) {
        val p = x.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
        val q = y.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
        if (p != q) return p.compareTo(q)
    }
    return 0
}
