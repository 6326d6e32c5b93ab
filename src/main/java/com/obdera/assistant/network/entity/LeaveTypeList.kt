/*
 * Pairs a total count with a list of LeaveType rows, defaulting to zero and an empty list.
 */
package com.obdera.assistant.network.entity

data class LeaveTypeList(
    val total: Int = 0,
    val rows: List<LeaveType> = emptyList(),
)
