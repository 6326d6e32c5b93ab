/*
 * Holds one function entry; every field has a default, allowing construction without arguments.
 */
package com.obdera.assistant.network.entity

data class Function(
        val code: String = "",
        val created: String = "",
        val describle: String = "",
        val icon: String = "",
        val id: String = "",
        val name: String = "",
        val status: Int = 0,
        val url: String = ""
)
