/*
 * Describes a skill, carrying hospital, section, stage, major-type and parent id/name pairs; it
 * implements java.io.Serializable, so nested values must serialize too.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * Every parameter has a default, so Skill() builds an empty instance. The fields from isCheck on
 * are var and can change after construction. chooseData nests further Skill objects, which are
 * serialized along with this one.
 */
data class Skill(
    val code: String = "",
    val created: String = "",
    val gbStandard: Boolean = false,
    val hospitalId: String = "",
    val hospitalName: String = "",
    val id: String = "",
    val majorTypeId: String = "",
    val majorTypeName: String = "",
    val name: String = "",
    val pId: String = "",
    val pName: String = "",
    val remark: String = "",
    val sectionId: String = "",
    val sectionName: String = "",
    val stageId: String = "",
    val stageName: String = "",
    val status: Int = 0,
    var isCheck: Boolean = false,
    var count: String = "",
    var sicker: String = "",
    var sickerId: String = "",
    var num: String = "",
    var skillId: String = "",
    var skillName: String = "",
    var chooseData: ArrayList<Skill> = ArrayList()
) : Serializable
