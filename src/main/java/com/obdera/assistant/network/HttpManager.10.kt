package com.obdera.assistant.network

import cn.sinata.xldutils.entity.ResultData

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.network.entity.AttendanceData
import com.obdera.assistant.network.entity.CourseList
import com.obdera.assistant.network.entity.LineChartItem
import com.obdera.assistant.network.entity.MsgList
import com.obdera.assistant.network.entity.StatisticItem
import com.obdera.assistant.network.entity.StudentList
import com.obdera.assistant.network.entity.StudentProgress
import com.obdera.assistant.network.entity.SystemMsg
import com.obdera.assistant.network.entity.TalkData
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.network.entity.TeacherData
import com.obdera.assistant.network.entity.TeacherTrain
import com.obdera.assistant.network.entity.YearStatistic

import io.reactivex.Flowable
import org.json.JSONException
import org.json.JSONObject

/**
 * Every call sends the token from getToken() and the body as a JSON string. Fetching the token per
 * call means a token refreshed between requests is picked up. With org.json, put() with a null
 * value removes the key, so nullable filters left null are left out of the body rather than sent
 * as null.
 */
object HttpManager {

    /**
     * 获取带教审查列表
     */
    fun teacherTrainCheckList(pageNum: Int, status: Int, pageSize: Int = 20): Flowable<ResultData<TeacherTrain>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("approvalStatus", status)
        jsonObject.put("pageSize", pageSize)
        // pageNum is sent as given, with no check that it starts at 1. pageSize defaults to 20
        // unless the caller overrides it.
        return request().teacherTrainCheckList(getToken(), jsonObject.toString())
    }


    /**
     * 出勤审查
     */
    fun attendanceRecordExamineList(pageNum: Int, status: Int?, pageSize: Int =20, attendanceDate:String?,name:String?): Flowable<ResultData<AttendanceData>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        // status is nullable, and when it is null the key is dropped, so the list is not filtered
        // by status. The same holds for attendanceDate and name.
        jsonObject.put("status", status)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("attendanceDate", attendanceDate)
        jsonObject.put("name", name)
        return request().attendanceRecordExamineList(getToken(), jsonObject.toString())
    }

    /**
     * 获取带教列表
     */
    fun teacherTrainList(pageNum: Int, name: String?, typeId: String?, pageSize: Int = 20): Flowable<ResultData<TeacherTrain>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("name", name)
        jsonObject.put("typeId", typeId)
        jsonObject.put("pageSize", pageSize)
        return request().teacherTrainList(getToken(), jsonObject.toString())
    }

    /**
     * 创建带教
     */
    fun joinTeacherTrain(id: String, img: String?, date: String, qualifiedFlag: Boolean, code: String): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        jsonObject.put("trainId", id)
        jsonObject.put("attachScore", img)
        // The date is sent as a date-time at midnight. A date-only string passed in gets "
        // 00:00:00" appended. A value that already has a time would end up with two time parts.
        jsonObject.put("certificateDate", "$date 00:00:00")
        jsonObject.put("qualifiedFlag", qualifiedFlag)
        jsonObject.put("code", code)
        return request().joinTeacherTrain(getToken(), jsonObject.toString())
    }

    /**
     * 新建带教时查询老师通过排序
     * */
    fun teacherQuery(majorId: String?, sectionId: String?, pageNum: Int,name:String?, typeCode: String?, activeStatus: Int?,roleId: String?, pageSize: Int = 20): Flowable<ResultData<TeacherData>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("name", name)
        jsonObject.put("majorId", majorId)
        jsonObject.put("sectionId", sectionId)
        // Both teacher lookups always send status 2, so callers cannot pick it. teacherQuery
        // differs from getTeacherList only by also sending activeStatus.
        jsonObject.put("status", 2)
        jsonObject.put("typeCode", typeCode)
        jsonObject.put("activeStatus", activeStatus)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("roleId", roleId)
        return request().teacherQuery(getToken(), jsonObject.toString())
    }

    /**
     * 获取老师列表
     * */
    fun getTeacherList(majorId: String?, sectionId: String?, pageNum: Int, name: String?, typeCode: String?,
                       roleId: String?, pageSize: Int = 20): Flowable<ResultData<TeacherData>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("name", name)
        jsonObject.put("majorId", majorId)
        jsonObject.put("sectionId", sectionId)
        // Same fixed status 2 as teacherQuery. Keep the two in step if the filter changes.
        jsonObject.put("status", 2)
        jsonObject.put("typeCode", typeCode)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("roleId", roleId)
        return request().getTeacherList(getToken(), jsonObject.toString())
    }


    /**
     * 获得 导师列表
     * */
    fun teacherCheckList(pageNum: Int, status: Int, typeCode: String, staffTypeCode: String, pageSize: Int = 20): Flowable<ResultData<Teacher>> {
        val jsonObject = JSONObject()
        jsonObject.put("status", status)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("typeCode", typeCode)
        jsonObject.put("staffTypeCode", staffTypeCode)
        jsonObject.put("pageSize", pageSize)
        return request().teacherCheckList(getToken(), jsonObject.toString())
    }


    /**
     * 通用信息发送接口
     * */
    fun sendMsg(receiverIds: String,content:String, title: String): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("receiverIds", receiverIds)
        jsonObject.put("content", content)
        jsonObject.put("title", title)
        // sendWay is fixed at 1, so every message from this method goes out the same way.
        jsonObject.put("sendWay", 1)
        return request().sendMsg(getToken(),jsonObject.toString())
    }

    /**
     * 获取我的各个会话预览
     * */
    fun getMyMessage(): Flowable<ResultData<MsgList>> {
        // No filters are needed, but the endpoint still takes a body, so an empty object "{}" is
        // sent. The same applies to the other calls that build an empty JSONObject.
        val jsonObject = JSONObject()
        return request().getMyMessage(getToken(),jsonObject.toString())
    }

    /**
     * 获取我收到的信息
     * */
    fun getOneTypeMessages(pageNum: Int, categoryId: String, status: Int): Flowable<ResultData<SystemMsg>> {
        val jsonObject = JSONObject()
        jsonObject.put("categoryId", categoryId)
        jsonObject.put("status", status)
        jsonObject.put("pageNum", pageNum)
        // The page size is fixed at 20 here, unlike the other list calls, which take it as a
        // parameter.
        jsonObject.put("pageSize", 20)
        return request().getOneTypeMessages(getToken(),jsonObject.toString())
    }

    /**
     * 通用修改信息状态接口
     * */
    fun updateMsgStatus(id: String?, messageId: String?, status: Int): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        // id and messageId are both nullable, and whichever is null is left out of the body. This
        // lets one method update by either identifier.
        jsonObject.put("id", id)
        jsonObject.put("messageId", messageId)
        jsonObject.put("status", status)
        return request().updateMsgStatus(getToken(),jsonObject.toString())
    }

    /**
     * 查询单条消息
     * */
    fun getOneMsg(id: String): Flowable<ResultData<SystemMsg>> {
        val jsonObject = JSONObject()
        jsonObject.put("messageId", id)
        return request().getOneMsg(getToken(),jsonObject.toString())
    }


    /**
     * 统计排名表格
     */
    fun getRankList(year: Int, url: String): Flowable<ResultData<StatisticItem>> {
        val jsonObject = JSONObject()
        jsonObject.put("startYear", year)
        // url picks which ranking endpoint is hit, and the same startYear body goes to each one.
        return request().getRankList(getToken(), jsonObject.toString(), url)
    }

    /**
     * 折线统计
     */
    fun getLineChart(year: Int, url: String): Flowable<ResultData<LineChartItem>> {
        val jsonObject = JSONObject()
        jsonObject.put("showAll", year)
        // The year argument is sent under the key "showAll", so the server reads it by that name.
        return request().getLineChart(getToken(), jsonObject.toString(), url)
    }

    /**
     * 获取每月各身份人数统计
     */
    fun getTraineesNum(year: Int): Flowable<ResultData<YearStatistic>> {
        val jsonObject = JSONObject()
        jsonObject.put("year", year)
        return request().getTraineesNum(getToken(), jsonObject.toString())
    }

    /**
     *  获取月期内各身份人数
     */
    fun getMothIdentityNum(month: String?): Flowable<ResultData<StatisticItem>> {
        val jsonObject = JSONObject()
        jsonObject.put("month", month)
        return request().getMothIdentityNum(getToken(), jsonObject.toString())
    }

    /**
     *  获取规培生合格率统计
     */
    fun getDoctorPassRate(): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        return request().getDoctorPassRate(getToken(), jsonObject.toString())
    }

    /**
     *  获取本月年度培训考核完成率统计
     */
    fun getCompletionRate(): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        return request().getCompletionRate(getToken(), jsonObject.toString())
    }

    /**
     *  各科目住院医师人数统计
     */
    fun getTraineesTotal(year: Int): Flowable<ResultData<StatisticItem>> {
        val jsonObject = JSONObject()
        jsonObject.put("startYear", year)
        return request().getTraineesTotal(getToken(), jsonObject.toString())
    }

    /**
     *  获取各类型培训总数服务
     */
    fun getTrainingTotal(): Flowable<JsonObject> {
        val jsonObject = JSONObject()
        // Unlike the other calls, this result is a bare JsonObject with no ResultData wrapper.
        // Callers must read it directly.
        return request().getTrainingTotal(getToken(), jsonObject.toString())
    }


    /**
     * 获取学生列表
     */
    fun getStudentList(status: Int? = 0, pageNum: Int = 1, name: String? = null, majorId: String?,sectionId: String?,
                       pageSize: Int = 1): Flowable<StudentList> {
        val jsonObject = JSONObject()
        // status defaults to 0 and is sent as 0, not dropped. Passing null explicitly is what
        // removes the status filter.
        jsonObject.put("status", status)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("majorId", majorId)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("name", name)
        return request().getStudentList(getToken(), jsonObject.toString())
    }

    /**
     * 获取选课表
     * */
    fun getCourseList(pageNum: Int, name: String?, pageSize: Int = 20,
                      majorId:String?=null,gradeId:String?=null): Flowable<CourseList> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("name", name)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("majorId", majorId)
        jsonObject.put("gradeId", gradeId)
        return request().getCourseList(getToken(), jsonObject.toString())
    }

    /**
     * 选择学生，1拒绝，其余接受
     * */
    fun chooseStudent( id: String, studentId: String,status:Int,sequence: Int): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        jsonObject.put("status", status)
        jsonObject.put("id", id)
        jsonObject.put("studentId", studentId)
        jsonObject.put("sequence", sequence)
        // The same status value picks the endpoint and is also sent in the body. Only 1 goes to
        // the refuse path, and any other value, 0 or 2 alike, starts the process.
        return request().chooseStudent(getToken(), jsonObject.toString(), if (status==1)"tutorchoice/refuse" else "tutorchoice/startProcess")
    }

    /**
     * 获取tips
     * */
    fun getTips(gender: Int): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        jsonObject.put("gender", gender)
        return request().getTips(getToken(), jsonObject.toString())
    }

    /**
     * 获取成绩
     * */
    fun getScore(id: String, sectionId: String?): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        jsonObject.put("sectionId",sectionId)
        jsonObject.put("studentId",id)
        return request().getScore(getToken(), jsonObject.toString())
    }

    /**
     * 获取受训情况
     * */
    fun getProgress(id: String, sectionId: String?): Flowable<ResultData<StudentProgress>> {
        val jsonObject = JSONObject()
        jsonObject.put("sectionId",sectionId)
        jsonObject.put("studentId",id)
        return request().getProgress(getToken(), jsonObject.toString())
    }

    /**
     * 获取谈心笔记列表
     * */
    fun getTalkNoteList(pageNum: Int, name: String?, pageSize: Int = 20): Flowable<ResultData<TalkData>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum",pageNum)
        jsonObject.put("pageSize",pageSize)
        jsonObject.put("name",name)
        return request().getTalkNoteList(getToken(), jsonObject.toString())
    }

    /**
     * 导师提交评价
     * */
    fun commitTeacherEvaluate(id: String?, sectionId: String?, typeCode: String?): Flowable<ResultData<TalkData>> {
        val jsonObject = JSONObject()
        jsonObject.put("id",id)
        jsonObject.put("sectionId",sectionId)
        jsonObject.put("typeCode",typeCode)
        return request().commitTeacherEvaluate(getToken(), jsonObject.toString())
    }

    /**
     * 动态二维码
     * */
    fun getDynamicQRCodeConfig(): Flowable<ResultData<JsonObject>> {
        // This call sends only the token, with no JSON body.
        return request().getDynamicQRCodeConfig(getToken())
    }


    /**
     * 通用分页查询
     * */
    @Throws(JSONException::class)
    fun queryByPage(url: String,pageNum: Int, pageSize: Int = 30, name: String?, params: JSONObject?)
            : Flowable<ResultData<JsonObject>> {
        // The caller's params object is changed in place, not copied. After this call it also
        // holds name, pageNum and pageSize, so reusing it carries these keys over.
        var jsonObject = params
        if (jsonObject == null) {
            jsonObject = JSONObject()
        }
        // These puts overwrite any name, pageNum or pageSize already in params. A null name
        // removes an existing name key instead of keeping it.
        jsonObject!!.put("name", name)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        // The endpoint path comes from the caller, so one method serves every paged list. The
        // result is untyped JsonObject data for the caller to parse.
        return request().listByPage(getToken(), jsonObject.toString(),url)
    }



}
