package com.obdera.assistant.network

import cn.sinata.xldutils.entity.ResultData
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.CheckScore
import com.obdera.assistant.network.entity.EndingCheck
import com.obdera.assistant.network.entity.SkillCheck
import com.obdera.assistant.network.entity.SkillDetail
import com.obdera.assistant.network.entity.StopStudy
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.network.entity.Supervise
import com.obdera.assistant.network.entity.SuperviseSchedule
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.network.entity.TeacherTrain
import io.reactivex.Flowable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each call builds a JSON string body and passes it to request() together with the current token
 * from getToken(). Paged list calls default to 20 rows per page.
 */
object HttpManager {
    
    
    fun checkScore(
        pageNum: Int,
        years: Int?,
        name: String?,
        majorId: String?,
        startYear: Int?,
        status: Int?,
        type: Int?,
        url: String,
        pageSize: Int = 20
    ): Flowable<ResultData<CheckScore>> {
        // Optional arguments that are null are left out of the body, because org.json's put with a
        // null value removes the key instead of writing a JSON null.
        return JSONObject().apply {
            put("pageNum", pageNum)
            put("years", years)
            put("name", name)
            put("majorId", majorId)
            put("startYear", startYear)
            put("pageSize", pageSize)
            put("qualifiedFlagStatus", status)
            // types 1 to 4 add no extra field
            when (type) {
                0 -> {
                    put("pageSize", pageSize)
                }

                1 -> {

                }

                2 -> {

                }

                3 -> {

                }

                4 -> {

                }
                else ->{
                    put("", null)
                }
            }
        }.toString().let { request().checkScore(getToken(), it, url) }

    }

    fun endingCheckList(pageNum: Int ,name: String?,pageSize: Int = 20): Flowable<ResultData<EndingCheck>> {

        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("name",name)
            put("pageSize",pageSize)
        }.toString()

