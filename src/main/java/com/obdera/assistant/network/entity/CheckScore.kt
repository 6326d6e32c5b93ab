package com.obdera.assistant.network.entity

import com.obdera.assistant.R
import java.io.Serializable

/**
 * checkFlag and year have no defaults and must always be given; the Any fields default to an empty
 * string, so a record built without them can still be serialized.
 */
data class CheckScore
(
     val appraisalScore: Any = "",//考核成绩  可选项
     val checkDate: Any = "",//考核日期  可选项
     val examDate: Any = "",//考试时间  可选项
     val created: Any = "",// 可选项
     val examJoinFlag: Any = "",//是否已考核 可选项
     val examJoinFlagName: Any = "",// 可选项
     val examTypeId: Any = "",// 可选项
     val foreignLanguageScore: Any = "",// 可选项
     val hospitalId: Any = "",// 可选项
     val hospitalName: Any = "",// 可选项
     val id: String = "",//记录ID
     val majorId: String = "",//专业ID
     val majorName: String = "",//专业名称
     val markedFlag: Boolean = false,
     val checkFlag: Int,//考核标识?
     val markedFlagName: Any = "",//可选项
     val notifyName: String = "",
     val planId: String = "",//轮转计划ID
     val planName: Any = "",//可选项
     val qualifiedFlag: Boolean = false,//是否合格
     val qualifiedFlagName: String = "",//合格标识?
     val rangeName: Any = "",//可选项
     val remark: Any = "",//可选项
     val reportScore: Any = "",//随科学习成绩?
     val sectionName: Any = "",//科室名称
     val serialNo: String = "",//流水号
     val skillScore: Any = "",//操作成绩
     val startYear: Int = 0,// 可选项
     val status: Int = 0,// 可选项
     val studentId: String = "",//学生ID
     val studentName: String = "",//学生名字
     val theoryScore: Double = 0.0,//理论/实践结合
     val totalScore: String = "",//考核/合格证
     val typeId: Any = "",// 可选项
     val typeName: Any = "",// 可选项
     val userId: Any = "",// 可选项
     val userName: Any = "",// 可选项
     val years: Any = "",// 可选项
     val skillTestStatus: Int = 0,//技能考试状态
     val year: Int,
     val examScore: Double = 0.0,
     val synthesisScore: Double = 0.0,
     val type: Int = 0,
     val checkId:String?=null,//考核记录id
     val sectionStudentId:String?=null,//学生科室转换id
     val scoreId:String?=null,//成绩id
     val recordId:String?=null,//专业轮转id
     val makeUpExamination:Int=0


):Serializable{
    // skillTestStatus 1 is pass and 2 is not registered; everything else, including the default 0,
    // shows as fail.
    val testStatusStr:String get()=if (skillTestStatus==1)"合格" else if(skillTestStatus==2) "未报名" else "不合格"
    val testStatusColor:Int get()=if (skillTestStatus==1) R.color.colorGreen else if(skillTestStatus==2) R.color.colorYellow else R.color.colorRed
    val testStatusImg:Int get()=if (skillTestStatus==1) R.mipmap.icon_list_approved else if(skillTestStatus==2) R.mipmap.icon_list_other else R.mipmap.icon_list_refuse

    // Here checkFlag 0 means pass and 2 means absent from the exam; 1 and any other value fall to
    // fail.
    val checkFlagStr:String get() = when(checkFlag){
        0->"合格"
        2->"缺考"
        else->"不合格"
    }
    // Colour and icon follow the same 0/2/else split as checkFlagStr, so all three must change
    // together.
    val checkFlagColor:Int get() = if (checkFlag==0) R.color.colorGreen else if(checkFlag==2) R.color.colorYellow else R.color.colorRed
    val checkFlagImg:Int get()=if (checkFlag==0) R.mipmap.icon_list_approved else if(checkFlag==2) R.mipmap.icon_list_other else R.mipmap.icon_list_refuse

    // The same checkFlag is read with a different mapping here: 1 counts as pass, so a value of 1
    // shows "不合格" in checkFlagStr but "合格" in outSectionStr.
    val outSectionStr:String get()=if (checkFlag==1)"合格" else "不合格"
    val outSectionColor:Int get()=if (checkFlag==1) R.color.colorGreen else R.color.colorRed
    val outSectionImg:Int get()=if (checkFlag==1) R.mipmap.icon_list_approved else R.mipmap.icon_list_refuse

    // qualifiedFlag defaults to false, so a record built without it shows as fail.
    val qualifiedFlagStr:String get()=if (qualifiedFlag)"合格" else "不合格"
    val qualifiedFlagColor:Int get()=if (qualifiedFlag) R.color.colorGreen else R.color.colorRed
    val qualifiedFlagImg:Int get()=if (qualifiedFlag) R.mipmap.icon_list_approved else R.mipmap.icon_list_refuse

}
