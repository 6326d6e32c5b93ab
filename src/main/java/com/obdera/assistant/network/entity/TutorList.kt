/*
 * Wraps Tutor rows with a separate total count; rows default to empty.
 */
package com.obdera.assistant.network.entity

import kotlin.collections.emptyList

data class TutorList(
        val total: Int,
        val rows: List<Tutor> = emptyList()
)
