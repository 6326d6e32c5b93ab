/*
 * Holds one record as an immutable data class in which every property has a default, so it can be
 * built with no arguments.
 */
package com.obdera.assistant.network.entity

/**
 * Each Any default is a fresh Any(), which compares by identity, so two default-built instances
 * are unequal under the generated equals; name alone is nullable.
 */
data class ExamParent(
    val checkType: Any = Any(),
    val created: String = "",
    val easyId: Any = Any(),
    val easyName: Any = Any(),
    val examOptions: Any = Any(),
    val fromTypeId: Any = Any(),
    val hospitalId: Any = Any(),
    val id: String = "",
    val inputStyle: Any = Any(),
    val knowledgeId: Any = Any(),
    val knowledgeName: Any = Any(),
    val libId: Any = Any(),
    val libName: Any = Any(),
    val media: Any = Any(),
    val name: String? = null,
    val optionCell: Any = Any(),
    val optionDirection: Any = Any(),
    val optionOrder: Any = Any(),
    val pic: Any = Any(),
    val pid: Any = Any(),
    val refAnswer: String = "",
    val refRemark: String = "",
    val remark: String = "",
    val required: Any = Any(),
    val status: Int = 0,
    val typeCode: String = "",
    val typeId: String = "",
    val typeName: String = "",
    val userId: Any = Any(),
    val userName: Any = Any(),
    val visibility: Boolean = false
)
