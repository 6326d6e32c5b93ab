/*
 * Holds a nullable name and address; only name has a default.
 */
package com.obdera.assistant.network.entity

data class Location(
    var name: String? ="",
    var address: String?
)
