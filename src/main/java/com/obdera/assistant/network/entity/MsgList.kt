/*
 * Groups two optional system messages with a list of user messages.
 */
package com.obdera.assistant.network.entity

data class MsgList(
    val sysNotify: SystemMsg? = null,
    val sysInfo: SystemMsg? = null,
    val userMessage:List<UserMsg> = ArrayList()
)
