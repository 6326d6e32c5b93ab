/*
 * Holds one option record; most fields are fixed, but score and checked can change after creation.
 */
package com.obdera.assistant.network.entity

/**
 * Each parameter has a default, untyped ones a new Any(), so the class can be built with no
 * arguments.
 */
data class Option  (
    val detailId: Any = Any(),
    val evalId: Any = Any(),
    val id: String = "",
    val indexId: Any = Any(),
    val indexName: Any = Any(),
    val indexResult: Any = Any(),
    val indexValue: Any = Any(),
    val optionText: String = "",
    val optionValue: Int = 0,
    val parentId: String = "",
    val parentName: Any = Any(),
    val remark: Any = Any(),
    val sequence: Int = 0,
    val status: Int = 0,
    val volumeId: Any = Any(),
    var score: Float = 0f, //用于计算分数
    var checked: Boolean = false //用于标识是否选中，
)