        return request().endingCheckList(getToken(), data)
    }

    fun skillCheckList(pageNum: Int, name: String?,pageSize: Int = 20): Flowable<ResultData<SkillCheck>> {

        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("name",name)
            put("pageSize",pageSize)
        }.toString()
        // Students and staff query different endpoints with the same body, so the path is chosen
        // by role when the call is made.
        val s = if (HuachuangApp.isStudent()) "skillexaminfo/getListAuthQueryByPage" else "skillExam/getListAuthQueryByPage"

        return request().skillCheckList(getToken(), data,s)
    }
    
    fun skillDetailList(recordId :String,volumeId :String): Flowable<ResultData<SkillDetail>> {
    
        val data = JSONObject().apply {
            put("recordId", recordId)
            put("volumeId",volumeId)
            // Non-students also get paging fields. This asks for a single first page of up to 100
            // items, and anything beyond 100 is not fetched.
            if (!HuachuangApp.isStudent()){
                put("pageSize",100)
                put("pageNum",1)
            }
        }.toString()
    
        return request().skillDetailList(getToken(), data)
    }
    
    fun getItemByVolumeId(volumeId :String): Flowable<ResultData<SkillDetail>> {
    
        // The id is put into the path as it is, so an id containing "/" or spaces would change the
        // path that is requested.
        return request().getItemByVolumeId(getToken(), String.format("skillvolumeitem/getListByVolumeId/%s",volumeId))
    }

    fun skillStudentList(examId :String,pageNum :Int,name:String?,pageSize: Int = 20): Flowable<ResultData<Student>> {

        val data = JSONObject().apply {
            put("examId", examId)
            put("pageSize",pageSize)
            put("name",name)
            put("pageNum",pageNum)
        }.toString()
        return request().skillStudentList(getToken(),data)
    }

    fun checkoutSectionList(planId :String,pageNum :Int,name:String?,pageSize: Int = 20): Flowable<ResultData<CheckScore>> {

        val data = JSONObject().apply {
            put("planId", planId)
            put("pageSize",pageSize)
            put("name",name)
            put("pageNum",pageNum)
        }.toString()
        return request().checkoutSectionList(getToken(),data)
    }

    /**
     * A NaN or infinite score makes put throw JSONException at this point, before any request is
     * made.
     */
    fun skillUpdate(examId :String,score :Double,studentId :String): Flowable<ResultData<JsonNull>> {

        val data = JSONObject().apply {
            put("examId", examId)
            put("studentId",studentId)
            put("score",score)
        }.toString()
        return request().skillUpdate(getToken(),data
        )
    }
    
    /**
     * put throws JSONException when reason is NaN or infinite.
     */
    @Throws(JSONException::class)
    fun saveSkillVolumeScore(studentId :String,reason :Double,sectionStudentId :String,itemId :String,checkId :String): Flowable<ResultData<JsonNull>> {
    
        val data = JSONObject().apply {
            put("studentId", studentId)
            put("checkId",checkId)
            put("reason",reason)
            put("sectionStudentId",sectionStudentId)
            put("itemId",itemId)
            // This writes checkId a second time with the same value, so the body holds a single
            // checkId.
            put("checkId",checkId)
        }.toString()
        return request().saveSkillVolumeScore(getToken(),data
        )
    }
    
    /**
     * This sends one array entry per item, in list order, and every entry shares the same checkId.
     * An empty list sends "[]". Null fields on an item are left out of its entry.
     */
    fun saveSkillVolumeScoreList(list: List<SkillDetail>, id: String?): Flowable<ResultData<JsonNull>> {
    
        val data = JSONArray().apply {
            list.forEach { it ->
                JSONObject().apply {
                    put("studentId", it.studentId)
                    put("checkId",id)
                    put("recordId",it.recordId)
                    put("scoreId",it.scoreId)
                    put("option",it.option)
                    put("reason",it.reason)
                    put("itemId",it.itemId)
                    put("score",it.score)
                }.let {
                    put(it)
                }
            }
        }.toString()
        return request().saveSkillVolumeScoreList(getToken(), data
        )
    }
    
    /**
     * This builds the same body as saveSkillVolumeScore and posts it to the same endpoint.
     */
    @Throws(JSONException::class)
    fun updateCheckOutSectionStudent(studentId :String,reason :Double,sectionStudentId :String,itemId :String,checkId :String): Flowable<ResultData<JsonNull>> {
    
        val data = JSONObject().apply {
            put("studentId", studentId)
            put("checkId",checkId)
            put("reason",reason)
            put("sectionStudentId",sectionStudentId)
            put("itemId",itemId)
            put("checkId",checkId)
        }.toString()
        return request().saveSkillVolumeScore(getToken(),data
        )
    }
    
    /**
     * Every row gets studentId under the key "recordId", paired with that item's id and
     * scoreInput. An empty list sends "[]".
     */
    fun batchUpdateScore(datas: ArrayList<SkillDetail>,studentId :String): Flowable<ResultData<JsonObject>> {
        
        val data = JSONArray().apply {
            datas.forEach {
                JSONObject().apply {
                    put("recordId", studentId)
                    put("itemId",it.id)
                    put("score",it.scoreInput)
                }.let {
                    put(it)
                }
            }
        }.toString()
        
        return request().batchUpdateScore(getToken(), data
        )
    }

    fun superviseList(pageNum :Int,name :String?,pageSize: Int = 20): Flowable<ResultData<Supervise>> {

        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("name",name)
            put("pageSize",pageSize)
        }.toString()

        return request().superviseList(getToken(),data
        )
    }
    
    fun superviseDetailList(id :String): Flowable<ResultData<SuperviseSchedule>> {
    
        val data = JSONObject().apply {
            put("planId", id)
            // This fetches a single first page of up to 1000 rows. Rows past that are not loaded.
            put("pageSize",1000)
            put("pageNum",1)
        }.toString()
        
        return request().superviseDetailList(getToken(),data
        )
    }
    
    fun publishSupervise(id :String): Flowable<JsonObject> {
        
        val data = JSONObject().apply {
            put("id", id)
        }.toString()
        
        return request().publishSupervise(getToken(),data
        )
    }
    
    fun superviseSectionList(pageNum :Int,name :String?,pageSize: Int = 20): Flowable<ResultData<SuperviseSchedule>> {
    
        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("name",name)
            put("pageSize",pageSize)
        }.toString()
    
    
        return request().superviseSectionList(getToken(),data
        )
    }

    fun addSupervise(name: String, typeId: String, startDate:String,endDate:String,remark:String, schedules: ArrayList<SuperviseSchedule>): Flowable<ResultData<JsonNull>> {

        // This method does not catch JSONException. None of these puts hold a Double, so the
        // fields can't hit the NaN or infinity case.
        val data = JSONObject().apply {
            put("name",name)
            put("typeId",typeId)
            // Seconds are appended to the dates. This assumes the inputs stop at minutes, so
            // "08:30" becomes "08:30:00". An input that already has seconds would end up with them
            // twice.
            put("startDate",startDate+":00")
            put("endDate",endDate+":00")
            put("remark",remark)
            // Each schedule is sent as its id under "indexId" plus its sectionId, in list order.
            // An empty list still sends "planList": [].
            val planList = JSONArray().apply {
                schedules.forEach { it ->
                    JSONObject().apply {
                        put("indexId", it.id)
                        put("sectionId",it.sectionId)
                    }.let {
                        put(it)
                    }
                }

            }
            put("planList",planList)
        }.toString()


        return request().addSupervise(getToken(),data
        )
    }
    
    fun superviseSchedule(pageNum: Int, status: Int?,typeId :String?, name: String?,pageSize: Int = 20): Flowable<ResultData<SuperviseSchedule>> {
    
    
        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("name",name)
            put("pageSize",pageSize)
            put("status",status)
            put("typeId",typeId)

        }.toString()
    
        return request().superviseSchedule(getToken(), data
        )
    }
    
    /**
     * The id goes directly into the path, and no body is sent.
     */
    fun getSupervise(id: String): Flowable<ResultData<Supervise>> = request()
        .getSupervise(getToken(), String.format("superviseplan/getById/%s", id))
    
    fun getResponseMan(id :String,pageNum :Int,name :String?,pageSize: Int = 20): Flowable<ResultData<Teacher>> {
    
        val data = JSONObject().apply {
            put("sectionId", id)
            put("pageNum", pageNum)
            put("name",name)
            put("pageSize",pageSize)
        }.toString()
    
    
        return request().getResponseMan(getToken(),data
        )
    }
    
    /**
     * The status is fixed at 1 whenever a schedule is committed. The date gets ":00" appended, in
     * the same way as in addSupervise.
     */
    fun commitSuperviseSchedule(id: String,acceptAddress : String,acceptDate :String,responseStaffId :String): Flowable<JsonObject> {
    
        val data = JSONObject().apply {
            put("acceptAddress", acceptAddress)
            put("acceptDate",acceptDate+":00")
            put("responseStaffId",responseStaffId)
            put("id",id)
            put("status",1)
        }.toString()
    
        return request().commitSuperviseSchedule(getToken(), data)
    }
    
    fun trainPauseList( pageNum: Int,pageSize: Int = 20): Flowable<ResultData<StopStudy>> {
    
        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize",pageSize)
        }.toString()
        return request().trainPauseList(getToken(), data)
    }
    
    fun stopStudyCheckList( pageNum: Int,name: String?,pageSize: Int = 20): Flowable<ResultData<StopStudy>> {
    
        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize",pageSize)
            put("name",name)
        }.toString()
        return request().stopStudyCheckList(getToken(), data
        )
    }

    fun stopStudy(
        startDate: String,
        endDate: String,
        medicalTeamLeaderId :String?,
        reason :String,
        remark :String): Flowable<ResultData<String>> {

        // The inputs are expected to be dates only. Both ends are set to midnight, so "endDate"
        // points to the start of its day, not the end.
        val data = JSONObject().apply {
            put("startDate", startDate +" 00:00:00")
            put("endDate",endDate+" 00:00:00")
            // A null team leader is left out of the body, not sent as null.
            put("medicalTeamLeaderId",medicalTeamLeaderId)
            put("reason",reason)
            put("remark",remark)

        }.toString()
        return request().stopStudy(getToken(), data
        )
    }
    
    fun myTeacherTrain( pageNum: Int,name: String?,status :Int?,typeId :String?,pageSize: Int = 20): Flowable<ResultData<TeacherTrain>> {
    
        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("name",name)
            // The status argument is sent as "approvalStatus". It is left out when null, together
            // with typeId and name.
            put("approvalStatus",status)
            put("typeId",typeId)
            put("pageSize",pageSize)

        }.toString()
        return request().myTeacherTrain(getToken(), data
        )
    }
    
  
    
    
}
