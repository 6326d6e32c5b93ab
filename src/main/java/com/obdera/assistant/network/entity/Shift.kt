/*
 * Describes one shift's times, hospital, department, coordinates and work range.
 */
package com.obdera.assistant.network.entity

/**
 * Defaults let it be built with no arguments.
 */
data class Shift(
    val endTime: String = "",
    val hospitalId: String = "",
    val hospitalName: String = "",
    val id: String = "",
    val name: String = "",
    val sectionId: String = "",
    val sectionName: String = "",
    val startTime: String = "",
    val longitude: Double = 0.0,
    val latitude: Double = 0.0,
    val status: Int = 0,
    val workRange: Int = 0
)
