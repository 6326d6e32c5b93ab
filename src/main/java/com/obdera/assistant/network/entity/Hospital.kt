/*
 * Hospital entry whose initial property derives a one-letter key from its name.
 */
package com.obdera.assistant.network.entity

import com.github.promeg.pinyinhelper.Pinyin

data class Hospital(
        val id: String = "",
        val name: String = "",
        val server: String = "",
        val port: String = "",
        val status: Int = 0
) {


    val initial: String
        get() = if (name.startsWith("重庆")) {
            "C"
        } else {
            // Reads name[0], so an empty name throws here.
            Pinyin.toPinyin(name[0])[0].toString()
        }
}
