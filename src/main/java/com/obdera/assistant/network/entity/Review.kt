/*
 * Holds one approval request: the people involved, the hospital, the original and requested
 * sections and schedules, and the approval flow's ids and status. It is Serializable, so a whole
 * record can be passed along in one piece. The three getters recompute from status on each read,
 * using the same split: 1, 2, then everything else.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

/**
 * 请求审批
 */
data class Review (
        val approvalName: String = "",
        val assigneeId: String = "",
        val candidateGroups: String = "",
        val created: String = "",
        val flowStatus: String = "",
        val fromEndDate: String = "",
        val fromScheduleId: String = "",
        val fromSectionId: String = "",
        val fromSectionName: String? = null,
        val fromStartDate: String = "",
        val hospitalId: String = "",
        val hospitalName: String = "",
        val id: String = "",
        val majorName: String = "",
        val processInstanceId: String = "",
        val reason: String = "",
        val serialNo: String = "",
        val staffId: String = "",
        val startYear: String = "",
        val status: Int = 0,//审核状态 审核中 不同意 同意
        val studentId: String = "",
        val studentName: String = "",
        val taskId: String = "",
        val taskStatus: String = "",
        val toEndDate: String = "",
        val toScheduleId: String = "",
        val toSectionId: String = "",
        val toSectionName: String? = null,
        val toStartDate: String = "",
        val userId: String = "") : Serializable {

    /**
     * 审批状态
     */
    val statusStr: String get() {
        // Any value other than 1 or 2 falls to else and reads as under review; this includes the
        // default 0 and an unexpected 3.
        return when (status) {
            1 -> "不同意";
            2 -> "同意";
            else -> "审核中";
        }
    }

    /**
     * 图标颜色
     */
    val statusColor: Int get() {
        // Keep this mapping in step with statusStr: it returns a color resource id, not a color
        // value, so callers must resolve it first.
        return when (status) {
            // Red goes with status 1, the value statusStr shows as refused.
            1 -> R.color.colorRed;
            2 -> R.color.colorGreen;
            else -> R.color.colorYellow;
        }
    }

    /**
     * 状态icon
     */
    val statusIcon: Int get() {
        // Returns a mipmap resource id, picked by the same 1, 2 and else split.
        return when (status) {
            1 -> R.mipmap.icon_list_refuse;
            2 -> R.mipmap.icon_list_approved;
            else -> R.mipmap.icon_list_other;
        }
    }

}
