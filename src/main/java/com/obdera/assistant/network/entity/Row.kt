/*
 * Holds one record whose fields default to placeholder values, and derives a status label and a
 * matching color resource from checkinFlag and outStatus.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R

/**
 * Fields typed Any default to a fresh Any() rather than null. Because Any compares by identity,
 * two Rows built with all defaults are not equal under the generated equals.
 */
data class Row(
    val applyId: Any = Any(),
    val checkTime: Any = Any(),
    val checkinDate: Any = Any(),
    val checkinFlag: Int = 0,
    val checkinId: Any = Any(),
    val checkoutId: String? = null,
    val concertId: Any = Any(),
    val created: String = "",
    val outStatus: String = "",
    val endDate: String = "",
    val externFlag: Any = Any(),
    val genderName: Any = Any(),
    val grade: String = "",
    val hospitalId: Any = Any(),
    val id: String = "",
    val identifyNo: String = "",
    val majorCode: String = "",
    val majorName: String = "",
    val mberCheckTime: Any = Any(),
    val modified: String = "",
    val months: Any = Any(),
    val recordId: Any = Any(),
    val remark: String = "",
    val ruleDetailId: String = "",
    val ruleId: Any = Any(),
    val ruleName: Any = Any(),
    val sectionId: String = "",
    val sectionName: String = "",
    val serialNo: String = "",
    val sourceName: String = "",
    val staffId: String = "",
    val staffMobile: String = "",
    val staffName: String = "",
    val stageId: Any = Any(),
    val stageName: Any = Any(),
    val startDate: String = "",
    val startYear: Any = Any(),
    val status: Int = 0,
    val stuStatus: Int = 0,
    val approvalCount: Int? = 0,
    val workday: Int? = 0,
    val studentId: Any = Any(),
    val studentTypeName: Any = Any(),
    val teachVolumeId: Any = Any(),
    val teacherName: String = "",
    val transferType: Any = Any(),
    val typeId: Any = Any(),
    val typeName: String = "",
    val userId: String = "",
    val order: String? = "",
    val userName: Any = Any()
) {
    /**
     * 根据入科标记和出科状态返回状态文字
     */
    val statusStr get() = if (checkinFlag == 1) {
        // outStatus is compared as the string "2", so any other value, including the empty
        // default, gives 已入科. For example, checkinFlag 1 with outStatus "" yields 已入科.
        if (outStatus == "2") "已出科" else "已入科"
    } else {
        "待入科"
    }

    // This follows the same branches as statusStr, so each status text keeps its own color.
    // Change both together.
    val statusColor get() = if (checkinFlag == 1) {
        // This yields a color resource ID from R.color, not an ARGB value.
        if (outStatus == "2") R.color.colorDark else R.color.colorGreen
    } else {
        // Any checkinFlag other than 1, such as the default 0 or 2, lands here, matching 待入科.
        R.color.colorYellow
    }
}
