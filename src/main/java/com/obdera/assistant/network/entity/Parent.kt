/*
 * Holds one record's fields immutably; every field defaults to an empty string or zero.
 */
package com.obdera.assistant.network.entity

data class Parent(
    val code: String = "",
    val created: String = "",
    val displayName: String = "",
    val icon: String = "",
    val id: String = "",
    val name: String = "",
    val pId: String = "",
    val path: String = "",
    val sort: Int = 0,
    val status: Int = 0
)
