/*
 * Holds Student rows and an Int total, defaulting to an empty list and zero.
 */
package com.obdera.assistant.network.entity

data class StudentList(
    val rows: List<Student> = emptyList(),
    val total: Int = 0
)
