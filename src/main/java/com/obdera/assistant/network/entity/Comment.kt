/*
 * Holds one comment's content, course, user and status fields, each defaulted so an instance can
 * be built with no arguments; only avatar may be null.
 */
package com.obdera.assistant.network.entity

data class Comment(
    val avatar: String? = "",
    val content: String = "",
    val courseId: String = "",
    val created: String = "",
    val id: String = "",
    val status: Int = 0,
    val userId: String = "",
    val userName: String = ""
)
