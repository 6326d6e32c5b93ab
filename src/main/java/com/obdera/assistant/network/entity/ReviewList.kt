/*
 * Groups Review rows with a total; total is stored apart from the list, not computed from its
 * size.
 */
package com.obdera.assistant.network.entity

data class ReviewList(
    val rows: List<Review> = emptyList(),
    val total: Int = 0
)
