package com.obdera.assistant.network

import cn.sinata.xldutils.entity.ResultData
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.Evaluate
import com.obdera.assistant.network.entity.ExamOption
import com.obdera.assistant.network.entity.FormativeEvalQuestion
import com.obdera.assistant.network.entity.FormativeEvalTechVolume
import com.obdera.assistant.network.entity.FormativeEvaluate
import com.obdera.assistant.network.entity.FormativeEvaluateDetail
import com.obdera.assistant.network.entity.Option
import com.obdera.assistant.network.entity.Question
import com.obdera.assistant.network.entity.Task
import io.reactivex.Flowable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the JSON body for each evaluation, paper and task call and sends it with the current
 * token. Every method returns the request's Flowable unchanged, so no request is made until a
 * caller subscribes.
 */
class HttpManager private constructor() {
    /**
     * 待评价记录
     */
    fun evaluateList(
        evalTypeCode: String,
        pageNum: Int,
        state: Int? = null,
        pageSize: Int = 20
    ): Flowable<ResultData<Evaluate>> {
        val params = JSONObject()
        params.put("evalTypeCode", evalTypeCode)
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        // status is sent only when state is non-null, so null asks for every status.
        state?.let { params.put("status", it) }
        val request = request()
        return request.evaluateList(getToken(), params.toString())
    }

    fun teacherEvaluateList(
        evalTypeCode: String,
        pageNum: Int,
        state: Int? = null,
        pageSize: Int = 20
    ): Flowable<ResultData<Evaluate>> {
        val params = JSONObject()
        params.put("evalTypeCode", evalTypeCode)
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        // Only state 2 adds evaluateFlag "1". Any other state, including null, sends no filter at
        // all.
        if (state == 2) {
            params.put("evaluateFlag", "1")
        }
        val request = request()
        return request.evaluatedList(getToken(), params.toString())
    }

