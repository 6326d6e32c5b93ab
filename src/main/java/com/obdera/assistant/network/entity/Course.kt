/*
 * Holds one course record, with a default for every field so a record can be built when values are
 * missing, and Serializable so the whole object can be passed along as one value. Three computed
 * properties turn the integer status into a label, a color resource and an icon resource, all
 * keyed on the same codes 0 to 3.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

data class Course(
        val courseName: String = "",
        val teacherName: String = "",
        val teacherId: String = "",
        val created: String = "",
        val courseId: String = "",
        val evalId: String? = "",
        val evalStatus: Boolean = false,
        val id: String? = "",
        val listId: String = "",
        val majorName: String = "",
        val moduleName: String = "",
        val natureId: String = "",
        val natureName: String = "",
        val repeatFlag: Boolean = false,
        val canCheckInFlag: Boolean = false,
        val canCheckOutFlag: Boolean = false,
        val secretaryName: String? = "",
        val assistantName: String? = "",
        val teachRecordId: String? = "",
        val serialNo: String = "",
        val status: Int = 0,
        val studentId: String = "",
        val termId: String = "",
        val termName: String = "",
        val scheduleDate: String = "",
        val fromTime: String = "",
        val toTime: String = "",
        val place: String = "",
        val content: String = "",
        val teachWayName: String = "",
        val studentNum: Int = 0,
        val totalScore: Int = 0,
        val maxNum: Int = 0,
        val year: Int = 0,
        val hours: Int = 0,
        val years: Int = 0
) : Serializable {
    /**
     * Status 0 means class pending, 1 in class, 2 ended and 3 suspended; any other code gives an
     * empty label.
     */
    val stateStr: String
        get() = when (status) {
            0 -> "待上课"
            1 -> "上课中"
            2 -> "已结束"
            3 -> "已停课"
            else -> ""
        }
    /**
     * Codes 1 and 2 share green, so only the label tells them apart; other codes return 0, which
     * is not a resource id.
     */
    val stateColor: Int
        get() = when (status) {
            0 -> R.color.tvOrange
            1 -> R.color.colorGreen
            2 -> R.color.colorGreen
            3 -> R.color.colorRed
            else -> 0
        }
    /**
     * The icons follow the same grouping as the colors, with 1 and 2 sharing one icon and other
     * codes returning 0.
     */
    val stateIcon: Int
        get() = when (status) {
            0 -> R.mipmap.icon_list_other
            1 -> R.mipmap.icon_list_approved
            2 -> R.mipmap.icon_list_approved
            3 -> R.mipmap.icon_list_refuse
            else -> 0
        }
}
