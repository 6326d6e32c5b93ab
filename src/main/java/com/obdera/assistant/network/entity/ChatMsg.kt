/*
 * Carries one chat message's sender, receiver, direction, content, time and avatar as mutable
 * strings, each defaulting to empty, so a message can be built without arguments.
 */
package com.obdera.assistant.network.entity

data class ChatMsg(var senderId: String = "",
                   var senderName: String = "",
                   var receiverId: String = "",
                   var receiverName: String = "",
                   var direct: String = "",
                   var name: String = "",
                   var content: String = "",
                   var time: String = "",
                   var avatar: String = "") {
}
