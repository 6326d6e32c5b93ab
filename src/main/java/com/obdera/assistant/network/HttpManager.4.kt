package com.obdera.assistant.network

import cn.sinata.xldutils.entity.ResultData
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.network.entity.CheckInEduDetail
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.Course
import com.obdera.assistant.network.entity.Menus
import com.obdera.assistant.network.entity.News
import com.obdera.assistant.network.entity.NewsType
import com.obdera.assistant.network.entity.OutInRoom
import com.obdera.assistant.network.entity.SectionGroup
import com.obdera.assistant.network.entity.SectionRes
import com.obdera.assistant.network.entity.SectionStudentNum
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.network.entity.TeachActivity
import io.reactivex.Flowable
import org.json.JSONObject

/**
 * This class builds JSON request bodies or URL paths and forwards them, with the current token, to
 * request(). It returns the server's Flowable without subscribing to it.
 */
class HttpManager {

    /**
     * 按字典类型编码获取类型列表
     */
    fun getTypes(pageNum: Int, pageSize: Int, code: String): Flowable<ResultData<ArrayList<CommonType>>> {
        val jObj = JSONObject()
        jObj.put("pageNum", pageNum)
        jObj.put("pageSize", pageSize)
        // The type code goes into the URL path, not the body. A code containing "/" or other
        // URL-special characters changes the path that is requested.
        return request().getTypes(getToken(), jObj.toString(), String.format("dictionary/getByTypeCode/%s", code))
    }

    fun getCommonSelectData(
        pageNum: Int,
        pageSize: Int,
        name: String?,
        url: String
    ): Flowable<ResultData<CommonType>> {
        val jObj = JSONObject()
        // A null name leaves the "name" key out of the body, so there is no filter by name.
        jObj.put("name", name)
        jObj.put("pageNum", pageNum)
        jObj.put("pageSize", pageSize)
        return request().getCommonTypes(getToken(), jObj.toString(), url)
    }

    fun commitTeach(
        transferId: String,
        sectionId: String,
        teacherId: String,
        studentTypeId: String,
        studentCount: Int,
        startDate: String,
        endDate: String,
        remark: String
    ): Flowable<ResultData<String>> {
        val jObj = JSONObject()
        jObj.put("transferId", transferId)
        jObj.put("sectionId", sectionId)
        jObj.put("teacherId", teacherId)
        jObj.put("studentTypeId", studentTypeId)
        jObj.put("studentCount", studentCount)
        jObj.put("startDate", startDate)
        jObj.put("endDate", endDate)
        jObj.put("remark", remark)
        return request().commitTeach(getToken(), jObj.toString())
    }

    fun commitManage(
        transferId: String,
        sectionId: String,
        teacherId: String,
        startDate: String,
        endDate: String,
        typeId: String
    ): Flowable<ResultData<String>> {
        val jObj = JSONObject()
        jObj.put("transferId", transferId)
        jObj.put("sectionId", sectionId)
        jObj.put("teacherId", teacherId)
        jObj.put("startDate", startDate)
        jObj.put("endDate", endDate)
        jObj.put("typeId", typeId)
        return request().commitManage(getToken(), jObj.toString())
    }

    /**
     * 提交病历
     */
    fun commitSickNote(
        transferId: String,
        sectionId: String,
        teacherId: String,
        writeDate: String,
        admId: String,
        symptom: String,
        presentDisease: String,
        pastDisease: String,
        physicalCheck: String,
        caseSummary: String,
        remark: String,
        files: ArrayList<AttachFile>
    ): Flowable<ResultData<JsonObject>> {
        val jObj = JSONObject()
        jObj.put("transferId", transferId)
        jObj.put("sectionId", sectionId)
        jObj.put("teacherId", teacherId)
        jObj.put("writeDate", writeDate)
        jObj.put("admId", admId)
        jObj.put("symptom", symptom)
        jObj.put("presentDisease", presentDisease)
        jObj.put("pastDisease", pastDisease)
        jObj.put("physicalCheck", physicalCheck)
        jObj.put("caseSummary", caseSummary)
        jObj.put("remark", remark)
        // Each attachment becomes "uuidName#originalName#fileSize#*", and entries are joined with
        // commas. For two files this gives "a#x.pdf#120#*,b#y.png#88#*". A name that contains "#"
        // or "," changes how the string splits. An empty list sends an empty string.
        jObj.put("attachPath", files.joinToString(",") { "${it.uuidName}#${it.originalName}#${it.fileSize}#*" })
        return request().commitSickNote(getToken(), jObj.toString())
    }

