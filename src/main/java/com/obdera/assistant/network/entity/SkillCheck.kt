package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * 技能考核
 */
data class SkillCheck(
        val admId: String = "",
        val checkAddress: String = "",
        val checkDate: String = "",
        val checkTime: String = "",
        val created: String = "",
        val examName: String = "",
        val name: String = "",
        val id: String = "",
        val operationComplexId: String = "",
        val operationName: String = "",
        val recordId: String = "",
        val recordName: String = "",
        val score: String = "",
        val studentIdentityId: String = "",
        val teacherIdentityId: String = "",
        val teacherIdentityName: String = "",
        val volumeCode: String = "",
        val volumeId: String = ""
): Serializable
