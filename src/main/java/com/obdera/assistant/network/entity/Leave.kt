/*
 * Holds one leave request as a serializable data class, with three getters that turn its two
 * status codes into display values: label text, a color resource and a list icon. All three
 * getters follow the same rule. When returnStatus is 2, 1 or 11, that code decides the result.
 * Otherwise, whether returnStatus is null or holds any other number, status decides: 1 means
 * refused, 2 means approved, and anything else falls through to pending.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

/**
 * Every property has a default, so the class can be built from partial data. Serializable lets a
 * whole instance be put into an Intent or Bundle; every property is a String, Boolean, Int or
 * Double.
 */
data class Leave(
    val approvalName: String = "",
    val assigneeId: String = "",
    val attachFlag: Boolean = false, //附件标记
    val attachPath: String = "", //附件路径
    val auditFlag: Int = 0, //审核通行标记
    val cancelAttachPath: String = "", //销假附件路径
    val cancelId: String = "", //撤销请假申请ID
    val cancelReasons: String = "", //撤销原因
    val cancelStatus: String = "", //撤销状态
    val candidateGroups: String = "",
    val created: String = "",
    val days: String = "", //请假天数
    val leaveDays: Double = 0.00, //请假天数
    val destination: String = "", //目的地
    val endDate: String = "", //结束时间
    val flowStatus: String = "",
    val hospitalId: String = "", //医院ID
    var id: String = "", //主键id
    val majorName: String = "", //住院医师所学专业
    val manualRegisterFlag: Boolean = false, //手动销假标志
    val marriedDate: String = "", //期望结婚时间
    val medicalTeamLeaderId: String = "", //带教领导ID
    val medicalTeamLeaderName: String = "", //带教领导
    val mobile: String = "", //住院医师手机号
    var processInstanceId: String = "",
    val reason: String = "", //请假事由
    val remark: String = "", //备注
    var returnStatus: Int? = null, // 1=销假拒绝， 2=销假通过,11=销假待审核
    val sectionId: String = "", //部门ID
    val sectionName: String = "", //部门名称
    val serialNo: String = "", //编号
    val sourceCode: String = "",
    val sourceName: String = "",
    val staffId: String = "",
    val startDate: String = "", //开始时间
    var leaveDate: String = "",
    var returnDate: String = "",
    val startYear: String = "", //入院时间
    var status: Int = 0, // 1=请假不同意， 2=请假同意，其他=请假待审核
    val studentId: String = "",
    val studentName: String = "",
    val taskId: String = "",
    val taskStatus: String = "",
    val typeCode: String = "",
    val typeId: String = "",
    val typeName: String = "", //请假类型
    val userId: String = "",
    val userName: String = ""
) : Serializable{
    /**
     * 销假状态优先，其次按请假状态
     */
    val stateStr:String
        get() {
            // This starts as the leave-pending label, which is the result when no branch below
            // applies, for example returnStatus = null and status = 0.
            var text = "请假待审核"
            // Codes 2, 1 and 11 are the cancellation states (approved, refused, pending), and they
            // take priority over status whenever present.
            returnStatus?.let {
                if (it == 2) {
                    text = "销假同意"
                } else if (it == 1) {
                    text = "销假不同意"
                }else if (it == 11) {
                    text = "销假待审核"
                }else{
                    // This handles a returnStatus value outside 2, 1 and 11. It repeats the null
                    // branch below, so returnStatus = 5 and status = 2 gives the leave-approved
                    // label.
                    when (status) {
                        1 -> {
                            text = "请假不同意"
                        }
                        2 -> {
                            text = "请假同意"
                        }
                    }
                }
            } ?: run {
                // This branch runs only when returnStatus is null.
                when (status) {
                    1 -> {
                        text = "请假不同意"
                    }
                    2 -> {
                        text = "请假同意"
                    }
                }
            }
            // The value is recomputed on every read, so changes to the var fields returnStatus and
            // status show up at once.
            return text
        }

    /**
     * 同意为绿色，不同意为红色，待审核为黄色
     */
    val stateColor: Int
        get() {
            // Yellow is the pending color, and it is also what code 11 sets explicitly.
            var color = R.color.colorYellow
            returnStatus?.let {
                if (it == 2) {
                    color = R.color.colorGreen
                } else if (it == 1) {
                    color = R.color.colorRed
                }else if (it == 11) {
                    color = R.color.colorYellow
                }else{
                    // This is the same status fallback as in stateStr, so the text and the color
                    // always agree for a given pair of codes.
                    when (status) {
                        1 -> {
                            color = R.color.colorRed
                        }
                        2 -> {
                            color = R.color.colorGreen
                        }
                    }
                }
            } ?: run {
                when (status) {
                    1 -> {
                        color = R.color.colorRed
                    }
                    2 -> {
                        color = R.color.colorGreen
                    }
                }

        }
            return color
        }

    // This gives the list icon, using the same precedence: approved icon for 2, refusal icon for
    // 1, and the generic icon for pending.
    val statusIcon: Int
        get() {
            var imageRes = R.mipmap.icon_list_other
            // Code 11 maps to the same generic icon as the default, so cancellation-pending and
            // leave-pending look identical in the list.
            returnStatus?.let {
                if (it == 2) {
                    imageRes = R.mipmap.icon_list_approved
                } else if (it == 1) {
                    imageRes = R.mipmap.icon_list_refuse
                }else if (it == 11) {
                    imageRes = R.mipmap.icon_list_other
                }else{
                    when (status) {
                        1 -> {
                            imageRes = R.mipmap.icon_list_refuse
                        }
                        2 -> {
                            imageRes = R.mipmap.icon_list_approved
                        }
                    }
                }
            } ?: run {
                // With no cancellation code, a status other than 1 or 2 keeps the generic icon.
                when (status) {
                    1 -> {
                        imageRes = R.mipmap.icon_list_refuse
                    }
                    2 -> {
                        imageRes = R.mipmap.icon_list_approved
                    }
                }
            }
            return imageRes
        }

}
