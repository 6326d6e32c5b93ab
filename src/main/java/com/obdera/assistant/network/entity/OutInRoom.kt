/*
 * Holds one student's dorm-leave application, with its ids, names, dates and approval state, as a
 * Serializable record. Three computed getters turn the integer status into a label, a color
 * resource and an icon resource. All three map 1 to refused and 2 to approved, and treat any other
 * value, including the default 0, as pending.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

//外出登记表
data class OutInRoom(
        val checkTime: String? = "",// 出寝时间
        val endDate: String = "",// 结束时间
        val checkinId: String = "",
        val teacherId: String? = "", // 生活老师id
        var processInstanceId: String = "",
        val taskId: String = "",//任务id
        val sectionName: String = "",//校区名字
        val staffName: String = "",//辅导员名字
        val teacherName: String? = "",//生活老师名字
        val startDate: String = "",//开始时间
        var applyTime: String? = "",// 申请时间
        var remark: String = "", // 申请理由
        val sectionId: String = "", // 校区id
        val id: String = "", // 记录id
        val studentId: String = "", // 学生id
        val status: Int = 0, // 0: 待确认, 1: 不同意, 2: 同意
        val outStatus: Int = 0,
        val studentName: String = "",//学生名姓
        val serialNo: String = "",//流水号
        val checkoutId: String? = "",
        val majorName: String = "",//专业名
        val gradeName: String = "",//年级
        val sourceName: String = "",
        val mobile: String = "",
        val genderName: String = ""//性别
) : Serializable {

    /**
     * Recomputed on every access and never stored. For example, status 2 yields "同意", and an
     * unexpected 3 falls back to "待确认".
     */
    val statusStr: String get() {
        return when (status) {
            1 -> "不同意"
            2 -> "同意"
            else -> "待确认"
        }
    }

    /**
     * Returns a resource id, not an ARGB color, so callers must resolve it through resources
     * before drawing.
     */
    val statusColor: Int get() {
        return when (status) {
            1 -> R.color.colorRed
            2 -> R.color.colorGreen
            else -> R.color.colorYellow
        }
    }

    /**
     * Keep these branches aligned with the two getters above, so the label, color and icon always
     * describe the same state.
     */
    val statusIcon: Int get() {
        return when (status) {
            1 -> R.mipmap.icon_list_refuse
            2 -> R.mipmap.icon_list_approved
            else -> R.mipmap.icon_list_other
        }
    }
}
