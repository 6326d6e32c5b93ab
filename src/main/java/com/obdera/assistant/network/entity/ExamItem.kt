/*
 * Holds one exam entry: its question, its parent and its options, with every field given a
 * default.
 */
package com.obdera.assistant.network.entity

/**
 * Only answerText and isDone are var, so they alone can change after construction.
 */
data class ExamItem(
    val answerResultId: String = "",
    var answerText: String? = null,
    val examOptions: List<ExamOption> = listOf(),
    val examQuestion: ExamQuestion = ExamQuestion(),
    val id: String = "",
    val parent: ExamParent = ExamParent(),
    val pid: String = "",
    val questionId: String = "",
    val score: Double = 0.0,
    var isDone : Boolean = false,
    val sequence: Int = 0
)
