/*
 * Holds one lesson record whose fields all have defaults, so it can be built with any field
 * absent, and derives a status label on each read.
 */
package com.obdera.assistant.network.entity

/**
 * 课程记录
 */
data class LessonRecord(
    val courseName: String = "",
    val created: String = "",
    val evalId: String? = "",
    val evalName: Any = Any(),
    val fromTime: String = "",
    val hours: Int = 0,
    val id: String = "",
    val place: String = "",
    val remark: Any = Any(),
    val scheduleDate: String = "",
    val scheduleListId: String = "",
    val scheduleStatus: Int = 0,
    val secretaryName: String = "",
    val startYear: Any = Any(),
    val status: Int = 0,
    val studentId: String = "",
    val studentName: String = "",
    val studyDate: String = "",
    val teacherId: String = "",
    val teacherName: String = "",
    val termId: String = "",
    val termName: String = "",
    val toTime: String = "",
    val userId: String = "",
    val year: Int = 0
) {
    /**
     * 课程状态
     */
    val stateStr: String
        get() = when (status) {
            // Status defaults to 0, so a record built without one gets this label; values other
            // than 0, 1 or 2 give an empty string.
            0 -> "待开课"
            1 -> "开课中"
            2 -> "已结束"
            else -> ""
        }
}
