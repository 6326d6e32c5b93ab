package com.obdera.assistant.network

import cn.sinata.xldutils.entity.ResultData
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.network.entity.CheckoutSectionPlan
import com.obdera.assistant.network.entity.Exam
import com.obdera.assistant.network.entity.ExamItem
import com.obdera.assistant.network.entity.Lib
import com.obdera.assistant.network.entity.PracticeItem
import com.obdera.assistant.network.entity.QuestionType
import com.obdera.assistant.network.entity.RankItem
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.network.entity.TeachActivity
import io.reactivex.Flowable
import org.json.JSONArray
import org.json.JSONObject

class HttpManager {
    
    
    /**
     * 获取我的学习
     */
    fun myActivity(startDate: String?, typeId: String?, sectionId: String?, name: String?, pageNum: Int, status: Int?, pageSize: Int = 20):
            Flowable<ResultData<TeachActivity>>{
        val params = JSONObject()
        // org.json drops a key when put is given a null value, so null filters are left out of the
        // request rather than sent as JSON null. The same holds for every nullable field put in
        // this class.
        params.put("selectDate", startDate)
        params.put("typeId", typeId)
        params.put("sectionId", sectionId)
        params.put("name", name)
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        
        // The status key is only added when a status is given; without it the request carries no
        // stuActStatus at all.
        status?.let {
            params.put("stuActStatus", it)
        }
        
        return request().myActivity(getToken(), params.toString())
    }
    
    
    /**
     * 分类
     */
    fun lib(id: String?, name: String?):
            Flowable<ResultData<Lib>>{
        val params = JSONObject()
        params.put("name", name)
        params.put("pid", id)
        
        return request().lib(getToken(), params.toString())
    }
    
    /**
     * 评估
     */
    fun onlineList(pageNum: Int, name: String?, state: Int, pageSize: Int = 20): Flowable<ResultData<Exam>> {
        val params = JSONObject().apply {
            put("name", name)
            put("pageSize", pageSize)
            put("pageNum", pageNum)
        }
        
        // The same request goes to a different path by state: 0 asks for my plans, any other value
        // asks for the paged volume list.
        return request().onlineList(
            getToken(),
            params.toString(),
            if (state == 0) "examplan/getMyPlan" else "examvolume/listByQueryPage"
        )
    }
    
    /**
     * 我的考试
     */
    fun myExam(pageNum: Int, name: String?, pageSize: Int = 20): Flowable<ResultData<Exam>> {
        val params = JSONObject().apply {
            put("name", name)
            put("staffId", HuachuangApp.staffId)
            put("pageSize", pageSize)
            put("pageNum", pageNum)
        }
        
        return request().myExam(getToken(), params.toString())
    }
    
    fun getCheckOutSectionAssessmentList(
        name: String?,
        pageNum: Int,
        pageSize: Int = 20,
        checkFlag: Boolean = false
    ): Flowable<ResultData<CheckoutSectionPlan>> {
        val params = JSONObject().apply {
            put("name", name)
            put("pageSize", pageSize)
            put("pageNum", pageNum)
            put("checkFlag", checkFlag)
        }
        
        return request().getCheckOutSectionAssessmentList(getToken(), params.toString())
    }
    
    fun getStudentCheckOutSectionList(
        name: String?,
        pageNum: Int,
        pageSize: Int = 20,
        checkFlag: Boolean = false
    ): Flowable<ResultData<CheckoutSectionPlan>> {
        val params = JSONObject().apply {
            put("name", name)
            put("pageSize", pageSize)
            put("pageNum", pageNum)
            put("checkFlag", checkFlag)
        }
        
        return request().getStudentCheckOutSectionList(getToken(), params.toString())
    }
    
    
    fun updateCheckoutSection(
        id: String?,
        sectionStudentId: String?,
        examScore: Double,
        totalScore: Double,
        studentId: String,
        checkDate: String,
        checkFlag: String?,
        option: String?,
        status: Int,
        files: ArrayList<AttachFile>?
    ): Flowable<JsonObject> {
        val params = JSONObject().apply {
            put("id", id)
            put("sectionStudentId", sectionStudentId)
            put("examScore", examScore)
            put("totalScore", totalScore)
            put("studentId", studentId)
            put("checkDate", checkDate)
            put("checkFlag", checkFlag)
            put("option", option)
            put("status", status)
            
            // attachList is left out entirely when files is null or empty, rather than sent as an
            // empty array.
            if (!files.isNullOrEmpty()) {
                val array = JSONArray()
                files.forEach {
                    val item = JSONObject()
                    item.put("name", it.name)
                    item.put("path", it.path)
                    array.put(item)
                }
                
                put("attachList", array)
            }
        }
        
        return request().updateCheckoutSection(getToken(), params.toString())
    }
    
