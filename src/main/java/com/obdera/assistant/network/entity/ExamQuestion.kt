/*
 * Holds one exam question record, with every field defaulted so an instance can be built with no
 * arguments; fields typed Any default to a fresh Any() rather than null, and only media and pic
 * are nullable. The computed typeStr turns typeCode into a display label.
 */
package com.obdera.assistant.network.entity

/**
 * 考核接口
 */
data class ExamQuestion(
    val checkType: Any = Any(),
    val created: String = "",
    val easyId: Any = Any(),
    val easyName: Any = Any(),
    val examOptions: Any = Any(),
    val fromTypeId: Any = Any(),
    val hospitalId: Any = Any(),
    val id: String = "",
    val inputStyle: Any = Any(),
    val knowledgeId: Any = Any(),
    val knowledgeName: Any = Any(),
    val libId: Any = Any(),
    val libName: Any = Any(),
    val media: String? = null,
    val name: String = "",
    val optionCell: Any = Any(),
    val optionDirection: Any = Any(),
    val optionOrder: Any = Any(),
    val pic: String? = null,
    val pid: String = "",
    val refAnswer: String = "",
    val refRemark: String = "",
    val remark: String = "",
    val required: Any = Any(),
    val status: Int = 0,
    val typeCode: String = "",
    val typeId: String = "",
    val typeName: String = "",
    val userId: Any = Any(),
    val userName: Any = Any(),
    val visibility: Boolean = false
) {
    /**
     * Recomputed from typeCode on each access by exact, case-sensitive match against five codes,
     * so "checkbox" gives "多选", while any other code, including the default empty string, yields
     * an empty label.
     */
    val typeStr:String get(){
        return when(this.typeCode){
            "radio"->"单选"
            "checkbox"->"多选"
            "textarea"->"段落回答"
            "shortblank"->"填空"
            "score"->"打分"
            else ->""
        }
    }
}
