package com.obdera.assistant.network.entity

import android.graphics.Color
import com.obdera.assistant.R
import java.io.Serializable

/**
 * A student (trainee) row as the lists and the detail return it. Every field has a default, so
 * Gson and a no-argument construction both work; it is passed whole between screens.
 */
data class Student(
    var id: String = "",
    var studentId: String = "",
    var staffId: String = "",
    var studentName: String = "",
    var staffName: String = "",
    var name: String = "",
    var serialNo: String = "",
    var stuSerialNo: String = "",
    var examId: String = "",
    var sequence: Int = 0,
    var genderName: String = "",
    var academicName: String = "",
    var majorName: String = "",
    var degreeName: String = "",
    var hospitalName: String = "",
    var positionName: String = "",
    var titleName: String = "",
    var sourceName: String = "",
    var sectionId: String = "",
    var sectionName: String = "",
    var year: String = "",
    var status: String = "",
    var teacherId: String = "",
    var teacherName: String = "",
    var startDate: String = "",
    var endDate: String = "",
    var mobile: String = "",
    var avator: String = "",
    var transferId: String = ""
) : Serializable {

    // Tutor choice states: 0 waits for the tutor, 1 refused, 2 passed, 11 under review.
    val stateStr: String
        get() = when (status) {
            "0" -> "待选择"
            "1" -> "已拒绝"
            "2" -> "已通过"
            "11" -> "待审核"
            else -> ""
        }

    // A colour value (not a resource id): ChooseEachOtherAdapter sets it as textColor directly.
    val stateColor: Int
        get() = when (status) {
            "1" -> Color.parseColor("#F04848")
            "2" -> Color.parseColor("#36B37E")
            else -> Color.parseColor("#FFA726")
        }

    val stateIcon: Int
        get() = when (status) {
            "1" -> R.mipmap.icon_list_refuse
            "2" -> R.mipmap.icon_list_approved
            else -> R.mipmap.icon_list_other
        }
}
