/*
 * Links major, hospital, place, role and major type ids, with their names, as strings that default
 * to empty.
 */
package com.obdera.assistant.network.entity

data class MajorTypeDto(
    val hospitalId: String = "",
    val id: String = "",
    val majorId: String = "",
    val majorTypeId: String = "",
    val majorTypeName: String = "",
    val placeId: String = "",
    val placeName: String = "",
    val roleId: String = "",
    val roleName: String = ""
)
