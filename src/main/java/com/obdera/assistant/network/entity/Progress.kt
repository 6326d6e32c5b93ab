/*
 * Holds one approval step record and derives display values from its status code: a label, a
 * colour resource and an image resource. The three getters branch on the same status values, so a
 * null or unrecognised status falls to the pending case in each of them.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R

data class Progress(
    val avatar: String = "",
    val content: String = "",
    val created: String = "",
    val name: String = "",
    val status: String? = null, //2：不审批 0：不同意 1：同意 其他：待审批
    val stepName: String = "",
    val currentApprovalUsers: String? = "", //当前审批用户
    val title: String = ""
) {
    /**
     * Recomputed on each read; a null status, or any code other than "0", "1" and "2", yields 待审批.
     */
    val stateStr: String get() {
        return when (status) {
            "0" -> {
                //不同意
                "不同意"
            }
            "1" -> {
                //同意
                "同意"
            }
            "2" -> {
                "不审批"
            }
            else -> {
                "待审批"
            }
        }
    }

    /**
     * Keep in step with stateStr: "0" and "2" both map to red, so colour alone cannot tell
     * refused from not-approved.
     */
    val stateColor: Int get() {
        return when (status) {
            "0" -> {
                R.color.colorRed
            }
            "1" -> {
                R.color.colorGreen
            }
            "2" -> {
                R.color.colorRed
            }
            else -> {
                R.color.colorYellow
            }
        }
    }

    /**
     * As with stateColor, "0" and "2" share one image here, so only the stateStr text tells
     * refused apart from not-approved.
     */
    val stateImg: Int get() {
        return when (status) {
            "0" -> {
                R.mipmap.bohui
            }
            "1" -> {
                R.mipmap.yitongguo
            }
            "2" -> {
                R.mipmap.bohui
            }
            else -> {
                R.mipmap.daishenpi
            }
        }
    }
}
