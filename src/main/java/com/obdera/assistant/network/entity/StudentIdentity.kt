/*
 * Holds one student identity record as plain values; every property has a default, so an instance
 * can be built without arguments.
 */
package com.obdera.assistant.network.entity

/**
 * Two properties, majorTypeCode and userName, are typed Any and default to a bare Any().
 */
data class StudentIdentity(
    val code: String = "",
    val created: String = "",
    val disciplineId: String = "",
    val dpName: String = "",
    val fiveFlag: Boolean = false,
    val id: String = "",
    val majorType: String = "",
    val majorTypeCode: Any= Any(),
    val name: String = "",
    val remark: String = "",
    val trainFlag: Boolean = false,
    val typeId: String = "",
    val userId: String = "",
    val userName: Any = Any()
)
