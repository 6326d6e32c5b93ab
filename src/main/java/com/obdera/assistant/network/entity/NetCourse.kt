/*
 * Holds one course record from the network, with every field defaulted to an empty string, false,
 * zero or an empty list; Serializable lets the whole object be passed through Java serialization.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * Only titleName and studyList are nullable, so readers must null-check them; studyList elements
 * are typed Any and need casting.
 */
data class NetCourse(
    val auth: Boolean = false,
    val brief: String = "",
    val courseType: String = "",
    val courseTypeName: String = "",
    val created: String = "",
    val endDate: String = "",
    val examId: String = "",
    val hospitalId: String = "",
    val id: String = "",
    val ispublic: Boolean = false,
    val levelId: String = "",
    val levelName: String = "",
    val majorId: String = "",
    val name: String = "",
    val points: Int = 0,
    val sourceId: String = "",
    val sourceName: String = "",
    val staffId: String = "",
    val staffName: String = "",
    val titleName: String? = "",
    val startDate: String = "",
    val thumbImage: String = "",
    val userId: String = "",
    val studyList: ArrayList<Any>? = arrayListOf(),
    val userName: String = ""
) : Serializable
