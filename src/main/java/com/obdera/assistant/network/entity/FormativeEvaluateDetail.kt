/*
 * Holds one record pairing teacher and student scores with names, ids and section details, and
 * carries data with no logic of its own.
 */
package com.obdera.assistant.network.entity

/**
 * All 22 properties are non-null vars used by the generated equals and hashCode, so changing one
 * after using the object as a hash set entry or map key changes its hash.
 */
data class FormativeEvaluateDetail(
    var id: String,
    var teacherTotalScore: Double,
    var teacherScore: Double,
    var studentTotalScore: Double,
    var studentScore: Double,
    var studentEvaluateFlag: String,
    var evaluateTimes: String,
    var created: String,
    var teacherSectionName: String,
    var teacherName: String,
    var serialNo: String,
    var startYear: Int,
    var sourceName: String,
    var majorName: String,//专业
    var sectionName: String,
    var studentName: String,
    var studentNo: String,
    var studentEvalId: String,
    var teacherEvalId: String,
    var teacherStaffId: String,
    var studentStaffId: String,
    var studentMajorName: String
)