    /**
     * 学生签到列表
     * @param isOut true 请求 getStudentTransferSections，false 请求 listMyCheckIn
     */
    fun myCheckIn(pageNum: Int, isOut: Boolean): Flowable<ResultData<OutInRoom>> {
        val jObj = JSONObject()
        jObj.put("pageNum", pageNum)
        // The page size is fixed at 1000 so that, in practice, one page holds the whole list.
        // Because of this the pageNum argument rarely goes beyond 1.
        jObj.put("pageSize", 1000)
        return request().myCheckIn(
            getToken(),
            jObj.toString(),
            if (isOut) {
                "transferschedule/getStudentTransferSections"
            } else {
                "transfercheckin/listMyCheckIn"
            }
        )
    }

    /**
     * 获取教学活动列表
     */
    fun checkInEduList(
        pageNum: Int,
        sectionId: String?,
        name: String?,
        status: Int?,
        pageSize: Int = 20
    ): Flowable<ResultData<TeachActivity>> {
        val jObj = JSONObject()
        jObj.put("pageNum", pageNum)
        jObj.put("name", name)
        jObj.put("pageSize", pageSize)
        // The code is fixed, so this list only ever asks for activities of type
        // "TransferEducation".
        jObj.put("code", "TransferEducation")
        // sectionId and status are left out of the body when null, not sent as null. org.json's
        // put with a null value removes the key, so the body comes out the same either way.
        if (sectionId != null) {
            jObj.put("sectionId", sectionId)
        }
        if (status != null) {
            // The status is sent as a string under the key "stuActStatus", not as a number under
            // "status".
            jObj.put("stuActStatus", status.toString())
        }
        return request().checkInEduList(getToken(), jObj.toString())
    }

    /**
     * 获取 section 的资源列表
     */
    fun sectionResList(
        pageNum: Int,
        sectionId: String,
        pageSize: Int = 20
    ): Flowable<ResultData<SectionRes>> {
        val jObj = JSONObject()
        jObj.put("sectionId", sectionId)
        jObj.put("pageNum", pageNum)
        jObj.put("pageSize", pageSize)
        return request().sectionResList(getToken(), jObj.toString())
    }

    fun sectionGroupList(pageNum: Int, pageSize: Int = 20): Flowable<ResultData<SectionGroup>> {
        val jObj = JSONObject()
        jObj.put("pageNum", pageNum)
        jObj.put("pageSize", pageSize)
        return request().sectionGroupList(getToken(), jObj.toString())
    }