    fun listApprovalEvaluateList(
        name: String?,
        typeCode: String,
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<Evaluate>> {
        val params = JSONObject()
        // A null name is dropped from the body by org.json rather than sent as null.
        params.put("name", name)
        params.put("typeCode", typeCode)
        // evalTypeCode is typeCode with every "Approval" removed. For example, "XApproval" becomes
        // "X".
        params.put("evalTypeCode", typeCode.replace("Approval", ""))
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        val request = request()
        val query = params.toString()
        return request.listApprovalEvaluateList(getToken(), query)
    }



    /**
     * 督导评价名单
     */
    fun formativeEvaluateList(
        name: String?,
        formativeEvalCode: String,
        pageNum: Int,
        evaluateFlag: Boolean,
        inMonth: String?,
        pageSize: Int = 20,
        url: String
    ): Flowable<ResultData<FormativeEvaluate>> {
        val params = JSONObject()
        params.put("formativeEvalCode", formativeEvalCode)
        params.put("name", name)
        // inMonth is sent as startDate. When it is null the key is omitted.
        params.put("startDate", inMonth)
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        // The boolean is sent as the number 1 or 0.
        params.put("evaluateFlag", if (evaluateFlag) 1 else 0)
        val request = request()

        // The endpoint path comes from the caller through url, so one method serves several lists.
        return request.formativeEvaluateList(getToken(), params.toString(), url)

    }

    /**
     * 督导评价名单
     */
    fun formativeEvaluateDetailList(
        formativeEvalCode: String,
        pageNum: Int,
        studentId: String?,
        transferId: String?,
        pageSize: Int = 20,
        url: String
    ): Flowable<ResultData<FormativeEvaluateDetail>> {
        val params = JSONObject()
        params.put("formativeEvalCode", formativeEvalCode)
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        // A null studentId or transferId is left out of the body.
        params.put("studentId", studentId)
        params.put("transferId", transferId)
        val request = request()
        return request.formativeEvaluateDetailList(getToken(), params.toString(), url)

    }


    /**
     * 保存督导评价
     */
    @Throws(JSONException::class)
    fun saveFormativeEvaluate(formativeEvalCode: String, pageNum: Int, studentId: String, pageSize: Int = 20): Flowable<ResultData<JsonNull>> {
        val params = JSONObject()
        params.put("formativeEvalCode", formativeEvalCode)
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        params.put("studentId", studentId)
        val request = request()
        return request.saveFormativeEvaluate(getToken(), params.toString())
    }

    /**
     * 待评价试卷
     */
    fun askPapers(
        pageNum: Int,
        state: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<Evaluate>> {
        val params = JSONObject()
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        params.put("status", state)
        val request = request()
        return request.askPapers(getToken(), params.toString())
    }

    /**
     * 所有试卷
     */
    fun evaluatePaper(code: String): Flowable<JsonObject> {
        val request = request()
        // The code is added to the path, not the body. An empty code leaves a trailing slash.
        return request.evaluatePaper(getToken(), String.format("studentevaluate/getEvalTeachVolumeByCode/%s", code))
    }

    /**
     * 学员评价
     */
    fun askPaper(id: String): Flowable<ResultData<Question>> {
        val request = request()
        // This path differs from evaluateQuestions only by its "surveyanswer" prefix, and both go
        // through request.evaluateQuestions.
        return request.evaluateQuestions(getToken(), String.format("surveyanswer/getQuestionAndOptionByVolumeId/%s", id))
    }

    /**
     * 所有问题
     */
    fun evaluateQuestions(id: String): Flowable<ResultData<Question>> {
        val request = request()
        return request.evaluateQuestions(getToken(), String.format("studentevaluate/getQuestionAndOptionByVolumeId/%s", id))
    }

    /**
     * 获取督导评价问题
     */
    fun getFormativeQuestionsByCode(code: String): Flowable<ResultData<FormativeEvalTechVolume>> {
        val request = request()
        // The code is placed in the path segment after viewModule.
        return request.getFormativeQuestionsByCode(getToken(), String.format("formativeevaluate/viewModule/%s", code))
    }


    /**
     * 获取督导评价答题详情
     */
    fun getFormativeAnswerDetail(evalId: String?, fromStaffId: String?): Flowable<ResultData<FormativeEvalQuestion>> {
        val params = JSONObject()
        // A null evalId or fromStaffId is omitted from the body.
        params.put("evalId", evalId)
        params.put("fromStaffId", fromStaffId)
        val request = request()
        return request.getFormativeAnswerDetail(getToken(), params.toString())
    }


    /**
     * 基层账号评价
     * evalTypeCode 评价编码
     * sectionId 学员sectionId
     * staffId 提交人
     * volumeId 题目ID
     * answer    提交题目
     * isActivity    是否教学活动
     */
    fun commitEvaluate(
        id: String,
        evalTypeCode: String,
        sectionId: String?,
        toStaffId: String,
        staffId: String,
        volumeId: String,
        volumeName: String,
        totalScore: Double,
        answer: List<Question>,
        isActivity: Boolean = false,
        is360Flag: Boolean = true,
        evalId: String?
    ): Flowable<ResultData<JsonNull>> {
        val params = JSONObject()
        //如果有sectionId则赋值
        if (sectionId != null) params.put("sectionId", sectionId)
        // "id" is sent only when an existing evalId is given. Without it the body has no id.
        if (evalId != null) params.put("id", evalId)
        params.put("toStaffId", toStaffId)
        params.put("volumeId", volumeId)
        params.put("evalTypeCode", evalTypeCode)
        // The same id goes under activityId or studentEvalId, and the endpoint below is chosen by
        // the same flag. Change both together.
        if (isActivity) {
            params.put("activityId", id)
        } else {
            params.put("studentEvalId", id)
        }
        params.put("volumeName", volumeName)
        params.put("is360Flag", is360Flag)
        var total = 0.0
        val array = JSONArray()
        answer.forEach { question ->
            when (question.styleCode) {
                "vecheckbox", "veradio", "vescore" -> question.options.forEach { option ->
                    if (question.styleCode == "vecheckbox" || question.styleCode == "veradio") {
                        if (option.checked) {
                            total += option.optionValue
                            val item = JSONObject()
                            item.put("indexId", question.id)
                            item.put("indexName", question.name)
                            item.put("staffId", staffId)
                            item.put("volumeId", volumeId)
                            item.put("indexResult", option.id)
                            item.put("indexValue", option.optionValue)
                            array.put(item)
                        }
                    } else {
                        // Scale rule for "vescore": every option counts, checked or not, with
                        // value score * optionValue / 5. For example, score 4 and optionValue 10
                        // give 8. This must match the indexValue on the next item, or "score" will
                        // not equal the sum of the items.
                        total += option.score * option.optionValue / 5
                        val item = JSONObject()
                        item.put("indexId", question.id)
                        item.put("indexName", question.name)
                        item.put("staffId", staffId)
                        item.put("volumeId", volumeId)
                        item.put("indexResult", option.id)
                        item.put("indexValue", option.score * option.optionValue / 5)
                        array.put(item)
                    }
                }
                else -> {
                    val item = JSONObject()
                    item.put("indexId", question.id)
                    item.put("indexName", question.name)
                    item.put("staffId", staffId)
                    item.put("volumeId", volumeId)
                    item.put("indexResult", question.answer)
                    array.put(item)
                }
            }
        }
        params.put("detailList", array)
        // totalScore is the caller's value and is sent as given. "score" is the sum worked out
        // above, so the two can differ.
        params.put("totalScore", totalScore)
        params.put("score", total)
        val request = request()
        return request.commitEvaluate(getToken(), params.toString(), if (isActivity) "teachactivity/saveQuestionResult" else "studentevaluate/saveQuestionResult")
    }

    /**
     * 基层账号mini评价
     * sectionId 学员sectionId
     * volumeId 题目ID
     */
    fun commitMiniOrDOPS(
        sectionId: String?,
        transferId: String?,
        formativeEvalCode: String?,
        formativeEvaluateId: String?,
        toStaffId: String?,
        volumeId: String,
        volumeName: String,
        detailList: List<FormativeEvalQuestion>
    ): Flowable<ResultData<JsonNull>> {
        val params = JSONObject()
        // evalFlag is 2 when the app user is a student and 1 otherwise.
        if (HuachuangApp.isStudent()) {
            params.put("evalFlag", 2)
        } else {
            params.put("evalFlag", 1)
        }
        // With org.json, putting a null value removes the key, so a null sectionId, transferId,
        // formativeEvaluateId or toStaffId is simply left out of the body.
        params.put("sectionId", sectionId)
        params.put("transferId", transferId)
        params.put("volumeId", volumeId)
        if (formativeEvalCode != null) {
            // Any code containing "DOPS" is sent as the DOPS code, and every other non-null code
            // as MiniCEX. A null code leaves the key out.
            if (formativeEvalCode?.contains("DOPS") == true) {
                params.put("formativeEvalCode", "FormativeEval_DOPS")
            } else {
                params.put("formativeEvalCode", "FormativeEval_MiniCEX")
            }
        }
        params.put("formativeEvaluateId", formativeEvaluateId)
        params.put("toStaffId", toStaffId)
        params.put("volumeId", volumeId)
        params.put("volumeName", volumeName)
        val array = JSONArray()
        detailList.forEach { question ->
            when (question.styleCode) {
                "vecheckbox", "veradio", "vescore" -> question.options.forEach { option ->
                    if (question.styleCode == "vecheckbox" || question.styleCode == "veradio") {
                        if (option.checked) {
                            option.optionValue
                            val item = JSONObject()
                            item.put("indexId", question.id)
                            item.put("indexName", question.name)
                            // Each item takes staffId from HuachuangApp rather than from a
                            // parameter.
                            item.put("staffId", HuachuangApp.staffId)
                            item.put("volumeId", volumeId)
                            item.put("indexResult", option.id)
                            item.put("indexValue", option.optionValue)
                            array.put(item)
                        }
                    } else {
                        val item = JSONObject()
                        item.put("indexId", question.id)
                        item.put("indexName", question.name)
                        item.put("staffId", HuachuangApp.staffId)
                        item.put("volumeId", volumeId)
                        // Unlike commitEvaluate, the raw option score is sent as both result and
                        // value here, with no /5 scaling, and no total is kept.
                        item.put("indexResult", option.score)
                        item.put("indexValue", option.score)
                        array.put(item)
                    }
                }
                else -> {
                    val item = JSONObject()
                    item.put("indexId", question.id)
                    item.put("indexName", question.name)
                    item.put("staffId", HuachuangApp.staffId)
                    item.put("volumeId", volumeId)
                    item.put("indexResult", question.answer)
                    array.put(item)
                }
            }
        }
        params.put("detailList", array)

        val request = request()
        return request.saveFormativeEvaluate(getToken(), params.toString())
    }

    /**
     * 基层账号提交评价
     */
    fun commitAskPaper(
        id: String,
        staffId: String,
        volumeId: String,
        answer: List<Question>
    ): Flowable<ResultData<JsonNull>> {
        // The body is a bare JSON array, not an object. Each item repeats the answer id, and the
        // vescore value uses the same /5 scaling as commitEvaluate.
        val array = JSONArray()
        answer.forEach { question ->
            when (question.styleCode) {
                "vecheckbox", "veradio", "vescore" -> question.options.forEach { option ->
                    if (question.styleCode == "vecheckbox" || question.styleCode == "veradio") {
                        if (option.checked) {
                            val item = JSONObject()
                            item.put("answerId", id)
                            item.put("questionId", question.id)
                            item.put("questionName", question.name)
                            item.put("staffId", staffId)
                            item.put("volumeId", volumeId)
                            item.put("questionResult", option.id)
                            item.put("questionValue", option.optionValue)
                            array.put(item)
                        }
                    } else {
                        val item = JSONObject()
                        item.put("answerId", id)
                        item.put("questionId", question.id)
                        item.put("questionName", question.name)
                        item.put("staffId", staffId)
                        item.put("volumeId", volumeId)
                        item.put("questionResult", option.id)
                        item.put("questionValue", option.score * option.optionValue / 5)
                        array.put(item)
                    }
                }
                else -> {
                    val item = JSONObject()
                    item.put("answerId", id)
                    item.put("questionId", question.id)
                    item.put("questionName", question.name)
                    item.put("staffId", staffId)
                    item.put("volumeId", volumeId)
                    item.put("questionResult", question.answer)
                    array.put(item)
                }
            }
        }
        val request = request()
        return request.commitPaper(getToken(), array.toString())
    }

    /**
     * 任务列表
     */
    fun tasks(
        pageNum: Int,
        state: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<Task>> {
        val params = JSONObject()
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        params.put("status", state)
        val request = request()
        return request.tasks(getToken(), params.toString())
    }

    /**
     * 任务考核人员列表
     */
    fun checkTasks(
        pageNum: Int,
        taskId: String?,
        pageSize: Int = 20,
        status: Int? = null
    ): Flowable<ResultData<Task>> {
        val params = JSONObject()
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        params.put("taskId", taskId)
        // A null taskId or status is omitted, so the server gets no filter for it.
        params.put("status", status)
        val request = request()
        return request.checkTasks(getToken(), params.toString())
    }

}
