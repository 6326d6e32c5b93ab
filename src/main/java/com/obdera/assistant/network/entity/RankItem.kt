/*
 * Holds one ranking entry as strings, and every field has a default value.
 */
package com.obdera.assistant.network.entity

data class RankItem(
    val id: String = "",
    val score: String = "100",
    val staffName: String = "100",
    val name: String = "",
)
