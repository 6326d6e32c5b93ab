/*
 * Pairs a teaching activity and its member with check-in and check-out flags.
 */
package com.obdera.assistant.network.entity

/**
 * activityMember is nullable, though its default is a new instance.
 */
data class CheckInEduDetail(
    val activity: TeachActivity = TeachActivity(),
    val activityMember: ActivityMember? = ActivityMember(),
    val checkinFlag: Boolean = false,
    val checkoutFlag: Boolean = false,
    val msg: String = ""
)
