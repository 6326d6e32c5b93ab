/*
 * Holds one leave type's settings as an immutable record in which every property has a default
 * value.
 */
package com.obdera.assistant.network.entity

/**
 * With no arguments it builds empty strings, zero numbers and false flags, never nulls.
 */
data class LeaveType(
    val accumulatedFlag: Boolean = false,
    val attachFlag: Boolean = false,
    val calcTypeId: String = "",
    val calcTypeName: String = "",
    val code: String = "",
    val expirePeriod: Int = 0,
    val expireStart: String = "",
    val id: String = "",
    val maxDay: Int = 0,
    val maxTimes: Int = 0,
    val name: String = "",
    val remark: String = "",
    val status: Int = 0,
)
