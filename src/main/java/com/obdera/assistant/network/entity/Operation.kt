/*
 * Holds one operation record as a Serializable data class whose strings default to empty and
 * caseNum to zero.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

data class Operation( val admId: String = "",
                      val admName: String = "",
                      val admNo: String = "",
                      val caseNum: Int = 0,
                      val operationName: String = "",
                      val skillId: String = ""): Serializable
