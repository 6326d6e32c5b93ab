package com.obdera.assistant.network

import android.annotation.SuppressLint
import cn.sinata.xldutils.entity.ResultData
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.network.entity.Leave
import com.obdera.assistant.network.entity.LeaveList
import com.obdera.assistant.network.entity.LeaveTypeList
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.network.entity.Progress
import com.obdera.assistant.network.entity.ReviewList
import com.obdera.assistant.network.entity.Role
import com.obdera.assistant.network.entity.RoomList
import com.obdera.assistant.network.entity.Score
import com.obdera.assistant.network.entity.StopStudy
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.network.entity.StudentIdentity
import com.obdera.assistant.network.entity.TeacherList
import io.reactivex.Flowable
import org.json.JSONException
import org.json.JSONObject

/**
 * Each method builds a JSON request body, serialises it to a string and hands it to request()
 * together with getToken(), so every call carries the current token.
 */
@SuppressLint("CheckResult")
class HttpManager {

    fun applyList(status: Int, pageNum: Int, pageSize: Int): Flowable<ReviewList> {
        return request().applyList(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            put("status", status)
        }.toString())
    }


    fun majors(pageNum: Int, pageSize: Int = 20): Flowable<MajorList> {
        return request().majors(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }.toString())
    }

    fun rooms(pageNum: Int, pageSize: Int = 20): Flowable<RoomList> {
        return request().rooms(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }.toString())
    }

    fun studentList(name: String?, majorId: String?, identityId: String?, pageNum: Int, startYear: Int?, status: Int?, sectionId: Int? = null, pageSize: Int = 50): Flowable<ResultData<Student>> {
        return request().studentList(getToken(), JSONObject().apply {
            // pageNum and pageSize go out as JSON strings here. Most other list calls put them as
            // numbers.
            put("pageNum", pageNum.toString())
            put("pageSize", pageSize.toString())
            put("name", name)
            name?.let { put("name", name) }
            majorId?.let { put("majorId", majorId) }
            startYear?.let { put("startYear", startYear) }
            status?.let { put("status", status) }
            sectionId?.let { put("sectionId", sectionId) }
            identityId?.let { put("identityId", identityId) }
        }.toString())
    }
    fun getStudentListByPage(name: String?, majorId: String?, identityId: String?, pageNum: Int, startYear: Int?, status: Int?, sectionId: Int? = null, pageSize: Int = 50): Flowable<ResultData<Student>> {
        return request().getStudentListByPage(getToken(), JSONObject().apply {
            put("pageNum", pageNum.toString())
            put("pageSize", pageSize.toString())
            put("name", name)
            name?.let { put("name", name) }
            majorId?.let { put("majorId", majorId) }
            startYear?.let { put("startYear", startYear) }
            status?.let { put("status", status) }
            sectionId?.let { put("sectionId", sectionId) }
            // This endpoint receives identityId under the key "sourceId", unlike studentList,
            // which sends it as "identityId". Keep the key as it is, or the filter stops matching.
            identityId?.let { put("sourceId", identityId) }
        }.toString())
    }
    fun studentIdentityList(): Flowable<ResultData<StudentIdentity>> {
        // This endpoint takes no filters and sends an empty body string.
        return request().studentIdentityList(getToken(), "")
    }

    fun roleList(): Flowable<ResultData<Role>> {
        return request().roleList(getToken(), JSONObject().apply {
            // Roles are fetched as one fixed page: page 1 with 50 entries. Any roles beyond 50 are
            // not requested.
            put("pageNum", "1")
            put("pageSize", "50")
        }.toString())
    }


    fun turnStudentList(name: String?, majorId: String?, inMonth: String?, pageNum: Int, startYear: Int?, sectionId: Int? = null, pageSize: Int = 20): Flowable<ResultData<Student>> {
        return request().turnStudentList(getToken(), JSONObject().apply {
            put("pageNum", pageNum.toString())
            put("pageSize", pageSize.toString())
            put("name", name)
            name?.let { put("name", name) }
            majorId?.let { put("majorId", majorId) }
            startYear?.let { put("startYear", startYear) }
            sectionId?.let { put("sectionId", sectionId) }
            inMonth?.let { put("inMonth", inMonth) }
        }.toString())
    }

    fun studentDetail(staffId: String): Flowable<ResultData<Student>> {
        return request().studentDetail(getToken(), JSONObject().apply {
            put("staffId", staffId)
        }.toString())
    }

    fun myScoreList(pageNum: Int): Flowable<ResultData<Score>> {
        return request().myScoreList(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            // The page size is fixed at 20, and only the page number varies.
            put("pageSize", 20)
        }.toString())
    }

    fun leaveList(pageNum: Int, status: Int?, sectionId: String?, startYear: String?, pageSize: Int = 20): Flowable<LeaveList> {
        return request().leaveList(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            // Each filter is added only when it is non-null, so an omitted filter is simply absent
            // from the body.
            status?.let { put("status", status) }
            sectionId?.let { put("sectionId", sectionId) }
            startYear?.let { put("startYear", startYear) }
        }.toString())
    }


    fun leavetype(pageNum: Int, pageSize: Int = 20): Flowable<LeaveTypeList> {
        return request().leavetype(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }.toString())
    }

    fun headmans(pageNum: Int, name: String?, pageSize: Int = 20): Flowable<TeacherList> {
        return request().headmans(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            name?.let { put("name", name) }
        }.toString())
    }

    fun createLeave(typeId: String, reason: String, destination: String, startDate: String, endDate: String, medicalTeamLeaderId: String, days: Double, marriedDate: String, files: ArrayList<AttachFile>): Flowable<ResultData<String>> {
        val json = JSONObject().apply {
            put("typeId", typeId)
            put("reason", reason)
            put("destination", destination)
            put("startDate", startDate)
            put("endDate", endDate)
            if (marriedDate.isNotEmpty())
                // The date gets a midnight time suffix, so "2021-05-01" becomes "2021-05-01
                // 00:00:00". When the date is empty, the key is left out entirely rather than sent
                // as a bare time.
                put("marriedDate", marriedDate + " 00:00:00")
            put("days", days)
            put("medicalTeamLeaderId", medicalTeamLeaderId)
            // All attachments are sent as one comma-separated string, with one createLeaveFile
            // result per file. An empty list gives "".
            put("attachPath", files.joinToString(",") {
                createLeaveFile(it)
            })
        }
        return request().createLeave(getToken(), json.toString())
    }

    fun finishLeave(id: String, leaveId: String, hospitalId: String, studentId: String, startDate: String, endDate: String, vocationFlag: Boolean, days: Double): Flowable<ResultData<String>> {
        return request().finishLeave(getToken(), JSONObject().apply {
            put("leaveId", leaveId)
            put("id", id)
            put("hospitalId", hospitalId)
            put("studentId", studentId)
            put("startDate", startDate)
            put("endDate", endDate)
            // vocationFlag is sent as a JSON boolean, and days as a number, which may be
            // fractional, e.g. 1.5.
            put("vocationFlag", vocationFlag)
            put("days", days)
        }.toString())
    }

    //医院离校返校详情
    fun addLeaveHospital(jo: JSONObject) = request().addLeaveHospital(getToken(), jo.toString())
    //离校返校医院申请提交审批
    fun startLeaveHospitalApply(data: StopStudy) = request().startLeaveHospitalApply(getToken(), data.toString())


    fun leaveCheckList(majorId: String?, sourceId: String?, typeId: String?, status: Int?, pageNum: Int, pageSize: Int = 20): Flowable<ResultData<Leave>> {
        return request().leaveCheckList(getToken(), JSONObject().apply {
            // org.json's put with a null value removes the key, so any filter passed as null is
            // left out of the body instead of being sent as null.
            put("majorId", majorId)
            put("sourceId", sourceId)
            put("typeId", typeId)
            put("status", status)
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }.toString())
    }

    fun getByLeaveId(id: String): Flowable<ResultData<JsonObject>> {
        // The second argument is a request path, not a JSON body. For example, id "42" gives
        // "leavereturn/getByLeaveId/42".
        return request().getByLeaveId(getToken(), String.format("leavereturn/getByLeaveId/%s", id))
    }


    fun progress(id: String, projectId: String): Flowable<ResultData<Progress>> {
        val object1 = JSONObject().apply {
            put("processInstanceId", id)
            put("businessId", projectId)
        }
        // The endpoint path is passed explicitly alongside the body.
        return request().progress(getToken(), object1.toString(), "workflows/getFlowData")
    }


    @SuppressLint("CheckResult")
    fun leaveCheck(opinion: String, processInstanceId: String, projectId: String, status: Int, taskId: String, url: String): Flowable<ResultData<JsonNull>> {
        val jo = JSONObject().apply {
            put("opinion", opinion)
            put("processInstanceId", processInstanceId)
            put("projectId", projectId)
            put("status", status)
            put("taskId", taskId)
        }
        // The caller supplies the target url, so this one request shape serves whichever approval
        // endpoint the url names.
        return request().leaveCheck(getToken(), jo.toString(), url)
    }

    @Throws(JSONException::class)
    fun evaluateCheck(opinion: String, processInstanceId: String, projectId: String, status: Int, taskId: String, url: String): Flowable<ResultData<JsonNull>> {
        val jo = JSONObject().apply {
            put("opinion", opinion)
            put("processInstanceId", processInstanceId)
            put("projectId", projectId)
            put("status", status)
            put("taskId", taskId)
        }
        // This sends the same body as leaveCheck through the same request, so the two differ only
        // in the url the caller passes.
        return request().leaveCheck(getToken(), jo.toString(), url)
    }

    /**奖惩/工作量审批**/
    @SuppressLint("CheckResult")
    fun workloadCheck(score: Double, content: String, teacherToStudentFlag: Boolean, opinion: String, processInstanceId: String, projectId: String, status: Int, taskId: String, url: String): Flowable<ResultData<JsonNull>> {
        // The reward/penalty fields go in the same body as the standard approval fields, and the
        // request is sent through leaveCheck.
        val jo = JSONObject().apply {
            //分数
            put("score", score)
            //奖惩内容
            put("content", content)
            //奖惩方向
            put("teacherToStudentFlag", teacherToStudentFlag)

            //审批意见
            put("opinion", opinion)
            put("processInstanceId", processInstanceId)
            put("projectId", projectId)
            put("status", status)
            put("taskId", taskId)
        }
        return request().leaveCheck(getToken(), jo.toString(), url)
    }
     //考勤记录修改申请审批
    fun attendanceRecordApproval(opinion: String, processInstanceId: String, projectId: String, status: Int, taskId: String
        ,attendanceStatus:String,attendanceDate:String, url: String): Flowable<ResultData<JsonNull>> {
        val jo = JSONObject().apply {
            put("opinion", opinion)
            put("processInstanceId", processInstanceId)
            put("projectId", projectId)
            // The server key is "attendStatus", not the parameter name attendanceStatus.
            put("attendStatus", attendanceStatus)
            put("attendanceDate", attendanceDate)
            put("status", status)
            put("taskId", taskId)

        }
        return request().leaveCheck(getToken(), jo.toString(), url)
    }

}
