/*
 * Holds one practice question with its options, reference answer and remark, plus an answer and
 * correctness flag that stay mutable so they can be set after construction.
 */
package com.obdera.assistant.network.entity

/**
 * Every parameter has a default, so the JVM class also gets a no-argument constructor; isCorrect
 * starts true and answer empty until assigned.
 */
data class PracticeItem(
    val checkType: Int = 0,
    val created: String = "",
    val easyName: Any = Any(),
    val examOptions: List<ExamOption> = emptyList(),
    val fromTypeId: String = "",
    val id: String = "",
    val knowledgeId: String = "",
    val knowledgeName: String = "",
    val libId: String = "",
    val libName: String = "",
    var answer: String = "",
    var isCorrect: Boolean = true,
    val name: String = "",
    val optionCell: Int = 0,
    val optionDirection: Int = 0,
    val optionOrder: Int = 0,
    val refAnswer: String = "",
    val refRemark: String = "",
    val required: Boolean = false,
    val status: Int = 0,
    val typeCode: String = "",
    val typeId: String = "",
    val typeName: String = "",
    val visibility: Boolean = false
)
