/*
 * Holds one check record as an immutable value carrying student, hospital, type, score, flag and
 * status fields, with equality and copy generated from all of them.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; s1Score to
 * s5Score are integers while the other scores are strings.
 */
data class EndingCheck(
        val checkDate: String = "",
        val checkFlag: Int = 0,
        val created: String = "",
        val examScore: String = "",
        val fiveFlag: Int = 0,
        val hospitalId: String = "",
        val hospitalName: String = "",
        val id: String = "",
        val listenScore: String = "",
        val makeUpExamination: Int = 0,
        val remark: String = "",
        val s1Score: Int = 0,
        val s2Score: Int = 0,
        val s3Score: Int = 0,
        val s4Score: Int = 0,
        val s5Score: Int = 0,
        val skillScore: String = "",
        val status: Int = 0,
        val studentId: String = "",
        val studentName: String = "",
        val totalScore: String = "",
        val typeId: String = "",
        val typeName: String = "",
        val userId: String = "",
        val userName: String = ""
) : Serializable
