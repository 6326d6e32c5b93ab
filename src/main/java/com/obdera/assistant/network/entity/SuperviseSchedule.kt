/*
 * Holds one schedule record as a Serializable data class. Its Int status feeds two getters,
 * stateStr for a display label and stateColor for a color resource id, which are worked out again
 * on each read, so setting the var status changes both.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

data class SuperviseSchedule(
    var acceptAddress: String = "",
    var acceptDate: String? = null,
    val created: String = "",
    val id: String = "",
    val indexId:String = "",
    val indexName: String = "",
    val name: String = "",
    val planId:String = "",
    val responseStaffId:String = "",
    var responseStaffName: String? = null,
    val sectionId:String = "",
    val sectionName: String = "",
    var status: Int = 0,
    val typeName: String = "",
    val userId: String = "",
    val userName: String = "") : Serializable {
    /**
     * Status 0 to 3 map to four fixed labels; any other value, such as -1 or 4, gives an empty
     * string.
     */
    val stateStr: String
        get() = when(status) {
            0-> {
                "未提交"
            }
            1-> {
                "待确认"
            }
            2-> {
                "重新安排"
            }
            3-> {
                "已确认"
            }

            else->{
                ""
            }
        }

    /**
     * Status 0 and 1 share the yellow resource, so only the label tells them apart; unknown values
     * fall back to R.color.textColor.
     */
    val stateColor: Int
        get() = when(status) {
            0->{
                R.color.colorYellow
            }
            1-> {
                R.color.colorYellow
            }
            2-> {
                R.color.colorRed
            }
            3-> {
                R.color.colorGreen
            }

            else->{
                R.color.textColor
            }
        }
}
