/*
 * Page of Leave rows; total is set independently of rows.size.
 */
package com.obdera.assistant.network.entity

data class LeaveList(val total: Int = 0, val rows: List<Leave> = emptyList())
