/*
 * Describes one planned section checkout: hospital, major, section and user, its date, status and
 * exam answer id.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * Status is the only Int field; ids, dates, theory and skill all stay strings.
 */
data class CheckoutSectionPlan(
        val id: String,
        val hospitalId: String,
        val majorId: String,
        val sectionId: String,// 出科科目
        val checkoutDate: String,// 出科时间
        val userId: String,
        val created: String,
        val remark: String,
        val status: Int,
        val hospitalName: String,
        val majorName: String,
        val sectionName: String,
        val userName: String,
        val theory: String,
        val skill: String,
        val examAnswerId: String

):Serializable
