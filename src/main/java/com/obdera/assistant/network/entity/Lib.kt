/*
 * Holds one category record whose list nests child categories of the same type, so a whole tree
 * serializes together.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable
import java.util.ArrayList

/**
 * Every field has a default; only isExpan can change after construction.
 */
data class Lib(
    val code: String = "",                  // 藏品一级分类编码
    val created: String="",                 // 创建时间
    val hospitalId: String="",              // 医院id
    val id: String = "",
    val name: String = "",                  // 藏品父级分类名字 （一级目录名）
    val pCode: String = "",
    val pName: String = "",
    val pid: String = "",
    val remark: String = "",
    var isExpan: Boolean = false,
    val list: ArrayList<Lib> = arrayListOf()
) : Serializable
