/*
 * Holds one patient record; Any-typed fields accept any value, so callers must check their type
 * before use.
 */
package com.obdera.assistant.network.entity

data class Patients(
    val admNo: Any = Any(),
    val age: Any = Any(),
    val birthAddress: Any = Any(),
    val birthday: Any = Any(),
    val created: String = "",
    val genderId: String = "",
    val genderName: String = "",
    val hospitalId: String = "",
    val hospitalName: Any = Any(),
    val id: String = "",
    val idcard: String = "",
    val liveAddress: Any = Any(),
    val marryStatus: Any = Any(),
    val name: String = "",
    val nationaId: Any = Any(),
    val nationaName: Any = Any(),
    val status: Any = Any(),
    val vocation: Any = Any()
)
