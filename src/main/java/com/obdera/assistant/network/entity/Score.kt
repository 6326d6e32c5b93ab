/*
 * Holds one course score record as an immutable value; every property has a default, so a
 * no-argument constructor also exists on the JVM.
 */
package com.obdera.assistant.network.entity

/**
 * Equality, hashCode and copy use all nineteen properties, including total, whose default is a
 * fresh Any compared by identity.
 */
data class Score(
    val courseName: String = "",
    val created: String = "",
    val examScore: Int = 0,
    val id: String = "",
    val levelFlag: Int = 0,
    val listId: String = "",
    val majorName: String = "",
    val moduleName: String = "",
    val natureName: String = "",
    val otherScore: Int = 0,
    val score: Int = 0,
    val serialNo: String = "",
    val status: Int = 0,
    val studentId: String = "",
    val studentName: String = "",
    val termName: String = "",
    val total: Any = Any(),
    val usualScore: Int = 0,
    val years: Int = 0
)
