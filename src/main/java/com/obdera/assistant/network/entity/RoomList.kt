/*
 * Pairs Room rows with a total count, defaulting to empty and zero.
 */
package com.obdera.assistant.network.entity

data class RoomList(
    val rows: List<Room> = emptyList(),
    val total: Int = 0
)
