/*
 * Holds one task record where every field has a default, so a missing value becomes an empty
 * string, zero or false. It also turns the integer status code into a display label and a colour
 * resource.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

/**
 * Every field is a val, so changes go through the data class copy(). Equality and hashCode use all
 * constructor fields but not the two computed properties.
 */
data class Task(
    val content: String = "",
    val created: String = "",
    val doneDate: String = "",
    val doneResult: String = "",
    val endDate: String = "",
    val grade: String = "",
    val hospitalId: String = "",
    val id: String = "",
    val intimeFlag: String = "",
    val mobile: String = "",
    val processInstanceId: String = "",
    val startDate: String = "",
    val nowTime: String = "",
    val status: Int = 0,
    val stuStaffId: String = "",
    val studentEvalFlag: Boolean = false,
    val studentEvalId: String = "",
    val studentEvalName: String = "",
    val studentId: String = "",
    val studentName: String = "",
    val taskId: String = "",
    val taskName: String = "",
    val name: String = "",
    val taskResultId: String = "",
    val taskScore: Double = 0.0,
    val teacherName: String = "",
    val totalScore: Double = 0.0,
    val tutorEvalFlag: Boolean = false,
    val tutorEvalId: String = "",
    val tutorEvalName: String = "",
    val tutorEvaluateScore: String = "",
    val tutorStaffId: String = "",
    val typeName: String = "",
    val userId: String = "") : Serializable {

    // Display label for the task status code
    val stateStr: String
        get() = when (status) {
            // Codes 0, 1, 2 and 11 each map to their own label. Any other code, such as 5, yields
            // an empty string rather than failing.
            0 -> "待提交"
            2 -> "已通过"
            1 -> "已拒绝"
            11 -> "待审核"
            else -> ""
        }

    // Colour resource matching the task status code
    val stateColor: Int
        get() = when (status) {
            // This handles the same four codes as stateStr, so a new status must be added to both.
            // Unknown codes fall back to R.color.textColor, and the result is a resource id, not a
            // colour value.
            0 -> R.color.colorPrimary
            2 -> R.color.colorGreen
            1 -> R.color.colorRed
            11 -> R.color.tvOrange
            else -> R.color.textColor
        }
}
