/*
 * Carries a role's identity, its hospital, its major types and its menus; every field defaults to
 * empty or zero, so the class can be built with no arguments.
 */
package com.obdera.assistant.network.entity

data class CurrentRole(
    val code: String = "",
    val created: String = "",
    val dataAuthFlag: String = "",
    val describle: String = "",
    val hospitalCode: String = "",
    val hospitalId: String = "",
    val hospitalName: String = "",
    val id: String = "",
    val majorTypeDtos: List<MajorTypeDto> = listOf(),
    val menus: List<Menu> = listOf(),
    val name: String = "",
    val status: Int = 0
)
