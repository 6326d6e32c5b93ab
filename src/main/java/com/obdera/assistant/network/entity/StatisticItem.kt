/*
 * Holds one read-only row of statistics, such as pass counts, averages and pass rate, mapped from
 * JSON with Gson.
 */
package com.obdera.assistant.network.entity

import com.google.gson.annotations.SerializedName

/**
 * SerializedName binds pass and notPass to JSON keys written in Chinese. averageScore,
 * percentScore and totalScore are strings, not numbers.
 */
data class StatisticItem(
    val name: String = "",
    val to: String = "",
    @SerializedName("合格")
    val pass: Int = 0,
    @SerializedName("不合格")
    val notPass: Int = 0,
    val total: Int = 0,
    val value: String = "",
    val sectionName: String = "", // 小节名
    val majorName: String = "",// 专业名
    val averageScore: String = "",// 平均成绩
    val percentScore: String = "", // 成绩占比
    val totalScore: String = "",// 满分成绩
    val passRate: Float = 0.0f,// 通过率
)
