/*
 * Holds one intern's section checkout record: scores, names and a remark kept as strings, plus a
 * Boolean check flag.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * Serializable here means java.io serialization, which works because every field is a String or
 * Boolean.
 */
data class CheckoutSection(
        val serialNo: String,
        val synthesisScore: String,//综合
        val theoryScore: String,//理论
        val majorId: String,//从那年出科
        val sectionId: String,//从哪个科室出科
        val totalScore: String,//总评
        val examScore: String,//出科测评
        val studentName: String,//实习生姓名
        val remark: String,//备注
        val checkFlag: Boolean,
        val hospitalName: String,
        val majorName: String,//届别
        val sectionName: String,
        val userName: String

):Serializable
