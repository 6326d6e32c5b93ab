/*
 * Holds one exam record with every field defaulted, so it can be built with no arguments; dates
 * stay strings, and Serializable lets the whole object travel through Java serialization.
 */
package com.obdera.assistant.network.entity

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class and its members; only the var
 * fields can change after construction.
 */
@Keep
data class Exam(
    val created: String = "",
    val effectiveIp: Boolean = false,
    var endDate: String? = null,
    //考试完成到多少次结束
    val endNum: Int = 0,
    val hospitalId: String="",
    val examAnswerId: String?="",
    val hospitalName: String="",
    val id: String="",
    val mixFlag: Boolean=false,
    var name: String="",//考试名称
    val title: String="",

    val refresh: Int=0,
    var remark: String="",//考试描述
    val nowDate: String="",
    val repeatedNum: Int=0,
    val scoreLine: Int=0,//及格分数线
    val score: Double=0.0,//当前成绩
    var startDate: String? = null,
    val userId: String="",
    val userName: String="",
    val directoryName: String="",//考试类型
    var volumeId: String="",//当前卷ID
    val examPlanName: String="",

    var completed: Boolean=false,
    var volumeName: String="",
) : Serializable
