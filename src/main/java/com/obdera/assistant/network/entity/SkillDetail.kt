/*
 * Holds one skill item for a student: its category, standard, full score and objective-question
 * options. Mutable var fields such as score, scoreInput, option and reason can be changed after
 * the object is built.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * Implements Serializable so instances can pass through Java serialization. Every property has a
 * default, so Kotlin also gives it a no-argument constructor.
 */
data class SkillDetail(
    val categoryName: String = "",
    val id: String = "",
    var itemId: String? = null,
    var checkId: String? = null,
    var reason: String? = null,
    var recordId: String? = null,
    var scoreId: String? = null,
    var studentId: String = "", // 学生id
    var score: Double = 0.0,
    // 录入分数
    var scoreInput: Double? = null,
    var maxScore: Double = 0.0,
    var skillDetail: String = "",
    val skillStandard: String = "",
    val status: Int = 0,
    var inputScore: Double = 0.0,
    val subCategoryName: String = "",
    val options: String = "", // 客观题选项
    var option: String? = null, // 学生选中选项
    val total: String = "" // 客观题分值
) : Serializable
