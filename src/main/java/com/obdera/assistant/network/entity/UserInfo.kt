package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * The logged-in user as account/getMyUserInfo returns it: the staff record, the student record
 * (students only), the section the user is in now, and the prefix for attachment paths.
 */
data class UserInfo(
    var attachURL: String = "",
    var staff: Staff? = null,
    var student: Student? = null,
    var currentSection: Section? = null
) : Serializable {

    data class Section(
        var id: String = "",
        var name: String = ""
    ) : Serializable
}
