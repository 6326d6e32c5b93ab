/*
 * Wraps a list of Teacher rows together with a total count.
 */
package com.obdera.assistant.network.entity

data class TeacherList (
        val total: Int,
        val rows: List<Teacher> = listOf()
)
