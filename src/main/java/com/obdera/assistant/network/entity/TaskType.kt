/*
 * Immutable triple of name, id and task id, all required, non-null.
 */
package com.obdera.assistant.network.entity

data class TaskType(
    val name: String,
    val id: String,
    val taskId: String
)
