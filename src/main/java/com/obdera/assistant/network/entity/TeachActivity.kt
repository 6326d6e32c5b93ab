/*
 * Holds one teaching activity record and derives a status label and a color resource from it. Both
 * derived values read HuachuangApp.isStudent on each access, so students see their own
 * participation while other users see the activity's lifecycle status.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R

import java.io.Serializable

data class TeachActivity(
        val checkTime: String = "",
        val content: String = "",
        val count: Int = 0,
        val created: String = "",
        val endTime: String = "",
        val hospitalId: String = "",
        val evalId: String? = "",
        val hospitalName: String = "",
        val id: String = "",
        val location: String = "",
        val majorId: String = "",
        val majorName: String = "",
        val remark: String = "",
        val sectionId: String = "",
        val sectionName: String = "",
        val startDate: String = "",
        val startTime: String = "",
        var status: Int = 0,
        val stuActStatus: Int = 0,
        val subject: String = "",
        val teacherId: String = "",
        val teacherName: String = "",
        val typeId: String = "",
        val typeName: String = "",
        val userId: String = "",
        var attachList: List<AttachFile> = mutableListOf()
): Serializable {

    /**
     * For non-students, status values outside 0 to 3 give an empty label; students get one of two
     * labels depending on whether stuActStatus is zero.
     */
    val stateStr: String get() {
        return if (HuachuangApp.isStudent) {
            if (stuActStatus == 0) "未参加" else "已参加"
        } else
            when(status) {
                0 -> "未发布"
                1 -> "已发布"
                2 -> "开展中"
                3 -> "已结束"
                else -> ""
            }
    }

    /**
     * Returns a color resource id; for example, a non-student viewing status 2 gets colorGreen,
     * while status 3 falls back to textColor66.
     */
    val stateColor: Int get() {
        return if (HuachuangApp.isStudent) {
            if (stuActStatus != 0) R.color.colorGreen else R.color.textColor66
        } else
            if (status == 2) R.color.colorGreen else R.color.textColor66
    }
}
