/*
 * Holds one news item as a Serializable data class, with a default for every property so it can be
 * built with no arguments.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable
import java.util.ArrayList

/**
 * When not passed, attachList starts as an empty ArrayList and the two Any-typed fields each get a
 * fresh Any().
 */
data class News( val attachList: List<AttachFile> = ArrayList(),
 val attachName:Any=Any(),
 val authorName: String = "",
 val brief: String="",
 val clickCount:Int=0,
 val commentNum:Int=0,
 val content: String = "",
 val created: String = "",
 val hospitalId: String = "",
 val hospitalName:Any=Any(),
 val id: String = "",
 val keywords: String = "",
 val status:Int=0,
 val thumb: String = "",
 val title: String = "",
 val typeCode: String = "",
 val typeId: String = "",
 val typeName: String = ""
): Serializable
