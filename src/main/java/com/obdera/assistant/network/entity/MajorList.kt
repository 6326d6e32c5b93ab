/*
 * Bundles Major rows with a separate total, defaulting to an empty list and zero.
 */
package com.obdera.assistant.network.entity

data class MajorList(
    val rows: List<Major> = listOf(),
    val total: Int = 0
)
