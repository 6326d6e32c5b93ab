/*
 * Pairs a year, kept as a string, with its total count.
 */
package com.obdera.assistant.network.entity

data class SectionStudentNum(
    val total: Int,
    val year: String
)
