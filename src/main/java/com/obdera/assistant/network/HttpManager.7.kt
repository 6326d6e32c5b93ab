package com.obdera.assistant.network

import cn.sinata.xldutils.entity.ResultData
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.network.entity.Chapter
import com.obdera.assistant.network.entity.CheckIn
import com.obdera.assistant.network.entity.ClassFile
import com.obdera.assistant.network.entity.Comment
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.Staff
import com.obdera.assistant.network.entity.TeachActivity
import io.reactivex.Flowable
import org.json.JSONArray
import org.json.JSONObject

class HttpManager {
    fun courseChapterList(pageNum: Int, id: String,pageSize:Int): Flowable<ResultData<Chapter>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("courseId", id)
        jsonObject.put("pageSize", pageSize)
        // Unlike getComment, pageSize has no default here, so every caller chooses the chapter
        // page size.
        return request().courseChapterList(getToken(), jsonObject.toString())
    }

    fun courseVideo(id: String): Flowable<ResultData<JsonObject>> {
        // The courseware id is carried in the path, not in a JSON body.
        return request().courseVideo(
            getToken(),
            "courseware/getById/%s".format(id)
        )
    }

    fun courseIsJoin(courseId: String): Flowable<JsonObject> {
        return request().courseIsJoin(
            getToken(),
            "coursemember/getMyEnrollInfoByCourseId/%s".format(courseId)
        )
    }
    // Shares the courseIsJoin service call; only the request path differs.
    fun isCollection(courseId: String): Flowable<JsonObject> {
        return request().courseIsJoin(
            getToken(),
            "coursecollection/getByCourseId/%s".format(courseId)
        )
    }

    fun getComment(courseId: String, pageNum: Int, pageSize: Int = 20): Flowable<ResultData<Comment>> {
        val jsonObject = JSONObject()
        jsonObject.put("courseId", courseId)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        return request().getComment(getToken(), jsonObject.toString())
    }

    fun joinCourse(courseId: String): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        jsonObject.put("courseId", courseId)
        return request().joinCourse(getToken(), jsonObject.toString())
    }

    fun collect(courseId: String,id:String?): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        jsonObject.put("courseId", courseId)
        // The id is included only when it is not null. Without it, the body carries just courseId.
        id?.let {
            jsonObject.put("id", id)
        }
        return request().collect(getToken(), jsonObject.toString())
    }

    fun comment(courseId: String, content: String): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        jsonObject.put("courseId", courseId)
        jsonObject.put("content", content)
        return request().comment(getToken(), jsonObject.toString())
    }

    fun saveProgress(
        courseId: String,
        chapterId: String,
        startDate: String?,
        doneDate: String?,
        minutes: Int,
        pages: Int?,
        completed: Boolean
    ): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        jsonObject.put("courseId", courseId)
        jsonObject.put("chapterId", chapterId)
        // Null startDate or doneDate are left out of the body rather than sent, so the server sees
        // them as absent.
        startDate?.let {
            jsonObject.put("startDate", startDate)
        }
        doneDate?.let {
            jsonObject.put("doneDate", doneDate)
        }
        pages?.let {
            // pages is sent only when known. minutes and completed are always sent, even when they
            // are zero or false.
            jsonObject.put("pages", it)
        }
        jsonObject.put("minutes", minutes)
        jsonObject.put("completed", completed)
        return request().saveProgress(getToken(), jsonObject.toString())
    }

    fun teachactivitys(
        startDate: String?,
        typeId: String?,
        sectionId:String?,
        name: String?,
        status: Int?,
        pageNum: Int,
        pageSize: Int = 20,
    ): Flowable<ResultData<TeachActivity>> {
        val jsonObject = JSONObject()
        jsonObject.put("typeId", typeId)
        jsonObject.put("selectDate", startDate)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("name", name)
        jsonObject.put("status", status)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        // A null typeId, startDate, sectionId, name or status is not sent as a JSON null:
        // org.json's put with a null value removes the key, so those filters are simply left out
        // of the body.
        return request().teachactivitys(
            getToken(),
            jsonObject.toString(),
            if (!HuachuangApp.isStudent()) "teachactivity/getListAuthQueryByPage" else "teachactivity/studentCanJoinTeachActivity"
        )
    }

    fun transferEducation(
        name: String?,
        status: Int?,
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<TeachActivity>> {
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("status", status)
        jsonObject.put("code", "TransferEducation")
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        // This reuses the activity list call and its role-based path choice; only the fixed
        // "TransferEducation" code separates these results from the general activity list.
        return request().teachactivitys(
            getToken(),
            jsonObject.toString(),
            if (!HuachuangApp.isStudent()) "teachactivity/getListAuthQueryByPage" else "teachactivity/studentCanJoinTeachActivity"
        )
    }

    fun activityForms(): Flowable<ResultData<ArrayList<CommonType>>> {
        return request().activityForms(getToken())
    }


    fun createActivity(
        subject: String,
        teacherId: String,
        location: String,
        typeId: String,
        content: String,
        remark: String?,
        startDate: String,
        startTime: String,
        endTime: String,
        files: ArrayList<AttachFile>,
        staffList: ArrayList<CheckIn>?,
        teacherList: ArrayList<Staff>?
    ): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("subject", subject)
        jsonObject.put("teacherId", teacherId)
        jsonObject.put("location", location)
        jsonObject.put("typeId", typeId)
        jsonObject.put("content", content)
        // A null remark removes the key instead of sending an empty remark.
        jsonObject.put("remark", remark)
        // Callers must pass a date with no time part. The body always gets midnight appended, so
        // "yyyy-MM-dd" becomes "yyyy-MM-dd 00:00:00". A value that already has a time would end up
        // with two.
        jsonObject.put("startDate", "$startDate 00:00:00")
        jsonObject.put("startTime", startTime)
        jsonObject.put("endTime", endTime)
        // With no files, "attachList" is left out of the body rather than sent as an empty array.
        if (files.isNotEmpty()) {
            val jsonArray = JSONArray()
            files.forEach {
                val json = JSONObject()
                json.put("name", it.name)
                // Attachments here use the key "attachPath". createTalkNote sends "path" for the
                // same AttachFile field, so the two bodies are not interchangeable.
                json.put("attachPath", it.path)
                jsonArray.put(json)
            }
            jsonObject.put("attachList", jsonArray)
        }
        // Null and empty staff lists are treated the same: "memberList" is omitted.
        if (!staffList.isNullOrEmpty()) {
            val jsonArray = JSONArray()
            staffList.forEach {
                val json = JSONObject()
                json.put("staffId", it.staffId)
                json.put("memberType", it.memberType)
                jsonArray.put(json)
            }
            jsonObject.put("memberList", jsonArray)
        }
        if (!teacherList.isNullOrEmpty()) {
            jsonObject.put(
                "teacherIds",
                teacherList.map { it.id }.toCollection(ArrayList())
            )
        }
        return request().addActivity(getToken(), jsonObject.toString())
    }

    fun createTalkNote(
        studentId: String,
        wayId: String,
        typeId: String,
        talkTime: String,
        location: String,
        content: String,
        notice: String,
        remark: String?,
        files: ArrayList<AttachFile>
    ): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("studentId", studentId)
        jsonObject.put("wayId", wayId)
        jsonObject.put("typeId", typeId)
        jsonObject.put("content", content)
        jsonObject.put("remark", remark)
        // As with activities, talkTime is date-only and gets midnight appended here.
        jsonObject.put("talkTime", "$talkTime 00:00:00")
        jsonObject.put("notice", notice)
        jsonObject.put("location", location)
        if (files.isNotEmpty()) {
            val jsonArray = JSONArray()
            files.forEach {
                val json = JSONObject()
                json.put("name", it.name)
                // This body uses "path", not "attachPath" as in createActivity.
                json.put("path", it.path)
                jsonArray.put(json)
            }
            jsonObject.put("attachList", jsonArray)
        }
        return request().createTalkNote(getToken(), jsonObject.toString())
    }

    fun updateActivity(
        id: String,
        subject: String,
        teacherId: String,
        location: String,
        typeId: String,
        content: String,
        remark: String?,
        startDate: String,
        startTime: String,
        endTime: String
    ): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("subject", subject)
        jsonObject.put("teacherId", teacherId)
        jsonObject.put("location", location)
        jsonObject.put("typeId", typeId)
        jsonObject.put("content", content)
        jsonObject.put("remark", remark)
        // Updating sends the same date format as creating, with midnight appended, so the two
        // requests stay consistent.
        jsonObject.put("startDate", "$startDate 00:00:00")
        jsonObject.put("startTime", startTime)
        jsonObject.put("endTime", endTime)
        return request().updateActivity(getToken(), jsonObject.toString())
    }

    fun classFile(id: String): Flowable<ResultData<ClassFile>> {
        // classFile, classRes and classAllRes share one service call and the same ClassFile result
        // type. Only the path differs: class attachments, photos, or every attachment of the
        // activity.
        return request().classFiles(getToken(), "activityattach/getClassAttachByActivityId/%s".format(id))
    }

    fun classRes(id: String): Flowable<ResultData<ClassFile>> {
        return request().classFiles(getToken(), "activityattach/getActivityPhotoByActivityId/%s".format(id))
    }

    fun classAllRes(id: String): Flowable<ResultData<ClassFile>> {
        return request().classFiles(getToken(), "activityattach/getAttachByActivityId/%s".format(id))
    }

    fun deleteAttachFile(id: String, path: String): Flowable<ResultData<JsonNull>> {
        val json = JSONObject()
        json.put("id", id)
        json.put("path", path)
        return request().deleteAttachFile(getToken(), json.toString())
    }

    // Shares the deleteByActivityTeacherId service call; only the request path differs.
    fun deleteByMemberId(id: String): Flowable<ResultData<JsonNull>> {
        val json = JSONObject()
        // The member id is carried in the path, so nothing goes in a body.
        return request().deleteByActivityTeacherId(
            getToken(),
            "activitymember/deleteById/%s".format(id)
        )
    }

    fun deleteByActivityTeacherId(id: String): Flowable<ResultData<JsonNull>> {
        return request().deleteByActivityTeacherId(
            getToken(),
            "activityteachers/deleteById/%s".format(id)
        )
    }

    fun createJoinMemberList(
        memberList: List<CheckIn>
    ): Flowable<ResultData<JsonNull>> {
        val array=JSONArray()
        val json=JSONObject()
        memberList.forEach {
            val obj=JSONObject()
            obj.put("activityId", it.activityId)
            obj.put("staffId", it.staffId)
            obj.put("memberType", it.memberType)
            array.put(obj)
        }
        json.put("attachList",array)
        return request().run {
            // The request body is the bare JSON array of member objects. Each element carries its
            // own activityId, so one call can cover members from several activities.
            createJoinMemberList(getToken(), array.toString())
        }
    }

    fun createJoinTeacherList(
        memberList: List<CheckIn>
    ): Flowable<ResultData<JsonNull>> {
        val array=JSONArray()
        val json=JSONObject()
        memberList.forEach {
            val obj=JSONObject()
            obj.put("activityId", it.activityId)
            obj.put("teacherId", it.teacherId)
            array.put(obj)
        }
        json.put("teacherList",memberList)
        return request().run {
            // The request body is the bare array of {activityId, teacherId} objects, in the same
            // order as memberList.
            createJoinTeacherList(getToken(), array.toString())
        }
    }

    fun createActivityFile(
        name: String,
        activityId: String,
        attachPath: String,
        typeCode: String
    ): Flowable<ResultData<JsonObject>> {
        val json = JSONObject()
        json.put("activityId", activityId)
        json.put("name", name)
        json.put("attachPath", attachPath)
        json.put("typeCode", typeCode)
        return request().createActivityFile(getToken(), json.toString())
    }

    fun updateActivityState(status: Int, id: String): Flowable<ResultData<JsonNull>> {
        val json = JSONObject()
        json.put("id", id)
        // The status is passed through as given; no range check is made here.
        json.put("status", status)
        return request().updateActivityState(getToken(), json.toString())
    }

    fun joinDetail(id: String): Flowable<ResultData<JsonObject>> {
        val json = JSONObject()
        json.put("id", id)
        return request().joinDetail(getToken(), json.toString())
    }

    fun signDetail(id: String, type: String?): Flowable<ResultData<ArrayList<CheckIn>>> {
        val json = JSONObject()
        json.put("activityId", id)
        // A null type drops "memberType" from the body, so no member type filter is sent.
        json.put("memberType", type)
        return request().signDetail(getToken(), json.toString())
    }

    fun getTeacherByActivity(id: String): Flowable<ResultData<CheckIn>> {
        val json = JSONObject()
        json.put("activityId", id)
        // The activity id goes to the server in the request path.
        return request().getTeacherByActivity(getToken(), "activityteachers/getByActivityId/%s".format(id))
    }
}
