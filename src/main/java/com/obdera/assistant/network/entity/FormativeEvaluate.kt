/*
 * Holds one record of student and teacher scores, dates and identifiers as a mutable value object
 * that Java serialization can write whole.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor. Equality and
 * hashCode use all properties, so changing any of them after the object is used as a hash key
 * changes its hash. Scores are kept as unparsed strings.
 */
data class FormativeEvaluate(
    var id: String? = null,
    var endDate: String? = null,
    var evaluateTimes: Int = 0,
    var formativeDate: String? = null,
    var sectionName: String? = null,
    var sourceName: String? = null,
    var startYear: Int? = null,
    var sectionId: String? = null,
    var staffId: String? = null,
    var startDate: String? = null,
    var studentEvaluateFlag: Boolean? = null,
    var studentId: String? = null,
    var studentName: String? = null,
    var studentNo: String? = null,
    var studentScore: String? = null,
    var studentTotalScore: String? = null,
    var teacherEvalId: String? = null,
    var teacherId: String? = null,
    var teacherName: String? = null,
    var teacherScore: String? = null,
    var teacherSerialNo: String? = null,
    var teacherTotalScore: String? = null,
    var transferId: String? = null,
    var created: String? = null,
    var majorName: String? = null,
    var serialNo: String? = null,
    var studentEvalId: String? = null,
    var studentStaffId: String? = null,
    var teacherStaffId: String? = null
) : Serializable
