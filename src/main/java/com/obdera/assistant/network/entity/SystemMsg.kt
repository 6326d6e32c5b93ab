/*
 * Holds one message record; every field is nullable but defaults to an empty string or zero.
 */
package com.obdera.assistant.network.entity

data class SystemMsg(
    val name: String? = "",
    val id: String? = "",
    val messageId: String? = "",
    val title: String? = "",
    val status: Int? = 0,
    val categoryId:String? = "",
    val content: String? = "",
    val avatar: String? = "",
    val created: String? = "",
    val total: Int? = 0
)
