/*
 * Holds one teacher or tutor record whose constructor parameters all have defaults, so any subset
 * of fields can be filled. It is Serializable, so whole records can go through Java serialization.
 * Computed properties turn the numeric status, agreeFlag and activeStatus codes into display
 * labels, color resource ids and icon resource ids. They read the fields on every call and cache
 * nothing. The review-status mapping (stateStr, stateColor, stateIcon) is separate from the
 * tutor-choice mapping (tutorStateStr, tutorStateColor), in which status 11 overrides agreeFlag.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

/**
 * Only staffId, id, name, serialNo, teacherId and teacherName are var, so only these can change
 * after construction.
 */
data class TeacherData(
    val academicId: String? = null,
    val academicName: String? = null,
    val activeStatus: Int? = 0,
    val approvalName: String? = null,
    val assigneeId: String? = null,
    val attachScore: String? = null,
    val candidateGroups: String? = null,
    val created: String? = null,
    var staffId: String = "",

    val avatar: String? = "",
    val avator: String? = "",
    val degreeName: String? = null,
    val disciplineName: String? = null,
    val doctorTutor: String? = null,
    val email: String? = null,
    val endDate: String? = null,
    val filterCode: String? = null,
    val flowStatus: String? = null,
    val freshTutor: String? = null,
    val genderName: String? = null,
    val groupLeader: String? = null,
    val hospitalId: String? = null,
    val hospitalName: String? = null,
    var id: String = "",
    val identifyNo: String? = null,
    val isDoctorTutor: String? = null,
    val isFreshTutor: String? = null,
    val isGroupLeader: String? = null,
    val isMasterTutor: String? = null,
    val isPracticeTutor: String? = null,
    val isStdtrainTutor: String? = null,
    val joinDate: String? = null,
    val levelName: String? = null,
    val majorId: String? = null,
    val majorName: String? = null,
    var name: String? = null,
    val masterTutor: String? = null,
    val passDate: String? = null,
    val placeId: String? = null,
    val positionId: String? = null,
    val positionName: String? = "",
    val practiceTutor: String? = null,
    val processInstanceId: String? = null,
    val profGroupId: String? = null,
    val profGroupName: String? = null,
    val remark: String? = null,
    val sectionId: String? = null,
    val sectionName: String? = null,
    val selectNum: String? = null,
    val selectTrueNum: Int = 0,
    var serialNo: String? = null,
    val startDate: String? = null,
    val status: Int = 0,
    val agreeFlag: Int = 0,
    val stdtrainTutor: String? = null,
    val studentMonthNum: String? = null,
    val studentNum: String? = null,
    val taskId: String? = null,
    val taskStatus: String? = null,
    val teachNum: String? = null,
    val teachStudentNum: String? = null,
    var teacherId: String = "",
    val teacherMobile: String? = null,

    var teacherName: String? = null,
    val brief: String? = null,
    val titleName: String? = null,
    val totalScore: Double = 0.0,
    val totalTeachNum: String? = null,
    val trainCertFlag: Boolean = false,
    val trainQualifiedCertificateId: String? = null,
    val typeId: String? = null,

    val typeName: String? = null,
    val unitId: String? = null,
    val unitName: String? = null,
    val updated: String? = null,
    val userId: String? = null,

    val userName: String? = null,
    val years: String? = null,
) : Serializable {
    // Review label: 1 is rejected, 2 is approved and 11 is pending review. Any other value,
    // including the default 0, gives an empty string.
    val stateStr: String
        get() = when (status) {
            1 -> "已驳回"
            2 -> "已通过"
            11 -> "待审核"
            else -> ""
        }

    // Status 11 wins over agreeFlag. Otherwise agreeFlag 0 means awaiting the tutor's choice, 1
    // means agreed, and any other value means given up. For example, status 2 with agreeFlag 5
    // gives given up.
    val tutorStateStr: String
        get() = if (status == 11) "待审核"
        else when (agreeFlag) {
            0 -> "待导师选择"
            1 -> "同意"
            else -> "放弃"
        }

    // activeStatus is nullable, so null falls to the else branch and gives an empty string. 0
    // means in service, 1 suspended and 2 deregistered.
    val activeStatusStr
        get() = when (activeStatus) {
            0 -> "在职"
            1 -> "停职"
            2 -> "注销"
            else -> ""
        }

    // Checks run in the same order as tutorStateStr so the color matches the label. Pending or
    // awaiting is yellow, agreed is green and anything else is red.
    val tutorStateColor
        get() = when {
            status == 11 -> R.color.colorYellow
            agreeFlag == 0 -> R.color.colorYellow
            agreeFlag == 1 -> R.color.colorGreen
            else -> R.color.colorRed
        }

    // Unlike stateStr, unmatched codes such as 0 and 11 give yellow rather than nothing.
    val stateColor: Int
        get() = when (status) {
            1 -> R.color.colorRed
            2 -> R.color.colorGreen
            else -> R.color.colorYellow
        }

    // Falls back the same way as stateColor: every status except 1 and 2 shows icon_list_other.
    val stateIcon: Int
        get() = when (status) {
            1 -> R.mipmap.icon_list_refuse
            2 -> R.mipmap.icon_list_approved
            else -> R.mipmap.icon_list_other
        }
}
