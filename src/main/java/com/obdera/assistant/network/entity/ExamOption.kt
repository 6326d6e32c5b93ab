/*
 * Holds one answer choice for an exam question, with every field given a default.
 */
package com.obdera.assistant.network.entity

/**
 * Only score and checked are var, so they alone can change after construction.
 */
data class ExamOption(
    val answer: Any = Any(),
    val id: String = "",
    val parentName: String = "",
    val parentId : String = "",
    val optionName: String = "",
    val optionText: String = "",
    val remark: String = "",
    val optionValue: Int = 0,
    val questionId: String = "",
    var score: Float = 0.0f,
    val sequence: Int = 0,
    val visibility: Boolean = false,
    var checked: Boolean = false
)
