package com.obdera.assistant.network.entity

/**
 * 形成性评价的单个题目
 */
data class FormativeEvalQuestion(
    var id: String,               //题目id
    var hospitalId: String,       // 机构id
    var evalId: String,           // 单据id
    var evalName: String,
    var indexName: String,        //星级维度
    var indexValue: Any,          //星级分数
    var code: String,             //题目编号
    var name: String,             // String 题目名称
    var style: String,            //题目格式
    var styleName: String,        //题目格式名称
    var styleCode: String,        // 题目格式编号
    var sequence: String,         // 序号
    var userId: String,           // 用户id
    var userName: String,         //用户名称
    var created: String,          // 创建时间
    var remark: String,           // 备注
    var answer: String,           // 回答
    var answerText: String,       // 回答正文
    val options: List<ExamOption> = emptyList()
)
