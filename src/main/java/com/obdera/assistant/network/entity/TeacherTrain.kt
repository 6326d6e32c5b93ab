/*
 * Holds one teacher-training record and turns its numeric status into a display label, a color
 * resource and an icon resource. All three getters switch on the same status codes, so a new code
 * has to be added to each of them. Serializable lets the whole record travel through Java
 * serialization.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

/**
 * Every property has a default except attachScore, which must be passed to the constructor, even
 * as null.
 */
data class TeacherTrain(
    val content: String = "",
    val created: String = "",
    val endDate: String = "",
    val hospitalId: String = "",
    val processInstanceId: String = "",
    val hospitalName: String = "",
    val staffName: String = "",
    val serialNo: String = "",
    val sectionName: String? = "",
    val id: String = "",
    val attachScore: String?,
    val taskId: String = "",
    val publishDate: String = "",
    val remark: String = "",
    val startDate: String = "",
    val certificateDate: String? = null,
    val status: Int = 0,
    val qualifiedFlag: Boolean = false,
    val subject: String = "",
    val code: String? = "",
    val totalLimit: Int = 0,
    val typeId: String = "",
    val typeName: String = "",
    val userId: String = "",
    val majorName: String = "",
    val userName: String = "",
    val years: String = ""
):Serializable{

    val stateStr: String
        get() {
            // Codes map as 11 pending review, 2 approved, 1 rejected and 0 not submitted.
            when (status) {
                11 ->
                    return "待审核"
                2 ->
                    return "已审批"
                1 ->
                    return "已驳回"
                0 ->
                    return "未提交"
            }
            // Any other status, such as 3, yields an empty label.
            return ""
        }

    val stateColor: Int
        get() {
            when (status) {
                11 ->
                    return R.color.colorYellow
                2 ->
                    return R.color.colorGreen
                1 ->
                    return R.color.colorRed
                0 ->
                    return R.color.colorYellow
            }
            // Unknown codes fall back to yellow, the same color as pending and unsubmitted
            // records.
            return R.color.colorYellow
        }

    val stateIcon: Int
        get() {
            when (status) {
                11 ->
                    return R.mipmap.icon_list_other
                2 ->
                    return R.mipmap.icon_list_approved
                1 ->
                    return R.mipmap.icon_list_refuse
                0 ->
                    return R.mipmap.icon_list_other
            }
            // Unknown codes share the generic icon used for pending and unsubmitted records.
            return R.mipmap.icon_list_other
        }

}