    /**
     * 保存考试信息
     */
    fun saveExamStartInfo(volumeId: String, examId: String): Flowable<JsonObject> {
        val params = JSONObject().apply {
            put("volumeId", volumeId)
            put("examId", examId)
        }
        
        return request().saveExamStartInfo(getToken(), params.toString())
    }
    
    /**
     * 断点恢复
     */
    fun getExam(id: String): Flowable<ResultData<JsonObject>> {
        // The id is placed in the path, not in a JSON body, and shares the getExamInfo call with
        // getExamTime.
        return request().getExamInfo(getToken(), String.format("examanswer/getEntityById/%s", id))
    }
    
    fun getExamTime(id: String): Flowable<ResultData<JsonObject>> {
        return request().getExamInfo(getToken(), String.format("examvolume/getById/%s", id))
    }
    
    /**
     * 获取试卷详情
     */
    fun getQuestion(volumeId: String, examId: String): Flowable<ResultData<ExamItem>> {
        val params = JSONObject().apply {
            put("volumeId", volumeId)
            put("examId", examId)
        }
        
        return request().getQuestion(getToken(), params.toString())
    }
    
    /**
     * 答题进度
     */
    fun completed(
        completeNum: Int,
        totalNum: Int,
        startDate: String,
        id: String
    ): Flowable<ResultData<JsonNull>> {
        val params = JSONObject().apply {
            put("completeNum", completeNum)
            put("totalNum", totalNum)
            put("startDate", startDate)
            put("id", id)
        }
        
        return request().completed(getToken(), params.toString())
    }
    
    fun getQuestionType(pageNum: Int, name: String?, pageSize: Int = 20): Flowable<ResultData<QuestionType>> {
        val params = JSONObject().apply {
            put("pageNum", pageNum)
            put("name", name)
            put("pageSize", pageSize)
        }
        
        return request().getQuestionType(getToken(), params.toString())
    }
    
    /**
     * 专项练习
     */
    fun practiceQuestion(
        pageNum: Int,
        pageSize: Int,
        isFault: Boolean,
        examLibs: String?,
        typeIds: String?
    ): Flowable<ResultData<PracticeItem>> {
        val params = JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            put("examLibs", examLibs)
            put("typeIds", typeIds)
        }
        
