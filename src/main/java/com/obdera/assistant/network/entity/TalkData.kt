/*
 * Carries one talk record as a mutable, serializable bag of fields: raw ids alongside their
 * display names, free text, time strings, a status and a total count, with no behaviour of its
 * own.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * Every field is nullable yet defaults to an empty string or 0, so callers must still handle null,
 * and Serializable lets instances pass through Java serialization.
 */
data class TalkData(
    var id: String? = "",
    var hospitalId: String? = "",
    var studentId: String? = "",
    var teacherId: String? = "",
    var sectionId: String? = "",
    var typeId: String? = "",
    var wayId: String? = "",
    var userId: String? = "",
    var content: String? = "",
    var notice: String? = "",
    var processInstanceId: String? = "",
    var status: Int? = 0,
    var talkTime: String? = "",
    var location: String? = "",
    var created: String? = "",
    var remark: String? = "",
    var studentName: String? = "",
    var teacherName: String? = "",
    var sectionName: String? = "",
    var typeName: String? = "",
    var wayName: String? = "",
    var userName: String? = "",
    var majorName: String? = "",
    var startYear: String? = "",
    var serialNo: String? = "",
    var statisticMsg: String? = "",
    var totalNum: Int? = 0,
):Serializable
