/*
 * Message record in which every field defaults to an empty string or zero.
 */
package com.obdera.assistant.network.entity

data class UserMsg(
        val avator: String = "",
        val categoryId: String = "",
        val content: String = "",
        val created: Long = 0,
        val name: String = "",
        val staffId: String = ""
)
