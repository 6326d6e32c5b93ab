/*
 * Holds one login result as an immutable data class: account status flags, role and staff or
 * student identifiers, plus a result code and message.
 */
package com.obdera.assistant.network.entity

/**
 * Every property has a default, so LoginData() with no arguments is valid; success starts true,
 * while the account flags such as enabled and accountNonLocked start false.
 */
data class LoginData(
    val accountNonExpired: Boolean = false,
    val success: Boolean = true,
    val accountNonLocked: Boolean = false,
    val authorities: List<Any> = emptyList(),
    val credentialsNonExpired: Boolean = false,
    val currentRole: CurrentRole = CurrentRole(),
    val currentRoleManageMajorIds: List<String> = emptyList(),
    val enabled: Boolean = false,
    val hospitalId: String = "",
    val msg: String = "",
    val code: String = "",
    val id: String = "",
    val role: List<Role> = emptyList(),
    val roleId: String = "",
    val roleName: String = "",
    val sectionId: String = "",
    val staffId: String = "",
    val data: String = "",
    val roleCode: String = "",
    val staffName: String = "",
    val strCurrentRoleManageMajorIds: String = "",
    val studentId: String = "",
    val studentTypeCode: String = "",
    val studentTypeId: String = "",
    val teacherId: String = "",
    val username: String = ""
)
