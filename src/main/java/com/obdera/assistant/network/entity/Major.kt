/*
 * Holds one major record as immutable data; every property has a default, and the two Any-typed
 * properties default to a bare Any, not null.
 */
package com.obdera.assistant.network.entity

data class Major(
    val code: String = "",
    val created: String = "",
    val disciplineId: String = "",
    val dpName: String = "",
    val fiveFlag: Boolean = false,
    val id: String = "",
    val majorType: String = "",
    val majorTypeCode: Any = Any(),
    val name: String = "",
    val remark: String = "",
    val trainFlag: Boolean = false,
    val typeId: String = "",
    val userId: String = "",
    val userName: Any = Any()
)
