package cn.sinata.xldutils.entity

/**
 * The server's response envelope: success flag and message, then either one item (data) or a
 * page of items (list / rows with total).
 */
open class ResultData<T> {
    var success: Boolean = false
    var msg: String? = null
    var data: T? = null
    var list: ArrayList<T>? = null
    var rows: ArrayList<T>? = null
    var total: Int = 0
}