        // isFault only picks the path, between random incorrect questions and random questions; it
        // is not sent in the body.
        return request().practiceQuestion(
            getToken(), params.toString(),
            if (isFault) "examincorrect/getRandomIncorrectQuestionByPage" else "examquestion/getRandomQuestionByPage"
        )
    }
    
    /**
     * 考试提交
     */
    fun commitExam(pId: String, volumeId: String, volumeName: String, answer: List<ExamItem>): Flowable<ResultData<Int>> {
        val array = JSONArray()
        answer.forEach {
            // Radio and score questions can add one entry per option, checkbox questions always
            // add exactly one entry, and every other type adds one entry carrying the free text.
            if (it.examQuestion.typeCode == "radio" || it.examQuestion.typeCode == "score") {
                it.examOptions.forEach { option ->
                    if (it.examQuestion.typeCode == "radio") {
                        if (option.checked) {
                            val params = JSONObject()
                            params.put("volumeId", volumeId)
                            params.put("volumeName", volumeName)
                            params.put("pId", pId)
                            params.put("questionId", it.examQuestion.id)
                            params.put("questionName", it.examQuestion.name)
                            params.put("optionId", option.id)
                            array.put(params)
                        }
                    } else {
                        if (option.score != 0f) {
                            val params = JSONObject()
                            params.put("volumeId", volumeId)
                            params.put("volumeName", volumeName)
                            params.put("pId", pId)
                            params.put("optionId", option.id)
                            params.put("questionId", it.examQuestion.id)
                            params.put("questionName", it.examQuestion.name)
                            // Each scored option sends its score scaled by the option's value over
                            // 5; for example a score of 4 on an option value of 10 gives 4 * 10 /
                            // 5 = 8. Options whose score is exactly 0 are left out of the array.
                            params.put("gotScore", option.score * option.optionValue / 5)
                            array.put(params)
                        }
                    }
                }
            } else if (it.examQuestion.typeCode == "checkbox") {
                val params = JSONObject()
                params.put("volumeId", volumeId)
                params.put("volumeName", volumeName)
                params.put("pId", pId)
                params.put("questionId", it.examQuestion.id)
                params.put("questionName", it.examQuestion.name)
                
                val data = it.examOptions.filter { i -> i.checked }
                // Checked option ids are joined into one comma-separated string, so three checked
                // options give "a,b,c". With nothing checked the entry is still sent, with an
                // empty string.
                params.put("optionId", data.joinToString(",") { i -> i.id })
                array.put(params)
            } else {
                val params = JSONObject()
                params.put("volumeId", volumeId)
                params.put("volumeName", volumeName)
                params.put("pId", pId)
                params.put("questionId", it.examQuestion.id)
                params.put("questionName", it.examQuestion.name)
                params.put("answerText", it.answerText)
                array.put(params)
            }
        }
        
        // The body is a bare JSON array of answer entries, not an object, and each entry repeats
        // the volume and pId.
        return request().commitExam(getToken(), array.toString())
    }
    
    /**
     * 专项练习提交
     */
    fun commitPractice(answer: List<PracticeItem>): Flowable<ResultData<JsonObject>> {
        val array = JSONArray()
        answer.forEach {
            // Score-type items pass this check, but the inner condition only handles checkbox and
            // radio, so a score item adds no entry.
            if (it.typeCode == "checkbox" || it.typeCode == "radio" || it.typeCode == "score") {
                it.examOptions.forEach { option ->
                    if (it.typeCode == "checkbox" || it.typeCode == "radio") {
                        // Each checked option becomes its own entry carrying the option name as
                        // the answer, so a checkbox with two ticks sends two entries with the same
                        // questionId.
                        if (option.checked) {
                            val params = JSONObject()
                            params.put("questionId", it.id)
                            params.put("answerText", option.optionName)
                            params.put("iscorrect", it.isCorrect)
                            array.put(params)
                        }
                    }
                }
            } else {
                val params = JSONObject()
                params.put("questionId", it.id)
                // Free-text practice answers are always sent as correct; only option-based answers
                // carry the item's own isCorrect flag.
                params.put("iscorrect", true)
                params.put("answerText", it.answer)
                array.put(params)
            }
        }
        
        return request().commitPractice(getToken(), array.toString())
    }
    
    /**
     * 我的评估
     */
    fun planList(name: String?, pageNum: Int, pageSize: Int = 20): Flowable<ResultData<Exam>> {
        val params = JSONObject().apply {
            put("name", name)
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }
        
        return request().planList(getToken(), params.toString())
    }
    
    /**
     * 做题率
     */
    fun examRate(id: String): Flowable<JsonObject> {
        val params = JSONObject().apply {
            put("planId", id)
        }
        
        return request().examRate(getToken(), params.toString())
    }
    
    /**
     * 排名
     */
    fun rankList(id: String, pageNum: Int, pageSize: Int = 20): Flowable<ResultData<RankItem>> {
        val params = JSONObject().apply {
            put("examId", id)
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }
        
        return request().rankList(getToken(), params.toString())
    }
    
    /**
     * 试卷管理
     */
    fun paperList(pageNum: Int, name: String?, pageSize: Int = 20): Flowable<ResultData<Exam>> {
        val params = JSONObject().apply {
            put("pageNum", pageNum)
            put("name", name)
            put("pageSize", pageSize)
        }
        
        return request().paperList(getToken(), params.toString())
    }
    
    /**
     * 发布评估
     */
    fun createPlanAndUser(
        volumeId: String,
        name: String,
        scoreLine: Double,
        startDate: String,
        endDate: String,
        student: ArrayList<Student>,
        remark: String
    ): Flowable<ResultData<JsonNull>> {
        val params = JSONObject().apply {
            put("volumeId", volumeId)
            put("name", name)
            put("scoreLine", scoreLine)
            put("startDate", startDate)
            put("endDate", endDate)
            
            // Only each student's id goes into staffIds, in list order; other student fields are
            // not sent.
            val array = JSONArray()
            student.forEach {
                array.put(it.id)
            }
            put("staffIds", array)
            put("remark", remark)
        }
        
        return request().createPlanAndUser(getToken(), params.toString())
    }
    
    /**
     * 添加学生组
     */
    fun addStudentGroup(
        id: String,
        name: String,
        teacherId: String,
        member: ArrayList<Student>,
    ): Flowable<ResultData<JsonNull>> {
        val params = JSONObject().apply {
            put("id", id)
            put(
                "groupName", name
            ); put("teacherId", teacherId)
            val array = JSONArray()
            // Every member entry repeats the group's teacherId next to its own student, id and
            // transfer ids.
            member.map {
                JSONObject().apply {
                    put("studentId", it.studentId)
                    put("id", it.id)
                    put("transferId", it.transferId)
                    put("teacherId", teacherId)
                    
                }
            }
                .forEach {
                    array.put(it)
                }
            put("member", array)
        }
        
        return request().addStudentGroup(getToken(), params.toString())
    }
}
