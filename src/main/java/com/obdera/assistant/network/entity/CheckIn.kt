/*
 * Holds one check-in record; every field has an empty or zero default, so an instance can be built
 * with no arguments.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * Serializable lets it pass through Java serialization; the var fields can still be changed after
 * it is built.
 */
data class CheckIn(
    val checkTime: String = "",    // 签到时间
    var activityId: String = "",
    var staffId: String = "",
    val sectionId: String = "",
    val outTime: String = "",
    val sectionName: String = "",
    var studentName: String = "",      // 学员名称
    val subject: String = "",
    val serialNo: String = "",
    val id: String = "",
    val evalId: String = "",
    var teacherId: String = "",
    var type: Int = 0,
    var memberType: Int = 0,
    var teacherName: String = ""     // 教官名称
) : Serializable
