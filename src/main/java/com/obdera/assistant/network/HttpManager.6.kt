package com.obdera.assistant.network

import cn.sinata.xldutils.entity.ResultData

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.network.entity.Course
import com.obdera.assistant.network.entity.CourseChange
import com.obdera.assistant.network.entity.LessonRecord
import com.obdera.assistant.network.entity.NetCourse
import com.obdera.assistant.network.entity.Staff
import com.obdera.assistant.network.entity.StopStudy
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.network.entity.Task
import com.obdera.assistant.network.entity.TaskType
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.network.entity.TeacherList

import io.reactivex.Flowable

import org.json.JSONArray
import org.json.JSONObject

// Builds JSON request bodies for tasks, students, staff, lessons, tutors and courses,
// then sends them through the API service together with the current token.
object HttpManager {
    //导师任务列表
    fun tutorTasks(pageNum: Int, state: Int, pageSize: Int = 20): Flowable<ResultData<Task>> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        obj.put("status", state)
        // Page size defaults to 20; pageNum is passed on unchecked, so its base is whatever the
        // server uses.
        return request().tutorTasks(token, obj.toString())
    }

    //导师任务类别列表
    fun taskTypes(
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<ArrayList<TaskType>>> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        return request().taskTypes(token, obj.toString())
    }

    /**
     * 获取数据字典
     * @param typeCode 字典标识
     */
    fun getDictionaryData(typeCode: String): Flowable<ResultData<ArrayList<JsonObject>>> {
        // The type code is placed in the URL path unencoded, so it must not contain characters
        // that would change the path.
        return request().getDictionaryData(token, String.format("dictionary/getByTypeCode/%s", typeCode))
    }

    /**
     * 根据字典类型获取数据字典
     * @param code 字典标识
     */
    fun getDictionaryDataByCode(code:String): Flowable<ResultData<JsonObject>> {
        // As with getDictionaryData, the code goes into the path without encoding.
        return request().getDictionaryDataByCode(token, String.format("dictionary/getDictionaryDataByCode/%s",code))
    }


    //我的学生
    fun students(
        pageNum: Int,
        name: String?,
        majorId: String?,
        sectionId: String?,
        url: String,
        pageSize: Int = 20
    ): Flowable<ResultData<Student>> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        //notCkout 未出区
        obj.put("status", "notCkout")
        // A null majorId or sectionId removes the key instead of sending null, so the server sees
        // no filter for it.
        obj.put("majorId", majorId)
        obj.put("sectionId", sectionId)
        // Unlike the section filters, an empty name is skipped as well as a null one, so a cleared
        // search box means "no name filter".
        if (!name.isNullOrEmpty()) {
            obj.put("name", name)
        }
        return request().students(token, obj.toString(), url)
    }


    fun staffList(
        pageNum: Int,
        name: String?,
        majorId: String?,
        sectionId: String?,
        url: String,
        pageSize: Int = 20
    ): Flowable<ResultData<Staff>> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        //notCkout 未出区
        obj.put("status", "notCkout")
        obj.put("majorId", majorId)
        obj.put("sectionId", sectionId)
        // Same rule as students: an empty or null name sends no name key.
        if (!name.isNullOrEmpty()) {
            obj.put("name", name)
        }
        return request().staffList(token, obj.toString(), url)
    }

    fun commitTask(
        id: String,
        doneResult: String,
        files: ArrayList<AttachFile>?
    ): Flowable<ResultData<JsonObject>> {
        val obj = JSONObject()
        obj.put("id", id)
        obj.put("doneResult", doneResult)
        // With no files the "attachList" key is left out entirely rather than sent as an empty
        // array.
        if (!files.isNullOrEmpty()) {
            val array = JSONArray()
            files.forEach {
                val attachObj = JSONObject()
                attachObj.put("name", it.name)
                attachObj.put("path", it.path)
                array.put(attachObj)
            }
            obj.put("attachList", array)
        }
        return request().commitTask(token, obj.toString())
    }

    fun createTask(
        name: String,
        typeId: String,
        content: String,
        startDate: String,
        endDate: String,
        students: ArrayList<Student>
    ): Flowable<ResultData<JsonObject>> {
        val obj = JSONObject()
        obj.put("name", name)
        obj.put("typeId", typeId)
        obj.put("content", content)
        obj.put("startDate", startDate)
        obj.put("endDate", endDate)
        // An empty student list sends no "resultList" key at all, not an empty array.
        if (students.isNotEmpty()) {
            val array = JSONArray()
            students.forEach {
                val attachObj = JSONObject()
                // Each entry carries only studentId; other Student fields are not sent.
                attachObj.put("studentId", it.studentId)
                array.put(attachObj)
            }
            obj.put("resultList", array)
        }


        return request().createTask(token, obj.toString())
    }

    fun taskAttachFile(id: String): Flowable<ResultData<AttachFile>> {
        val obj = JSONObject()
        // The id is sent under "resultId", not "id".
        obj.put("resultId", id)
        return request().taskAttachFile(token, obj.toString())
    }

    fun myLessons(
        pageNum: Int,
        type: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<Course>> {

        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        // Only type 2 selects the teaching schedule; any other value, including unknown ones,
        // falls back to the student course list.
        return if (type == 2) {
            request().myLessons(token, obj.toString(), "teachschedulelist/getListAuthQueryByPage")
        } else {
            request().myLessons(token, obj.toString(), "studentcourse/getListAuthQueryByPage")
        }

    }

    fun allLessons(
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<Course>> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        return request().allLessons(token, obj.toString())
    }

    //课程调整列表
    fun teacherLessons(
        pageNum: Int,
        status: Int,
        name: String?,
        pageSize: Int = 20
    ): Flowable<ResultData<Course>> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("status", status)
        obj.put("pageSize", pageSize)
        // Only null is skipped here; an empty string is still sent as "name", which differs from
        // students and staffList.
        if (name != null) {
            obj.put("name", name)
        }
        return request().teacherChangeLessons(token, obj.toString())
    }

    fun chooseCourse(
        listId: String,
        termId: String,
        natureId: String
    ): Flowable<ResultData<JsonObject>> {
        val obj = JSONObject()

        obj.put("listId", listId)
        obj.put("termId", termId)
        obj.put("natureId", natureId)
        return request().chooseCourse(token,obj.toString())
    }


    fun lessonRecords(
        id: String,
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<LessonRecord>> {
        val obj = JSONObject()

        obj.put("courseId", id)
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        return request().lessonRecords(token, obj.toString())
    }

    /*
    * 课程调整记录列表
    * */
    fun lessonsChange(
        status: Int,
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<CourseChange>> {

        val obj = JSONObject()
        obj.put("status", status)
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        // The endpoint depends on role: only the "teacher" role gets its own list, and every other
        // role gets the process list.
        return if (HuachuangApp.role == "teacher") {
            request().lessonsChange(token, obj.toString(), "teachscheduleadjust/getListAuthQueryByPage")
        } else {
            request().lessonsChange(token, obj.toString(), "teachscheduleadjust/listProcessByPage")
        }
    }

    fun leaveHospital(
        typeId: String?,
        years: Int?,
        name: String?,
        sourceId: String?,
        status: Int?,
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<StopStudy>> {

        val obj = JSONObject()
        // Nullable filters are passed straight to org.json, which drops a key whose value is null,
        // so an unset filter is left out of the body rather than sent as null.
        obj.put("status", status)
        obj.put("typeId", typeId)
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        obj.put("name", name)
        obj.put("years", years)
        obj.put("sourceId", sourceId)
        // Every request from this method carries the fixed typeCode "halfway", so only that kind
        // of record is listed, whatever the filters.
        obj.put("typeCode", "halfway")
        return request().leaveHospital(
            token,
            obj.toString(),
            if (HuachuangApp.isStudent()) "leavehospital/getListAuthQueryByPage" else "leavehospital/listProcessByPage"
        )
    }

    fun newLessonTeacher(
        pageNum: Int,
        name: String?,
        pageSize: Int = 20
    ): Flowable<TeacherList> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        if (name != null) {
            obj.put("name", name)
        }
        return request().newLessonTeacher(token, obj.toString())
    }

    fun tutorList(
        pageNum: Int,
        name: String?,
        pageSize: Int = 20
    ): Flowable<ResultData<Teacher>> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        // A null name drops the key, but an empty string is sent as is.
        obj.put("name", name)
        return request().tutorList(token,obj.toString())
    }

    fun myTutorList(
        pageNum: Int,
        name: String?,
        pageSize: Int = 20
    ): Flowable<TeacherList> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        obj.put("name", name)
        return request().myTutorList(token, obj.toString())
    }



    fun choiceTutor(teacherId: String,placeId:String): Flowable<JsonObject> {
        val obj = JSONObject()
        obj.put("teacherId", teacherId)
        obj.put("placeId", placeId)
        return request().choiceTutor(token, obj.toString())
    }


    fun changeLesson(
        listId: String,
        newFromTime: String,
        newTeachDate: String,
        newToTime: String,
        reason: String,
        toAddress: String,
        toTeacherId: String,
        majorId: String
    ): Flowable<ResultData<JsonNull>> {
        val obj = JSONObject()
        obj.put("listId", listId)
        obj.put("newFromTime", newFromTime)
        obj.put("newTeachDate", newTeachDate)
        obj.put("newToTime", newToTime)
        obj.put("reason", reason)
        obj.put("toAddress", toAddress)
        obj.put("majorId",majorId)
        obj.put("toTeacherId", toTeacherId)
        return request().changeLesson(token, obj.toString())
    }

    //网络课程
    fun hotCourse(pageNum: Int, pageSize: Int = 20): Flowable<ResultData<NetCourse>> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        return request().hotCourse(token, obj.toString())

    }

    //老师讲授的网络课程
    fun teacherCourse(
        pageNum: Int,
        id: String,
        pageSize: Int = 20
    ): Flowable<ResultData<NetCourse>> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        // The teacher id is sent under "staffId".
        obj.put("staffId", id)
        obj.put("pageSize", pageSize)
        return request().teacherCourse(token, obj.toString())

    }

    //推荐老师
    fun hotTeachers(pageNum: Int, pageSize: Int = 20): Flowable<ResultData<Teacher>> {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        return request().hotTeachers(token, obj.toString())

    }

    fun teacherDetail(id: String): Flowable<ResultData<Teacher>> {
        // The staff id becomes a path segment without encoding.
        return request().teacherDetail(token, String.format("courseteacher/getTeacherByStaffId/%s", id))
    }
}
