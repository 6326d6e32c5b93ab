/*
 * Holds one total for a year, with an optional name.
 */
package com.obdera.assistant.network.entity

data class LineChartItem(
    val total: Int,
    val year: Int,
    val name: String = ""
)
