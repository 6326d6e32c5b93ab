/*
 * Holds one supervision record with defaulted fields, so partial data still builds an instance.
 * Three computed getters turn status into a label, a color resource and an icon resource for
 * display.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

/**
 * Serializable lets it travel in an Intent or Bundle; attachPath defaults to an empty String,
 * which implements Serializable.
 */
data class Supervise(
        val attachPath: Any = "",
        val created: String = "",
        val endDate: String = "",
        val hospitalId: String = "",
        val hospitalName: String = "",
        val id: String = "",
        val indexName: String = "",
        val majorName: String = "",
        val name: String = "",
        val remark: String = "",
        val responseStaffName: String = "",
        val sectionName: String = "",
        val startDate: String = "",
        val status: Int = 0,
        val targetId: String = "",
        val targetName: String = "",
        val typeId: String = "",
        val typeName: String = "",
        val userId: String = "",
        val userName: String = ""
):Serializable{
    /**
     * Only status 0 counts as unpublished; any other value, such as 1 or -1, reads as published.
     */
    val stateStr:String
        get() = if(status==0) "未发布" else "已发布"

    /**
     * Returns a color resource ID, not a packed color, so it must be resolved through a Context
     * before drawing.
     */
    val stateColor:Int
        get() = if(status==0) R.color.colorYellow else R.color.colorGreen

    /**
     * Uses the same status test as stateStr, so the icon always matches the label.
     */
    val stateIcon:Int
        get() = if(status==0) R.mipmap.icon_list_other else R.mipmap.icon_list_approved

}
