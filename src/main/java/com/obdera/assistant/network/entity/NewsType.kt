/*
 * Describes one news category, with every property defaulting to an empty string or zero.
 */
package com.obdera.assistant.network.entity

/**
 * Unlike News and Operation, it does not implement Serializable.
 */
data class NewsType( val code:String="",
                     val hospitalId: String="",
                     val icon: String="",
                     val id: String="",
                     val name: String="",
                     val pName:String="",
                     val pid: String="",
                     val status:Int=0)
