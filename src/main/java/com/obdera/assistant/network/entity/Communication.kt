/*
 * Mutable record of string fields that all default to empty; implementing Serializable lets
 * instances be written and read with standard Java serialization.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

data class Communication(
    var admId: String = "",
    var admNo: String = "",
    var typeId: String = "",//类型
    var typeName: String = "",
    var illnessName: String = "",
    var sickerName: String = "",
    var name: String = ""
) : Serializable {

}
