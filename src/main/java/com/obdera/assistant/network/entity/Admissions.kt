package com.obdera.assistant.network.entity

//疾病列表
data class Admissions(
    val admDate: String = "",//	入院时间	Y	日期
    val admDiagnosis: String = "",//	入院诊断	Y	字符串
    val admNo: String = "",//	住院号	Y	字符串
    val areaId: Any = Any(),//	病区ID	Y	字符串
    val areaName: Any = Any(),//	病区名称	Y	字符串
    val bedNo: Any = Any(),//	床号	Y	字符串
    val chargeDate: String = "",//	结算费用	Y	字符串
    val created: String = "",//	创建时间	Y	字符串
    val id: String = "",//	唯一索引	Y	字符串
    val illness: String = "",//	病情描述	Y	字符串
    val illnessName: String = "",//	疾病名称	Y	字符串
    val patientId: String = "",//	患者ID	Y	字符串
    val patientName: Any = Any(),//	患者姓名	Y	字符串
    val primaryDiagnosis: String = "",//	主要诊断	Y	字符串
    val sectionId: String = "",//	科室ID	Y	字符串
    val sectionName: String = "",//	科室名称	Y	字符串
    val status: Any = Any()//	状态，0‐正常	Y	字符串
)
