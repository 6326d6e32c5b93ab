/*
 * Holds one course-change request as a serializable record whose fields all default to an empty
 * string or zero. Three computed properties map the integer status to a label, an icon and a color
 * with the same three-way split, so they stay consistent only if edited together.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

data class CourseChange(
    val applyDate: String = "",
    val assistantName: String = "",
    val courseName: String = "",
    val userName: String = "",
    val fromAddress: String = "",
    val fromTeacherId: String = "",
    val fromTeacherName: String = "",
    val hospitalId: String = "",
    val id: String = "",
    val listId: String = "",
    val majorName: String = "",
    val moduleName: String = "",
    val natureName: String = "",
    val newFromTime: String = "",
    val newTeachDate: String = "",
    val newToTime: String = "",
    val oldFromTime: String = "",
    val oldTeachDate: String = "",
    val oldToTime: String = "",
    val processInstanceId: String = "",
    val reason: String = "",
    val secretaryName: String = "",
    val sectionName: String = "",
    val status: Int = 0,
    val taskId: String = "",
    val toAddress: String = "",
    val toTeacherId: String = "",
    val toTeacherName: String = "",
    val years: Int = 0
):Serializable{
    /**
     * Status 1 gives the rejected label, 2 the approved one, and any other value, including the
     * default 0, pending review.
     */
    val stateStr: String
        get() {
            return when (status) {
                1 -> "已驳回"
                2 -> "已审批"
                else -> "待审核"
            }
        }

    /**
     * Returns a mipmap resource id, recomputed on each read; status 5, for example, falls to the
     * other icon.
     */
    val statusIcon:Int
        get(){
            return when (status) {
                1 -> R.mipmap.icon_list_refuse
                2 -> R.mipmap.icon_list_approved
                else -> R.mipmap.icon_list_other
            }
        }

    /**
     * Returns a color resource id, not a color value, so it must be resolved through resources
     * before drawing.
     */
    val statusColor:Int
        get(){
            return when (status) {
                1 -> R.color.colorRed
                2 -> R.color.colorGreen
                else -> R.color.colorYellow
            }
        }
}
