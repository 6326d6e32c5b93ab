/*
 * Holds one serializable work record, with its admission, patient, teacher, student, section,
 * shift, dates and operations, plus a review status. Three computed properties turn that status
 * into a label, a color resource and an icon resource. All three use the same status branches, so
 * they stay consistent.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

/**
 * Every property has a default, so an instance can be built with no arguments. studentName and
 * userName are the only nullable fields, and each instance gets its own empty operationList.
 */
data class Work(
    val admId: String = "",
    val admNo: String = "",
    val created: String = "",
    val author: String = "",
    val pressName: String = "",
    val gains: String = "",
    val hospitalId: String = "",
    val hospitalName: String = "",
    val id: String = "",
    //专业
    val majorId: String = "",
    val majorName: String = "",
    val operationList: List<Operation> = ArrayList(),
    val patientId: String = "",
    val patientName: String = "",
    val processInstanceId: String = "",
    //科室
    val sectionId: String = "",
    val sectionName: String = "",
    val shiftId: String = "",
    val shiftName: String = "",
    //0/1/2：待提交/已驳回/审批通过，其他待审核
    val status: Int = 0,
    val studentCount: Int = 0,
    val studentId: String = "",
    //意见
    val remark: String = "",
    val studentName: String? = "",
    val taskId: String = "",
    val teacherId: String = "",
    val teacherName: String = "",
    val admName: String = "",
    val genderName: String = "",
    val symptom: String = "",
    val presentDisease: String = "",
    val pastDisease: String = "",
    val caseSummary: String = "",
    val physicalCheck: String = "",
    val transferId: String = "",
    val transferName: String = "",
    val typeId: String = "",
    val userId: String = "",
    val userName: String? = "",
    val startDate: String = "",
    val endDate: String = "",
    val typeName: String = "",
    val writeDate: String = "",
    val studentTypeName: String = "",
    val attachPath: String = "",
    val workDate: String = ""
) : Serializable {
    //审核状态字符串
    val stateStr get() = when (status) {
        // These getters have no backing field, so they are recomputed on each read and are left
        // out of equals and serialization. Any unlisted status, such as 3 or -1, falls to else and
        // shows 待审核.
        0 -> "待提交"
        1 -> "已驳回"
        2 -> "审批通过"
        else -> "待审核"
    }

    //审核状态颜色
    val stateColor get() = when (status) {
        // This yields a color resource id, not a color value, so the caller must resolve it
        // through resources.
        0 -> R.color.textColor
        1 -> R.color.colorRed
        2 -> R.color.colorGreen
        else -> R.color.colorYellow
    }

    //审核状态图片
    val stateImg get() = when (status) {
        // For example, status 1 gives the refuse icon, colorRed and 已驳回 together.
        0 -> R.mipmap.icon_list_unsubmit
        1 -> R.mipmap.icon_list_refuse
        2 -> R.mipmap.icon_list_approved
        else -> R.mipmap.icon_list_other
    }
}
