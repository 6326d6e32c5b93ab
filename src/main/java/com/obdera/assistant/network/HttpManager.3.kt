package com.obdera.assistant.network

import cn.sinata.xldutils.entity.ResultData
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.Communication
import com.obdera.assistant.network.entity.IllnessData
import com.obdera.assistant.network.entity.Menus
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.network.entity.Shift
import com.obdera.assistant.network.entity.SickerList
import com.obdera.assistant.network.entity.Skill
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.network.entity.TeacherList
import com.obdera.assistant.network.entity.Work
import io.reactivex.Flowable
import org.json.JSONArray
import org.json.JSONObject

/**
 * This class builds the JSON request bodies and hands them with the token to the request() API.
 * Its private constructor means instances come only from instance.
 */
class HttpManager private constructor() {
    companion object {
        /**
         * A lazy delegate with the default mode is synchronized, so every caller shares one
         * HttpManager created on first access.
         */
        val instance: HttpManager by lazy {
            HttpManager()
        }
    }

    /**
     * The pageSize default comes from HuachuangApp.PAGE_SIZE, while the other list calls here
     * default to fixed sizes such as 20, 1000 or 5000.
     */
    fun workList(
        pageNum: Int,
        name: String?,
        sectionId: String?,
        status: Int?,
        startDate: String?,
        endDate: String?,
        type: String,
        pageSize: Int = HuachuangApp.PAGE_SIZE
    ): Flowable<ResultData<Work>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        // supplementFlag is fixed at 0 for every workload list request, whatever the type.
        jsonObject.put("supplementFlag", 0)
        jsonObject.put("pageSize", pageSize)
        // Null or empty filters are left out of the body, so the server sees no name key rather
        // than an empty one.
        if (!name.isNullOrEmpty()) {
            jsonObject.put("name", name)
        }
        if (!sectionId.isNullOrEmpty()) {
            jsonObject.put("sectionId", sectionId)
        }
        if (status != null) {
            jsonObject.put("status", status)
        }
        if (!startDate.isNullOrEmpty()) {
            // endDate is sent only when startDate is non-empty, so an end date alone is dropped.
            // With org.json, putting a null value removes the key, so a null endDate is simply
            // absent.
            jsonObject.put("startDate", startDate)
            jsonObject.put("endDate", endDate)
        }
        // The type label picks the endpoint and the role picks the variant. Students get
        // getListAuthQueryByPage and others get listProcessByPage. Any label not listed here,
        // including a misspelt one, falls through to the workloadmanagement endpoints rather than
        // failing.
        val url = when (type) {
            "日常工作量" -> if (HuachuangApp.isStudent()) "workloadlist/getListAuthQueryByPage" else "workloadlist/listProcessByPage"
            "临床带教" -> if (HuachuangApp.isStudent()) "workloadteaching/getListAuthQueryByPage" else "workloadteaching/listProcessByPage"
            "书写病历" -> if (HuachuangApp.isStudent()) "inpatientcase/getListAuthQueryByPage" else "inpatientcase/listProcessByPage"
            "阅读文献" -> if (HuachuangApp.isStudent()) "workloadreading/getListAuthQueryByPage" else "workloadreading/listProcessByPage"
            else -> if (HuachuangApp.isStudent()) "workloadmanagement/getListAuthQueryByPage" else "workloadmanagement/listProcessByPage"
        }
        return request().workList(token, jsonObject.toString(), url)
    }

    fun workingRoomList(
        pageNum: Int,
        pageSize: Int= 1000,
        staffId:String? = null
    ): Flowable<ResultData<Room>>{
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        // If staffId is null, org.json's put removes the key, so the request carries no staffId
        // field at all rather than a JSON null.
        jsonObject.put("staffId", staffId)
        return request().workingRoomList(token, jsonObject.toString())
    }

    fun turnGuideList(
        pageNum: Int,
        pageSize: Int= 1000
    ): Flowable<ResultData<Room>>{
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        return request().turnGuideList(token, jsonObject.toString())
    }

    fun workloadCommunication(
        pageNum: Int,
        pageSize: Int= 1000,
        workId:String? = null
    ): Flowable<ResultData<Communication>>{
        val jsonObject = JSONObject()
        // A null workId is left out of the body entirely, because org.json drops keys put with
        // null.
        jsonObject.put("workId", workId)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        return request().workloadCommunication(token, jsonObject.toString())
    }

    fun teacherList(
        pageNum: Int,
        sectionId: String,
        name: String?,
        pageSize: Int = 20
    ): Flowable<TeacherList> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("pageSize", pageSize)
        if (!name.isNullOrEmpty()) {
            jsonObject.put("name", name)
        }
        return request().teacherList(token, jsonObject.toString())
    }

    fun concertTeacherList(
        pageNum: Int,
        sectionId: String,
        name: String?,
        pageSize: Int = 20
    ): Flowable<ResultData<Teacher>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("pageSize", pageSize)
        if (!name.isNullOrEmpty()) {
            jsonObject.put("name", name)
        }
        return request().concertTeacherList(token, jsonObject.toString())
    }

    fun speakers(
        pageNum: Int,
        name: String?,
        pageSize: Int = 1000
    ): Flowable<TeacherList> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        if (!name.isNullOrEmpty()) {
            jsonObject.put("name", name)
        }
        return request().speakers(token, jsonObject.toString())
    }

    fun shiftList(pageNum: Int, sectionId: String?, pageSize: Int = 1000): Flowable<ResultData<Shift>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        // A null sectionId is omitted from the body rather than sent as JSON null.
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("pageSize", pageSize)
        return request().shiftList(token, jsonObject.toString())
    }

    fun getAttendanceConfig(shiftId: String): Flowable<ResultData<Shift>> {
        val jsonObject = JSONObject()
        jsonObject.put("shiftId", shiftId)
        return request().getAttendanceConfig(token, jsonObject.toString())
    }

    fun skillList(
        pageNum: Int,
        sectionId: String,
        standardSectionId: String,
        type: Int,
        name: String?,
        pageSize: Int = 5000
    ): Flowable<ResultData<Skill>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        if (type == 0) {//不是国标id
            jsonObject.put("sectionId", sectionId)
        } else {
            jsonObject.put("sectionId", standardSectionId)
        }
        // gbStandard echoes type, so the server can tell which id kind sectionId holds. It is 0
        // for sectionId and anything else for standardSectionId.
        jsonObject.put("gbStandard", type)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("categoryCode","SKILL")
        // Only null is skipped here, so an empty name is still sent as "". teacherList and
        // speakers skip empty names too.
        if (name != null) {
            jsonObject.put("name", name)
        }
        return request().skillList(token, jsonObject.toString())
    }

    fun sickerHistorys(
        pageNum: Int,
        sectionId: String,
        name: String?,
        pageSize: Int = 20
    ): Flowable<SickerList> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("pageSize", pageSize)
        // As in skillList, an empty name is sent and only null is left out.
        if (name != null) {
            jsonObject.put("name", name)
        }
        return request().sickerHistorys(token, jsonObject.toString())
    }

    fun illnessHistory(
        pageNum: Int,
        name: String?,
        pageSize: Int = 20
    ): Flowable<ResultData<IllnessData>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        // An empty string still goes out as name and only null is omitted.
        if (name != null) {
            jsonObject.put("name", name)
        }
        return request().illnessHistory(token, jsonObject.toString())
    }

    /**
     * Each Skill becomes one operationList entry and each Communication one communicationList
     * entry. Empty lists are still sent as empty arrays.
     */
    fun commitWork(
        studentToTeacherFlag: Boolean,
        score: Double,
        content: String,
        transferId: String,
        sectionId: String,
        shiftId: String,
        teacherId: String,
        workDate: String,
        skillList: ArrayList<Skill>,
        communication: ArrayList<Communication>,
        externFlag: Int=1
    ): Flowable<JsonObject> {
        val jsonObject = JSONObject()
        jsonObject.put("studentToTeacherFlag", studentToTeacherFlag)
        jsonObject.put("score", score)
        jsonObject.put("content", content)
        jsonObject.put("transferId", transferId)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("teacherId", teacherId)
        jsonObject.put("shiftId", shiftId)
        jsonObject.put("workDate", workDate)
        // The server gets a boolean, not the Int. The default externFlag of 1 sends false, and any
        // other value, such as 0 or 2, sends true.
        jsonObject.put("concertFlag", (externFlag!=1))
        val operationList = JSONArray()
        val communicationList = JSONArray()
        skillList.forEach {
            val obj = JSONObject()
            val ids = arrayListOf<String?>()
            it.chooseData.map { skill ->
                ids.add(skill.sickerId)
            }
            // Patient ids are joined with commas into a single admId string. For example, two
            // chosen patients "a1" and "b2" give "a1,b2". An empty chooseData gives an empty
            // string. A null sickerId is written by joinToString as the text "null".
            obj.put("admId",ids.joinToString(","))
            obj.put("skillId", it.skillId)
            // caseNum is always 1 for each skill entry, however many patients are joined into
            // admId above.
            obj.put("caseNum", 1)
            obj.put("operationName", it.skillName)
            operationList.put(obj)

        }

        communication.forEach {
            val obj = JSONObject()
            obj.put("typeId",it.typeId)
            obj.put("admId",it.admId)
            obj.put("admNo",it.admNo)
            // Every communication entry is submitted with status 0 regardless of any status on the
            // Communication object.
            obj.put("status",0)
            communicationList.put(obj)
        }

        jsonObject.put("operationList", operationList)
        jsonObject.put("communicationList", communicationList)
        return request().commitWork(token, jsonObject.toString())
    }

    fun addMyFavoriteMenus(menuList:ArrayList<Menus>): Flowable<JsonObject> {
        val jsonObject = JSONObject()
        val functionList = JSONArray()
        menuList.forEachIndexed{index, menus->
            val bj = JSONObject()
            bj.put("functionId",menus.id)
            // sequence is the zero-based position in menuList. The caller's list order therefore
            // becomes the saved order: first menu 0, second 1, and so on.
            bj.put("sequence",index)
            functionList.put(bj)
        }
        // The whole favourites list is sent in one call under the key list. An empty menuList
        // sends an empty array.
        jsonObject.put("list", functionList)
        return request().addMyFavoriteMenus(token, jsonObject.toString())
    }

    fun addSkillByStudent(name: String ,sectionId: String): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("sectionId",sectionId)
        return request().addSkillByStudent(token, jsonObject.toString())
    }

    fun commitRead(transferId: String,sectionId: String
                   ,author:String
                   ,pressName:String
                   ,gains:String
                   ,teacherId:String
                   ,bookName:String): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        jsonObject.put("transferId", transferId)
        jsonObject.put("sectionId",sectionId)
        jsonObject.put("teacherId", teacherId)
        jsonObject.put("author", author)
        jsonObject.put("pressName", pressName)
        jsonObject.put("bookName", bookName)
        jsonObject.put("gains", gains)
        return request().commitRead(token, jsonObject.toString())
    }

    fun addSicker(name: String ,genderId: String,sectionId: String
                  ,admNo: String,illness: String,applyDate: String): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("genderId", genderId)
        jsonObject.put("sectionId",sectionId)
        jsonObject.put("admNo", admNo)
        jsonObject.put("illness", illness)
        // The applyDate parameter is sent under the key admDate.
        jsonObject.put("admDate", applyDate)
        return request().addSicker(token, jsonObject.toString())
    }

    fun addDisease(name: String ,code: String
                  ,icdName: String,icdCode: String): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("code", code)
        jsonObject.put("icdName",icdName)
        jsonObject.put("icdCode", icdCode)
        return request().addDisease(token, jsonObject.toString())
    }

    fun addConcertTeacher(name: String ,mobile: String
                   ,concertId: String): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("mobile", mobile)
        jsonObject.put("concertId",concertId)
        return request().addConcertTeacher(token, jsonObject.toString())
    }


}
