/*
 * Holds one evaluation record as a serializable value of date, ID and name strings, plus an
 * integer status and a boolean flag. Every constructor parameter has a default, so an instance can
 * be built with no arguments or with only some fields named. Strings default to empty rather than
 * null. Only sectionId, sectionName, toStaffName and totalScore are nullable, and they still start
 * empty. Implementing java.io.Serializable lets Java serialization write the record, which works
 * because every field type here (String, Int, Boolean) is itself serializable.
 */
package com.obdera.assistant.network.entity

import java.io.Serializable

/**
 * As a data class it generates equals, hashCode, toString, copy and componentN from all
 * constructor properties, so two records are equal only when every field matches.
 */
data class Evaluate(
        /**创建时间*/
        val created:String = "",
        /**结束时间*/
        val endDate:String = "",
            /**测评周期开始时间*/
        val evalDate:String = "",
            /**测评周期ID*/
        val evalId:String = "",
            /**周期范围*/
        val evalRange:String = "",
            /**评价者ID*/
        val fromStaffId:String = "",
        /**评价者 */
        val fromStaffName:String = "",
            /**医院Id */
        val hospitalId:String = "",
            /**测评周期表名称*/
        val volumeName:String = "",
            /**截止日期*/
        val expireDate:String = "",
            /**发布时间*/
        val publishDate:String = "",
            /**所属测评周期表id*/
        val volumeId:String = "",
            /**当前时间*/
        val nowDate:String = "",
            /**医院名称*/
        val hospitalName:String = "",
            /**测评详情Id*/
        val id:String = "",
            /**专业ID*/
        val majorId:String = "",
            /**专业名称*/
        val majorName:String = "",
            /**被测评人*/
        val patientName:String = "",
            /**评估地点*/
        val placeName:String = "",
            /**分数*/
        val score:String = "",
            /**科室ID*/
        val sectionId:String? = "",
            /**科室名称*/
        val sectionName:String? = "",
            /**编号*/
        val serialNo:String = "",
            /**开始日期*/
        val startDate:String = "",
            /**是否完成测评，0未完成，1已完成*/
        val status:Int = 0,
            /**被测评者ID*/
        val studentId:String = "",
            /**被测评者名称*/
        val studentName:String = "",
            /**指导老师*/
        val teacherName:String = "",
            /**评估人ID*/
        val toStaffId:String = "",
            /**评估人名称*/
        val toStaffName:String? = "",
            /**总评分*/
        val totalScore:String? = "",
            /**关联单Id 值传递业务表id*/
        val transferId:String = "",
            /**类别ID*/
        val typeId:String = "",
            /**类别code*/
        val typeCode:String = "",
            /**类别名称*/
        val typeName:String = "",
        /**流程实例*/
        val processInstanceId:String = "",
        /**任务id*/
        val taskId:String = "",
        /**是否已经评测*/
        val evaluateFlag:Boolean = false
): Serializable
