/*
 * Pairs a list of Row items with a total count, both empty by default.
 */
package com.obdera.assistant.network.entity

data class Turn(
    val list: List<Row> = emptyList(),
    val total: Int = 0
)
