package com.obdera.assistant.network.entity

import java.util.ArrayList

/**
 * Built without arguments, list starts as a new empty ArrayList of AttachFile.
 */
data class ClassFile(
        val list: ArrayList<AttachFile> = ArrayList()
)
