/*
 * Holds flat string fields plus nested MajorTypeDto and Menu lists; every field has a default
 * (empty string, empty list, zero), so a Role can be built without arguments.
 */
package com.obdera.assistant.network.entity

data class Role(
    val code: String = "",
    val created: String = "",
    val dataAuthFlag: String = "",
    val describle: String = "",
    val hospitalCode: String = "",
    val hospitalId: String = "",
    val hospitalName: String = "",
    val id: String = "",
    val majorTypeDtos: List<MajorTypeDto> = emptyList(),
    val menus: List<Menu> = emptyList(),
    val name: String = "",
    val status: Int = 0
)
