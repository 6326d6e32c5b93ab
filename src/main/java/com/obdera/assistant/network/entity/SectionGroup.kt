/*
 * Holds one group record with its member students and hospital, section, teacher, leader and staff
 * names; every field defaults to an empty string or list, so a partly filled record still builds.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * Implements Serializable; only the last four fields are var and can be reassigned after
 * construction.
 */
data class SectionGroup(
    val member: List<Student> = arrayListOf(),
    val content: String = "",
    val created: String = "",
    val hospitalId: String = "",
    val hospitalName: String = "",
    val id: String = "",
    val keywords: String = "",
    val majorId: String = "",
    val name: String = "",
    val userName : String = "",
    val remark : String = "",
    val sectionId : String = "",
    val groupId : String = "",
    val teacherId :String ="",
    val teacherName :String ="",
    val studentName :String ="",
    val leaderId :String ="",
    val sectionName :String ="",

    var groupName :String ="",
    var staffName :String ="",
    var studentId :String ="",
    var leaderName :String =""):Serializable
