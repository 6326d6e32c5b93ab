/*
 * Holds one course chapter's fields, each with a default value, and derives a display status label
 * from its optional progress record.
 */
package com.obdera.assistant.network.entity

data class Chapter(
    val chapterText: String = "",
    val courseId: String = "",
    val courseName: String = "",
    val coursewareId: String? = "",
    val coursewareName: String = "",
    val created: String = "",
    val id: String = "",
    val remark: String = "",
    val sequence: Int = 0,
    val staffId: String = "",
    val staffName: String = "",
    val process: Process? = null,
    val title: String = "",
    val thumbImage: String = ""
) {

    /**
     * A null process gives the not-studied label; otherwise the completed flag picks studied over
     * in-progress.
     */
    val statusStr: String get() = if (process == null) "未学习" else if (process.completed) "已学习" else "学习中"
}
