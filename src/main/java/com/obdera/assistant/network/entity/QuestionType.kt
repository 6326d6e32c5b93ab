/*
 * Describes a question type record and implements Serializable, so instances can pass through Java
 * object serialization.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

data class QuestionType(
    val code: String = "",
    val created: String = "",
    val id: String = "",
    val name: String = "",
    val remark: String = "",
    val status: Int = 0,
    val typeId: String = "",
    val typeName: String = ""
) : Serializable
