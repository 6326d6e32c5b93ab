/*
 * Holds one survey question with its options and a mutable answer, and maps styleCode to a label
 * for the question type.
 */
package com.obdera.assistant.network.entity

data class Question(
    val hospitalId: String = "",
    val id: String = "",
    val name: String = "",
    val options: List<Option> = listOf(),
    val remark: String = "",
    val sequence: Int = 0,
    val style: String = "",
    val styleCode: String? = "",
    val userId: String = "",
    val userName: String = "",
    val volumeId: String = "",
    var answer:String = "",
    val volumeName: String = ""
) {
    /**
     * Any styleCode not listed, including null or empty, gives an empty label; for example,
     * "vescore" gives 打分 but null gives "".
     */
    val typeStr: String get() {
        return when (styleCode) {
            "veinput" -> {
                "填空"
            }
            "veradio" -> {
                "单选"
            }
            "vecheckbox" -> {
                "多选"
            }
            "vetextarea" -> {
                "段落回答"
            }
            "vescore" -> {
                "打分"
            }
            else -> {
                ""
            }
        }
    }
}
