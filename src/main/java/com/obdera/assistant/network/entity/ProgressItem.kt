/*
 * Pairs a done count with a needed count, both defaulting to zero.
 */
package com.obdera.assistant.network.entity

data class ProgressItem(
    val done: Int = 0,
    val need: Int = 0
)
