/*
 * Holds one menu entry whose children list nests further menus into a tree; every field has a
 * default, so it can be built without arguments.
 */
package com.obdera.assistant.network.entity

/**
 * Only name and children are var and can be reassigned in place; any other change needs copy().
 */
data class Menu(
    val code: String = "",
    val created: String = "",
    val displayName: String = "",
    val functions: List<Function> = listOf(),
    val hasSubMenu: Boolean = false,
    val icon: String = "",
    val id: String = "",
    var name: String = "",
    val pId: String = "",
    val parent: Parent = Parent(),
    val path: String = "",
    val sort: Int = 0,
    val status: Int = 0,
    var children: List<Menu> = listOf()
)
