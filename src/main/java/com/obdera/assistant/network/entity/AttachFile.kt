package com.obdera.assistant.network.entity

import java.io.Serializable

//文件信息
data class AttachFile(
    val activityId: String = "",//	活动id	Y	字符串
    val activityName: String = "",//	活动名称	Y	字符串
    val attachPath: String = "",//	附件属于活动时可能为空	Y	字符串
    val created: String = "",//	创建时间	Y	字符串
    val id: String = "",//	id	Y	字符串
    val name: String = "",//	名称	Y	字符串
    val path: String = "",//	文件路径	Y	字符串
    val status: Int = 0,//	标识，0 表示正常；	Y	int
    val typeId: String = "",// 类型，1 活动附件，2 活动预览图，3 用户头像	Y	字符串
    val typeName: String = "",//	类型名称	Y	字符串
    val userId: String = "",// 用户id	Y	字符串
) : Serializable
