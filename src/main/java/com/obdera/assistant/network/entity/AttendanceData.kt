/*
 * Holds one attendance record as serializable data, with every field defaulted so an object can be
 * built from partial input. Its numeric status drives the display label, color resource and icon
 * resource. Code 11 has its own label but falls to the default color and icon.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R

import java.io.Serializable

data class AttendanceData(
    val address: String = "",
    val attendStatus: String = "",
    val attendStatusCode: String = "",
    val attendStatusName: String = "",
    val attendanceDate: String = "",
    val configId: String = "",
    val created: String = "",
    val hospitalId: String = "",
    val id: String = "",
    val processInstanceId: String = "",
    val taskId: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val configLatitude: Double = 0.0,
    val configLongitude: Double = 0.0,
    val validRange: String? = null,  // 允许null
    val picPath: String = "",
    val remark: String = "",
    val sectionId: String = "",
    val status: Int = 0,
    val studentId: String = "",
    val studentName: String = "",
    val serialNo: String = "",
    val userId: String = "",
    val recordStatus: Int = 0,
    val userName: String = ""
) : Serializable {
    /**
     * Any code outside 0, 1, 2 and 11, such as 5, yields an empty label rather than failing.
     */
    val stateStr: String get() {
        return when (status) {
            0 -> "未提交"
            1 -> "已驳回"
            2 -> "已审批"
            11 -> "待审核"
            else -> ""
        }
    }

    /**
     * Only 1 and 2 get distinct colors; 0, 11 and every other code share yellow.
     */
    val stateColor: Int get() {
        return when (status) {
            1 -> R.color.colorRed
            2 -> R.color.colorGreen
            else -> R.color.colorYellow  // 0.未提交 也用黄色
        }
    }

    val stateIcon: Int get() {
        return when (status) {
            1 -> R.mipmap.icon_list_refuse
            2 -> R.mipmap.icon_list_approved
            else -> R.mipmap.icon_list_other
        }
    }

    // 获取安全的validRange值，null时返回默认值
    val safeValidRange: String get() {
        // Only null falls back to "200"; any non-null value is returned as given.
        return validRange ?: "200"
    }
}
