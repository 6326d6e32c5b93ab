/*
 * Carries one section record, with attachments, hospital, department and user fields, as an
 * immutable value that Java serialization can write.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * All fields default, allowing no-argument construction; serialization fails unless AttachFile is
 * also Serializable.
 */
data class SectionRes(
    val attachList: List<AttachFile> = arrayListOf(),
    val content: String = "",
    val created: String = "",
    val hospitalId: String = "",
    val hospitalName: String = "",
    val id: String = "",
    val keywords: String = "",
    val majorId: String = "",
    val name: String = "",
    val userName: String = "",
    val readNum: Int = 0,
    val remark: String = "",
    val sectionId: String = "", //科室id
    val sectionName: String = "", //科室名称
    val status: Int = 0,
    val typeId: String = "",
    val userId: String = "",
    val years: Int = 0
) : Serializable
