/*
 * Holds one stop-study request as a serializable record, with defaults so every field may be
 * missing from the source data. The three computed properties read the integer status and map it
 * to a label, a color resource and an icon resource, each branching on 0, 1 and 2 and treating
 * every other value alike.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

/**
 * 停止培训申请
 */
data class StopStudy(
    val created: String = "",
    val endDate: String = "",
    val hospitalId: String = "",
    val hospitalName: String = "",
    val id: String = "",
    val manualRegisterFlag: Boolean = false,
    val medicalTeamLeaderId: String = "",
    val medicalTeamLeaderName: String = "",
    val processInstanceId: String = "",
    val reason: String = "",
    val remark: String = "",
    val genderName: String = "",
    val majorName: String = "",
    val startYear: String = "",
    val identityName: String = "",
    val serialNo: String? = null,
    val sectionId: String = "",
    val sectionName: String = "",
    val sourceName: String = "",
    val startDate: String = "",
    val status: Int = 0,
    val studentId: String = "",
    val studentName: String = "",
    val taskId: String = "",
    val userId: String = "",
    val userName: String = "",
    val typeName: String = "",
    val leaveDate: String? = "",
    val traceId: String? = "",
    val traceName: String? = "",
    val provinceName: String? = "",
    val unitName: String? = "",
    val categoryName: String? = "",
    val leaveHospitalEvaluate: ArrayList<Any>? = null
) :Serializable {
    val statusStr:String
    get() {
        // Status 0 is also the default, so a record without status shows as not submitted; an
        // unlisted code such as 3 falls to the else branch and reads as under review.
        return when (status) {
            0 -> "未提交"
            1 -> "不同意"
            2 -> "同意"
            else -> "审核中"
        }
    }

    /**
     * Yields a color resource ID, not a resolved color value, so callers must resolve it through a
     * context.
     */
    val statusColor:Int
        get() {
            return when (status) {
                0 -> R.color.textColor66
                1 -> R.color.colorRed
                2 -> R.color.colorGreen
                else -> R.color.colorYellow
            }
        }

    val statusImg:Int
        get() {
            // Keep these branches matched with statusStr and statusColor, so a new status code
            // changes all three together.
            return when (status) {
                0 -> R.mipmap.icon_list_unsubmit
                1 -> R.mipmap.icon_list_refuse
                2 -> R.mipmap.icon_list_approved
                else -> R.mipmap.icon_list_other
            }
        }
}
