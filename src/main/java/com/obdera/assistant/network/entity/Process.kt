/*
 * Holds one user's progress record for a course chapter: start and done dates, minutes spent and a
 * completion flag, all read-only.
 */
package com.obdera.assistant.network.entity

data class Process(
    val chapterId: String = "",
    val completed: Boolean = false,
    val courseId: String = "",
    val doneDate: String = "",
    val id: String = "",
    val minutes: Int = 0,
    val pages: Any = Any(),
    val startDate: String = "",
    val userId: String = "",
    val userName: String = ""
)
