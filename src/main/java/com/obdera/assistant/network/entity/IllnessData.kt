/*
 * Illness entry carrying ICD name and code alongside its own code.
 */
package com.obdera.assistant.network.entity

data class IllnessData(
        val id: String = "",
        val name: String = "",
        val icdName: String = "",
        val icdCode: String = "",
        val code: String = "",
        val status: Int = 0
)
