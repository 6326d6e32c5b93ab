/*
 * Holds one teacher record and turns the integer codes status, agreeFlag and activeStatus into
 * display text, colour resources and icon resources. Serializable lets the whole record be passed
 * as one object. Each derived value is recomputed on every read, so it follows the current field
 * values.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

/**
 * Only degreeName and genderName have no default, so a caller must pass them. Every other field
 * falls back to an empty string, zero or false.
 */
data class Teacher(
        val academicId: String = "",
        val academicName: String = "",
        val activeStatus: Int = 0,
        val approvalName: String = "",
        val assigneeId: String = "",
        val attachScore: String = "",
        val candidateGroups: String = "",
        val created: String = "",
        var staffId: String? = "",
        val avatar: String? = "",
        val avator: String? = "",
        val degreeName: String?,
        val disciplineName: String = "",
        val doctorTutor: String = "",
        val email: String = "",
        val endDate: String = "",
        val filterCode: String = "",
        val flowStatus: String = "",
        val freshTutor: String = "",
        val genderName: String?,
        val groupLeader: String = "",
        val hospitalId: String = "",
        val hospitalName: String = "",
        val id: String = "",
        val identifyNo: String = "",
        val isDoctorTutor: String = "",
        val isFreshTutor: String = "",
        val isGroupLeader: String = "",
        val isMasterTutor: String = "",
        val isPracticeTutor: String = "",
        val isStdtrainTutor: String = "",
        val joinDate: String = "",
        val levelName: String = "",
        val majorId: String = "",
        val majorName: String = "",
        val name: String = "",
        val masterTutor: String = "",
        val passDate: String = "",
        val placeId: String = "",
        val positionId: String = "",
        val positionName: String? = "",
        val practiceTutor: String = "",
        val processInstanceId: String = "",
        val profGroupId: String = "",
        val profGroupName: String = "",
        val remark: String = "",
        val sectionId: String = "",
        val sectionName: String = "",
        val selectNum: String = "",
        val selectTrueNum: Int = 0,
        val serialNo: String = "",
        val startDate: String = "",
        val status: Int = 0,
        val agreeFlag: Int = 0,
        val stdtrainTutor: String = "",
        val studentMonthNum: String = "",
        val studentNum: String = "",
        val taskId: String = "",
        val taskStatus: String = "",
        val teachNum: String = "",
        val teachStudentNum: String = "",
        val teacherId: String = "",
        val teacherMobile: String = "",
        val teacherName: String = "",
        val brief: String = "",
        val titleName: String = "",
        val totalScore: Double = 0.toDouble(),
        val totalTeachNum: String = "",
        val trainCertFlag: Boolean = false,
        val trainQualifiedCertificateId: String = "",
        val typeId: String = "",
        val typeName: String = "",
        val unitId: String = "",
        val unitName: String = "",
        val updated: String = "",
        val userId: String = "",
        val userName: String = "",
        val years: String = ""
) : Serializable {

    // Maps status to a review label: 1 is rejected, 2 is approved and 11 is pending review. Any
    // other code gives an empty string.
    val stateStr: String
        get() = when (status) {
            1 -> "已驳回"
            2 -> "已通过"
            11 -> "待审核"
            else -> ""
        }

    // A status of 11 overrides agreeFlag and shows pending review. Otherwise agreeFlag 0 reads
    // awaiting tutor selection, 1 reads agreed, and any other value reads given up.
    val tutorStateStr: String
        get() {
            return if (status == 11) "待审核"
            else when (agreeFlag) {
                0 -> "待导师选择"
                1 -> "同意"
                else -> "放弃"
            }
        }

    // An activeStatus of 0 is in post, 1 is suspended and 2 is deregistered. Any other value gives
    // an empty string.
    val activeStatusStr: String
        get() {
            return when (activeStatus) {
                0 -> "在职"
                1 -> "停职"
                2 -> "注销"
                else -> ""
            }
        }

    // Uses the same branch order as tutorStateStr, so the colour matches the label. Status 11 or
    // agreeFlag 0 gives yellow, and agreeFlag 1 gives green. For example, status 2 with agreeFlag
    // 5 yields red.
    val tutorStateColor: Int
        get() {
            return if (status == 11) R.color.colorYellow
            else when (agreeFlag) {
                0 -> R.color.colorYellow
                1 -> R.color.colorGreen
                else -> R.color.colorRed
            }
        }

    // Unlike stateStr, codes other than 1 and 2, including 11 and unknown ones, fall through to
    // yellow rather than to a blank.
    val stateColor: Int
        get() {
            return when (status) {
                1 -> R.color.colorRed
                2 -> R.color.colorGreen
                else -> R.color.colorYellow
            }
        }

    // Uses the same three-way split as stateColor: 1 gives the refuse icon, 2 gives the approved
    // icon, and every other code gives the generic icon.
    val stateIcon: Int
        get() {
            return when (status) {
                1 -> R.mipmap.icon_list_refuse
                2 -> R.mipmap.icon_list_approved
                else -> R.mipmap.icon_list_other
            }
        }
}