    /**
     * 学生老师列表
     */
    fun studentTeacherList(
        name: String?,
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<Student>> {
        val jObj = JSONObject()
        jObj.put("name", name)
        jObj.put("pageNum", pageNum)
        jObj.put("pageSize", pageSize)
        return request().studentTeacherList(getToken(), jObj.toString())
    }

    fun resDetail(id: String): Flowable<ResultData<SectionRes>> {
        // The id is placed directly in the path. Only the token and the path are sent, with no
        // JSON body.
        val str = String.format("transfereducationfile/getById/%s", id)
        return request().resDetail(getToken(), str)
    }

    fun checkInEduDetail(id: String): Flowable<ResultData<CheckInEduDetail>> {
        val jObj = JSONObject()
        jObj.put("activityId", id)
        return request().checkInEduDetail(getToken(), jObj.toString())
    }

    fun checkin(
        activityId: String,
        id: String?,
        sectionId: String?,
        type: String,
        typeCode: String
    ): Flowable<ResultData<CheckInEduDetail>> {
        val jObj = JSONObject()
        jObj.put("activityId", activityId)
        jObj.put("sectionId", sectionId)
        jObj.put("id", id)
        jObj.put("type", type)
        jObj.put("typeCode", typeCode)
        return request().checkin(getToken(), jObj.toString())
    }

    fun courseCheckIn(
        id: String?,
        scheduleListId: String?,
        termId: String?,
        teacherId: String?
    ): Flowable<ResultData<JsonNull>> {
        val jObj = JSONObject()
        // All four fields are nullable, and any null value leaves that key out of the body.
        jObj.put("scheduleListId", scheduleListId)
        jObj.put("id", id)
        jObj.put("termId", termId)
        jObj.put("teacherId", teacherId)
        return request().courseCheckIn(getToken(), jObj.toString())
    }

    fun getAndCheck(id: String): Flowable<ResultData<Course>> {
        val jObj = JSONObject()
        jObj.put("id", id)
        return request().getAndCheck(getToken(), jObj.toString())
    }

    fun changeOrCreateStudentTeacher(
        id: String?,
        studentId: String,
        teacherId: String?,
        newTeacherId: String?,
        transferId: String
    ): Flowable<ResultData<CheckInEduDetail>> {
        val jObj = JSONObject()
        jObj.put("id", id)
        jObj.put("studentId", studentId)
        // The current teacherId and the newTeacherId are both sent. A null id sends no "id" key.
        jObj.put("newTeacherId", newTeacherId)
        jObj.put("teacherId", teacherId)
        jObj.put("transferId", transferId)
        return request().changeOrCreateStudentTeacher(getToken(), jObj.toString())
    }

    /**
     * 查询签到或签退学生列表
     * [inMonth] 月份
     */
    fun inRoomList(
        pageNum: Int,
        isOut: Boolean,
        pageSize: Int = 20,
        name: String? = null,
        majorId: String? = null,
        inMonth: String? = null
    ): Flowable<ResultData<OutInRoom>> {
        val jObj = JSONObject()
        jObj.put("pageNum", pageNum)
        jObj.put("pageSize", pageSize)
        jObj.put("name", name)
        jObj.put("majorId", majorId)
        jObj.put("inMonth", inMonth)
        return request().inRoomList(
            getToken(),
            jObj.toString(),
            if (isOut) {
                "transfercheckout/listProcessByPage"
            } else {
                "transfercheckin/listPageBySection"
            }
        )
    }

    /**
     * 查询学生是否已签退
     */
    fun studentIsCheckout(sectionId: String, studentId: String): Flowable<ResultData<Int>> {
        val jObj = JSONObject()
        jObj.put("sectionId", sectionId)
        jObj.put("studentId", studentId)
        return request().studentIsCheckout(getToken(), jObj.toString())
    }

    fun getSectionStudentNum(): Flowable<ResultData<SectionStudentNum>> {
        // The body is an empty JSON object, "{}", and only the token narrows the result.
        val jObj = JSONObject()
        return request().getSectionStudentNum(getToken(), jObj.toString())
    }

    /**
     * 签到登记
     * @param checkTime 日期，提交时追加 00:00:00
     */
    fun inRoom(
        transferScheduleId: String,
        transferId: String,
        studentId: String,
        sectionId: String,
        checkTime: String
    ): Flowable<ResultData<JsonObject>> {
        val jObj = JSONObject()
        jObj.put("transferScheduleId", transferScheduleId)
        jObj.put("transferId", transferId)
        jObj.put("studentId", studentId)
        jObj.put("sectionId", sectionId)
        // The caller passes only a date, and the time of day is always fixed to midnight. For
        // "2023-05-01" the value sent is "2023-05-01 00:00:00". A checkTime that already carries a
        // time would end up with two time parts.
        jObj.put("checkTime", "$checkTime 00:00:00")
        return request().inRoom(getToken(), jObj.toString())
    }

    /**
     * 签退登记
     */
    fun outRoom(
        checkinId: String,
        teacherId: String,
        sectionId: String,
        remark: String,
        id: String?
    ): Flowable<ResultData<JsonObject>> {
        val jObj = JSONObject()
        jObj.put("checkinId", checkinId)
        jObj.put("teacherId", teacherId)
        jObj.put("sectionId", sectionId)
        jObj.put("remark", remark)
        // The id is only sent when editing an existing checkout record. When it is null, no id key
        // is sent.
        if (id != null) {
            jObj.put("id", id)
        }
        return request().outRoom(getToken(), jObj.toString())
    }

    fun getProcessId(id: String): Flowable<ResultData<JsonObject>> {
        // This looks up a checkout record by id through the path.
        return request().getProcessId(getToken(), String.format("transfercheckout/getById/%s", id))
    }

    fun newsBanner(): Flowable<ResultData<News>> {
        val jObj = JSONObject()
        // These fixed page values fetch up to 100 banners in one request, with no further pages.
        jObj.put("pageNum", 1)
        jObj.put("pageSize", 100)
        return request().newsBanner(getToken(), jObj.toString())
    }

    fun newsList(
        pageNum: Int,
        typeId: String
    ): Flowable<ResultData<News>> {
        val jObj = JSONObject()
        jObj.put("pageNum", pageNum)
        jObj.put("typeId", typeId)
        // The page size for news is fixed at 20.
        jObj.put("pageSize", 20)
        return request().newsList(getToken(), jObj.toString())
    }

    fun newsType(): Flowable<ResultData<NewsType>> {
        val jObj = JSONObject()
        // This fetches at most 100 news types in a single page.
        jObj.put("pageNum", 1)
        jObj.put("pageSize", 100)
        return request().newsType(getToken(), jObj.toString())
    }

    fun readNews(id: String): Flowable<ResultData<JsonNull>> {
        // This increases the click count for a news item. The response body carries no data.
        return request().readNews(getToken(), String.format("infos/addClickCount/%s", id))
    }

    fun newsFile(id: String): Flowable<ResultData<AttachFile>> {
        val jObj = JSONObject()
        jObj.put("infoId", id)
        // This lists up to 100 attachments for a news item in one page.
        jObj.put("pageNum", 1)
        jObj.put("pageSize", 100)
        return request().newsFile(getToken(), jObj.toString())
    }

    /**
     * 评价类型
     */
    fun evaluateTypes(): Flowable<ResultData<ArrayList<Menus>>> {
        // Only the token is sent, with no body and no paging.
        return request().evaluateTypes(getToken())
    }

}
