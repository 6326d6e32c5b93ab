/*
 * Holds a total count and a list of NetCourse rows, which default to zero and empty.
 */
package com.obdera.assistant.network.entity

data class CourseList(
    val total : Int = 0,
    val rows : List<NetCourse> = ArrayList()
)
