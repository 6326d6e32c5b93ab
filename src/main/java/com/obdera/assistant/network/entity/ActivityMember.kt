package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * The user's membership in a teaching activity; checkTime stays null until the member checked in.
 */
data class ActivityMember(
    var id: String = "",
    var checkTime: String? = null
) : Serializable
