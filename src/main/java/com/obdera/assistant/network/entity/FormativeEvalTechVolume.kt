package com.obdera.assistant.network.entity

/**
 * 形成性评价 分组卷
 */
data class FormativeEvalTechVolume(
    var volumeId: String,
    var volumeName: String,
    val data: List<FormativeEvalQuestion> = emptyList()
)
