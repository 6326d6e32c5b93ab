/*
 * Mutable record of code, name, type and ordering fields, all defaulting to empty strings or zero
 * so it can be created empty and filled later.
 */
package com.obdera.assistant.network.entity

data class CommonType(
    var code: String = "",
    var created: String = "",
    var dtCode: String = "",
    var dtName: String = "",
    var externCode: String = "",
    var id: String = "",
    var name: String = "",
    var remark: String = "",
    var serialNo: Int =0,
    var status: Int = 0,
    var typeId: String = ""
)
