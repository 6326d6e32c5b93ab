/*
 * Wraps attendance entries with a date, message and success flag.
 */
package com.obdera.assistant.network.entity

data class CheckingInRecord(
    val data: List<AttendanceData> = emptyList(),
    val date: String = "",
    val msg: String = "",
    val success: Boolean = false
)
