/*
 * Same total-and-rows shape as LeaveList; rows defaults empty.
 */
package com.obdera.assistant.network.entity

data class LeaveRecord(
        val total: Int = 0,
        val rows: List<Leave> = mutableListOf()
)
