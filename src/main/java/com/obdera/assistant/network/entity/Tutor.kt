/*
 * Immutable value record pairing a student with a teacher, along with major, title, source and
 * start details.
 */
package com.obdera.assistant.network.entity

/**
 * Every parameter has a default, so omitted fields become empty strings, false or zero.
 */
data class Tutor(
        val genderName: String = "",
        val majorId: String = "",
        val majorName: String = "",
        val serialNo: String = "",
        val sourceName: String = "",
        val startDate: String = "",
        val startYear: String = "",
        val status: Boolean = false,
        val studentId: String = "",
        val studentName: String = "",
        val studentStatus: Int = 0,
        val teacherId: String = "",
        val teacherName: String = "",
        val titleName: String = ""
)
