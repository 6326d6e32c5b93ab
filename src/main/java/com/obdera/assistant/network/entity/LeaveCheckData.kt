/*
 * Pairs two LeaveRecord values, each defaulting to an empty one.
 */
package com.obdera.assistant.network.entity

data class LeaveCheckData(
        val leaveRecord: LeaveRecord = LeaveRecord(),
        val leaveReturn: LeaveRecord = LeaveRecord()
)
