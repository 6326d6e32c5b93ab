package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * A staff member (teacher or the logged-in user's own staff record). All fields default, so Gson
 * and a no-argument construction both work; equality is by value, which the pickers rely on.
 */
data class Staff(
    var id: String = "",
    var name: String = "",
    var serialNo: String = "",
    var avator: String = "",
    var genderName: String = "",
    var sectionId: String = "",
    var sectionName: String = "",
    var majorName: String = ""
) : Serializable
