/*
 * Gathers the server calls shown here into one stateless singleton: each method turns its
 * arguments into a JSON string body, a URL path or a multipart part, and hands it to the matching
 * ApiService method from request(). Nearly every call also passes getToken(); sendSms, forget,
 * resetDevice, hospitals, getVersion and login do not, so they can run before a token is stored.
 * Some methods read HuachuangApp's isStudent, role or staffId when called, to pick a path or fill
 * a field. In org.json, putting a null value removes the key, so null optional arguments drop out
 * of the body. Each Flowable is returned unchanged.
 */
package com.obdera.assistant.network

import android.annotation.SuppressLint
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.utils.SPUtils
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.network.entity.AttendanceData
import com.obdera.assistant.network.entity.Chapter
import com.obdera.assistant.network.entity.CheckIn
import com.obdera.assistant.network.entity.CheckInEduDetail
import com.obdera.assistant.network.entity.CheckScore
import com.obdera.assistant.network.entity.CheckingInRecord
import com.obdera.assistant.network.entity.CheckoutSection
import com.obdera.assistant.network.entity.CheckoutSectionPlan
import com.obdera.assistant.network.entity.ClassFile
import com.obdera.assistant.network.entity.Comment
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.Communication
import com.obdera.assistant.network.entity.Course
import com.obdera.assistant.network.entity.CourseChange
import com.obdera.assistant.network.entity.CourseList
import com.obdera.assistant.network.entity.EndingCheck
import com.obdera.assistant.network.entity.Evaluate
import com.obdera.assistant.network.entity.Exam
import com.obdera.assistant.network.entity.ExamItem
import com.obdera.assistant.network.entity.ExamOption
import com.obdera.assistant.network.entity.FormativeEvalQuestion
import com.obdera.assistant.network.entity.FormativeEvalTechVolume
import com.obdera.assistant.network.entity.FormativeEvaluate
import com.obdera.assistant.network.entity.FormativeEvaluateDetail
import com.obdera.assistant.network.entity.Hospital
import com.obdera.assistant.network.entity.IllnessData
import com.obdera.assistant.network.entity.Leave
import com.obdera.assistant.network.entity.LeaveList
import com.obdera.assistant.network.entity.LeaveTypeList
import com.obdera.assistant.network.entity.LessonRecord
import com.obdera.assistant.network.entity.Lib
import com.obdera.assistant.network.entity.LineChartItem
import com.obdera.assistant.network.entity.LoginData
import com.obdera.assistant.network.entity.MajorList
import com.obdera.assistant.network.entity.Menus
import com.obdera.assistant.network.entity.MsgList
import com.obdera.assistant.network.entity.NetCourse
import com.obdera.assistant.network.entity.News
import com.obdera.assistant.network.entity.NewsType
import com.obdera.assistant.network.entity.Option
import com.obdera.assistant.network.entity.OutInRoom
import com.obdera.assistant.network.entity.PracticeItem
import com.obdera.assistant.network.entity.Progress
import com.obdera.assistant.network.entity.Question
import com.obdera.assistant.network.entity.QuestionType
import com.obdera.assistant.network.entity.RankItem
import com.obdera.assistant.network.entity.Review
import com.obdera.assistant.network.entity.ReviewList
import com.obdera.assistant.network.entity.Role
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.network.entity.RoomData
import com.obdera.assistant.network.entity.RoomList
import com.obdera.assistant.network.entity.Row
import com.obdera.assistant.network.entity.Score
import com.obdera.assistant.network.entity.SectionGroup
import com.obdera.assistant.network.entity.SectionRes
import com.obdera.assistant.network.entity.SectionStudentNum
import com.obdera.assistant.network.entity.Shift
import com.obdera.assistant.network.entity.SickerList
import com.obdera.assistant.network.entity.Skill
import com.obdera.assistant.network.entity.SkillCheck
import com.obdera.assistant.network.entity.SkillDetail
import com.obdera.assistant.network.entity.Staff
import com.obdera.assistant.network.entity.StatisticItem
import com.obdera.assistant.network.entity.StopStudy
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.network.entity.StudentIdentity
import com.obdera.assistant.network.entity.StudentList
import com.obdera.assistant.network.entity.StudentProgress
import com.obdera.assistant.network.entity.Supervise
import com.obdera.assistant.network.entity.SuperviseSchedule
import com.obdera.assistant.network.entity.SystemMsg
import com.obdera.assistant.network.entity.TalkData
import com.obdera.assistant.network.entity.Task
import com.obdera.assistant.network.entity.TaskType
import com.obdera.assistant.network.entity.TeachActivity
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.network.entity.TeacherData
import com.obdera.assistant.network.entity.TeacherList
import com.obdera.assistant.network.entity.TeacherTrain
import com.obdera.assistant.network.entity.Turn
import com.obdera.assistant.network.entity.TutorList
import com.obdera.assistant.network.entity.UserInfo
import com.obdera.assistant.network.entity.Work
import com.obdera.assistant.network.entity.YearStatistic
import com.obdera.assistant.uitls.Const
import io.reactivex.Flowable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object HttpManager {

    /**
     * Reads the value saved under the "userId" key on every call and puts "Bearer " in front of
     * it. Because it is read fresh each time, a value saved after login is used by the next call,
     * with nothing to reset here. The token is read when the public method runs, not when its
     * Flowable is later subscribed.
     */
    private fun getToken(): String {
        return "Bearer " + SPUtils.instance().getString("userId")
    }

    /**
     * Creates an ApiService through RRetrofit.instance() each time it is called. The object keeps
     * no field for it, so every public method begins with its own request() call.
     */
    private fun request() = RRetrofit.instance().create(ApiService::class.java)

    /**
     * Needs no token, so it can run before login. The single phone string is sent under the plural
     * key "mobiles".
     */
    fun sendSms(phone: String): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("mobiles", phone)
        return request().getCode(jsonObject.toString())
    }

    /**
     * Sends an empty object, which serializes as "{}", so the server gets only the token.
     */
    fun getNowTime(): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        return request().getNowTime(getToken(), jsonObject.toString())
    }

    /**
     * The plan id travels only in the path segment built by String.format. The body stays "{}", so
     * a planId containing "/" would change the path rather than the body.
     */
    fun getRangeByPlanId(planId: String): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        return request().getRangeByPlanId(getToken(), jsonObject.toString(), String.format("checkoutsectionplanrange/getByPlanId/%s",planId))
    }

    /**
     * Only planId goes in the body. No student id is passed from here, so the caller cannot choose
     * the student.
     */
    fun getByPlanAndStudentId(planId:String): Flowable<ResultData<CheckoutSection>> {
        val jsonObject = JSONObject()
        jsonObject.put("planId", planId)
        return request().getByPlanAndStudentId(getToken(), jsonObject.toString())
    }

    /**
     * Sends no token, so it works for a signed-out user. All four values are required non-null
     * strings and go out under keys with the same names, except phone, which becomes "mobile".
     */
    fun forget(
        phone: String,
        password: String,
        validateCode: String,
        hospitalId: String
    ): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", phone)
        jsonObject.put("password", password)
        jsonObject.put("validateCode", validateCode)
        jsonObject.put("hospitalId", hospitalId)
        return request().forget(jsonObject.toString())
    }

    /**
     * Like forget, but without a password, and also sent without a token.
     */
    fun resetDevice(phone: String, validateCode: String, hospitalId: String): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", phone)
        jsonObject.put("validateCode", validateCode)
        jsonObject.put("hospitalId", hospitalId)
        return request().resetDevice(jsonObject.toString())
    }

    /**
     * Sends no token and no body. The result is a bare list rather than a ResultData wrapper, so
     * the caller reads the hospitals straight from the Flowable's item.
     */
    fun hospitals(): Flowable<ArrayList<Hospital>> {
        return request().hospitals()
    }

    /**
     * Sends no token and returns the raw JsonObject, so the caller must pick the version fields
     * out by name.
     */
    fun getVersion(): Flowable<JsonObject> {
        return request().getVersion()
    }

    /**
     * Sends no token, because this call is what obtains the credentials. The device number goes
     * with the username and password, and the reply is a bare LoginData rather than a ResultData.
     */
    fun login(hospitalId: String, username: String, password: String, deviceNo: String): Flowable<LoginData> {
        val jsonObject = JSONObject()
        jsonObject.put("hospitalId", hospitalId)
        jsonObject.put("username", username)
        jsonObject.put("password", password)
        jsonObject.put("deviceNo", deviceNo)
        return request().login(jsonObject.toString())
    }

    /**
     * The platform is always the fixed string "android", so the server cannot tell one Android
     * build from another through this field.
     */
    fun bindingDevice(deviceId: String): Flowable<JsonObject> {
        val jsonObject = JSONObject()
        jsonObject.put("deviceId", deviceId)
        jsonObject.put("platform", "android")
        return request().bindingDevice(getToken(), jsonObject.toString())
    }

    fun getStudentTutorList(): Flowable<TutorList> {
        // The literal "{}" is the same text an empty JSONObject would produce, so the request
        // carries only the token.
        return request().getStudentTutorList(getToken(), "{}")
    }

    fun getMyUserInfo(): Flowable<ResultData<UserInfo>> {
        return request().getMyUserInfo(getToken())
    }

    fun getMyFunctions(): Flowable<ResultData<Menus>> {
        return request().getMyFunctions(getToken())
    }

    /**
     * The body is an empty object, so the server works out the favourites from the token alone.
     */
    fun getMyFavoriteFunctions(): Flowable<ResultData<Menus>> {
        val jsonObject = JSONObject()
        jsonObject.toString()
        return request().getMyFavoriteFunctions(getToken(), jsonObject.toString())
    }

    fun getFunctionsByTree(): Flowable<ResultData<Menus>> {
        val jsonObject = JSONObject()
        jsonObject.toString()
        return request().getFunctionsByTree(getToken(), jsonObject.toString())
    }

    /**
     * The file becomes one multipart part named "fileUpload", carrying the file's own name and the
     * multipart/form-data media type. OkHttp reads the file's bytes when the body is written, not
     * here, so the file must still exist when the request is actually sent.
     */
    fun uploadFile(file: File): Flowable<JsonObject> {
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("fileUpload", file.name, requestFile)
        return request().uploadFile(getToken(), body)
    }

    fun updateAvatar(img: String): Flowable<JsonObject> {
        val jsonObject = JSONObject()
        // The key is spelled "avator". The server reads that spelling, so renaming it would send
        // the picture under a key it does not look for.
        jsonObject.put("avator", img)
        return request().updateAvatar(getToken(), jsonObject.toString())
    }

    fun updateInfo(
        id: String?,
        genderId: String?,
        degreeId: String?,
        academicId: String?,
        titleId: String?,
        postionId: String?
    ): Flowable<JsonObject> {
        // Any null argument removes its key, so only the non-null fields of the profile are sent.
        // For example, passing only id and titleId yields {"id":…,"titleId":…}.
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("genderId", genderId)
        jsonObject.put("degreeId", degreeId)
        jsonObject.put("titleId", titleId)
        // The parameter postionId is sent under the correctly spelled key "positionId".
        jsonObject.put("positionId", postionId)
        jsonObject.put("academicId", academicId)
        return request().updateInfo(getToken(), jsonObject.toString())
    }


    fun getMyRoles(): Flowable<ResultData<ArrayList<Role>>> {
        return request().getMyRoles(getToken())
    }

    fun changeRole(id: String): Flowable<ResultData<String>> {
        // The role id goes only into the path "role/changeRole/<id>". There is no JSON body, and
        // the token is passed after the path, matching the service method's parameter order.
        return request().changeRole(String.format("role/changeRole/%s",id), getToken())
    }

    /**
     * Sends the new mobile number with its validation code. The code must have been obtained
     * earlier, for example through sendSms.
     */
    fun updateMobile(mobile: String, validateCode: String): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("validateCode", validateCode)
        return request().updateMobile(getToken(), jsonObject.toString())
    }

    /**
     * All four values are required. The hospital id is sent because the username alone is looked
     * up within a hospital.
     */
    fun changePassword(
        username: String,
        oldPassword: String,
        newPassword: String,
        hospitalId: String
    ): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("username", username)
        jsonObject.put("oldPassword", oldPassword)
        jsonObject.put("newPassword", newPassword)
        jsonObject.put("hospitalId", hospitalId)
        return request().changePassword(getToken(), jsonObject.toString())
    }

    fun resetPassword(staffId:String): Flowable<ResultData<String>> {
        // Resets by staff id carried in the path "account/resetPassword/<staffId>", with no body.
        // The reply is a ResultData of String.
        return request().resetPassword(String.format("account/resetPassword/%s",staffId), getToken())
    }

    fun getAttendanceRecord(
        studentId: String,
        shiftId: String,
        checkDate: String
    ): Flowable<CheckingInRecord> {
        // The three filters go out as given. checkDate is passed as an unchanged string, so its
        // format must match what the server expects.
        val jsonObject = JSONObject()
        jsonObject.put("studentId", studentId)
        jsonObject.put("checkDate", checkDate)
        jsonObject.put("shiftId", shiftId)
        return request().getAttendanceRecord(getToken(), jsonObject.toString())
    }

    fun getAttendanceAPPConfig(): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        // Uses the key "code" with the fixed value "attendanceRecordPicture". By contrast,
        // getConfigParamsByCode sends its code under "configCode", so the two config calls are not
        // interchangeable.
        jsonObject.put("code", "attendanceRecordPicture")
        return request().getAttendanceAPPConfig(getToken(), jsonObject.toString())
    }

    fun getConfigParamsByCode(code: String): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        // Sends the caller's code under "configCode". Compare the fixed-code calls nearby, which
        // use the key "code".
        jsonObject.put("configCode", code)
        return request().getConfigParamsByCode(getToken(), jsonObject.toString())
    }
    fun getAttendanceCanCheckAPPConfig(): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        // Same shape as getAttendanceAPPConfig, but with the fixed code "attendancePreviousDays"
        // and its own service method.
        jsonObject.put("code", "attendancePreviousDays")
        return request().getAttendanceCanCheckAPPConfig(getToken(), jsonObject.toString())
    }

    fun checkLastRecord(checkDate: String, shiftId: String): Flowable<ResultData<JsonObject>> {
        // Looks up the last record for one date and shift. Both values are required non-null
        // strings.
        val jsonObject = JSONObject()
        jsonObject.put("checkDate", checkDate)
        jsonObject.put("shiftId", shiftId)
        return request().checkLastRecord(getToken(), jsonObject.toString())
    }

    fun checkingIn(
        address: String,
        attendanceDate: String,
        checkDate: String,
        longitude: Double,
        latitude: Double,
        id: String,
        configId: String = "",
        picPath: String = "",
        outSideFlag: Boolean
    ): Flowable<JsonObject> {
        // longitude and latitude are Doubles. org.json throws JSONException for NaN or infinite
        // numbers, so an unset location must be a finite value before it reaches here.
        val jsonObject = JSONObject()
        jsonObject.put("address", address)
        jsonObject.put("attendanceDate", attendanceDate)
        jsonObject.put("checkDate", checkDate)
        jsonObject.put("longitude", longitude)
        jsonObject.put("latitude", latitude)
        jsonObject.put("id", id)
        // configId is sent under "shiftId", and picPath under "picPath". When the caller omits
        // them, both use the parameter defaults.
        jsonObject.put("shiftId", configId)
        jsonObject.put("picPath", picPath)
        // platform is fixed to "android". outSideFlag goes out as a JSON boolean rather than a
        // number.
        jsonObject.put("platform", "android")
        jsonObject.put("outSideFlag",outSideFlag)
        return request().checkingIn(getToken(), jsonObject.toString())
    }

    /**
     * staffId is optional: when null, the key is left out. The page number and size are sent as
     * JSON numbers.
     */
    fun turnList(pageNum:Int,pageSize:Int=20,staffId:String?=null): Flowable<Turn> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        staffId?.let { jsonObject.put("staffId", staffId)  }
        return request().turnList(getToken(),jsonObject.toString())
    }

    fun turnInfo(): Flowable<ResultData<Row>> {
        return request().turnInfo(getToken())
    }

    @Throws(JSONException::class)
    fun getStudentTransferSections(staffId:String,pageNum:Int,pageSize:Int=20):Flowable<Turn>{
        val  jsonObject = JSONObject()
        jsonObject.put("staffId",staffId)
        // pageNum and pageSize go out as strings, e.g. "2" and "20", not as numbers. This differs
        // from turnList, which uses the same Turn result.
        jsonObject.put("pageNum",pageNum.toString())
        jsonObject.put("pageSize",pageSize.toString())
        return request().getStudentTransferSections(getToken(),jsonObject.toString())
    }

    fun reviewList(status:Int, pageNum: Int, pageSize: Int = 20): Flowable<ResultData<Review>> {
        val jsonObject = JSONObject()
        // status is a number, but the page fields are sent as strings.
        jsonObject.put("status", status)
        jsonObject.put("pageNum",pageNum.toString())
        jsonObject.put("pageSize", pageSize.toString())
        return request().reviewList(getToken(), jsonObject.toString())
    }

    fun roomList(pageNum: Int, fromScheduleId: String?, pageSize: Int = 20): Flowable<ResultData<RoomData>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        // There are two mutually exclusive filters. With a schedule id, the list is narrowed by it
        // and no status is sent; without one, status 0 is sent instead.
        if (fromScheduleId != null) {
            jsonObject.put("fromScheduleId", fromScheduleId)
        } else {
            jsonObject.put("status", 0)
        }
        return request().roomList(getToken(), jsonObject.toString())
    }

    fun changeTurn(
        fromStartDate: String,
        fromEndDate: String,
        fromScheduleId: String,
        fromSectionId: String,
        hospitalId: String,
        reason: String,
        toStartDate: String,
        toEndDate: String,
        toScheduleId: String,
        toSectionId: String
    ): Flowable<ResultData<RoomData>> {
        // Each of the ten arguments maps to the key of the same name. The return type reuses
        // RoomData, so the caller reads the outcome from that wrapper.
        val jsonObject = JSONObject()
        jsonObject.put("fromStartDate", fromStartDate)
        jsonObject.put("fromEndDate", fromEndDate)
        jsonObject.put("fromScheduleId", fromScheduleId)
        jsonObject.put("fromSectionId", fromSectionId)
        jsonObject.put("hospitalId", hospitalId)
        jsonObject.put("reason", reason)
        jsonObject.put("toEndDate", toEndDate)
        jsonObject.put("toScheduleId", toScheduleId)
        jsonObject.put("toSectionId", toSectionId)
        jsonObject.put("toStartDate", toStartDate)
        return request().changeTurn(getToken(), jsonObject.toString())
    }

    fun applyList(status: Int, pageNum: Int, pageSize: Int): Flowable<ReviewList> {
        // Unlike most list calls, pageSize has no default here, so every caller must choose it.
        return request().applyList(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            put("status", status)
        }.toString())
    }


    fun majors(pageNum: Int, pageSize: Int = 20): Flowable<MajorList> {
        // Sends one page of majors; pageSize defaults to 20.
        return request().majors(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }.toString())
    }

    fun rooms(pageNum: Int, pageSize: Int = 20): Flowable<RoomList> {
        // Same paging body as majors, sent to the rooms service.
        return request().rooms(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }.toString())
    }

    fun studentList(name: String?, majorId: String?, identityId: String?, pageNum: Int, startYear: Int?, status: Int?, sectionId: Int? = null, pageSize: Int = 50): Flowable<ResultData<Student>> {
        return request().studentList(getToken(), JSONObject().apply {
            // pageNum and pageSize go out as strings. The default pageSize here is 50, not 20.
            put("pageNum", pageNum.toString())
            put("pageSize", pageSize.toString())
            // A null name removes the key, and the let that follows writes the same value again.
            // So a null name is left out, and a non-null name appears once.
            put("name", name)
            name?.let { put("name", name) }
            majorId?.let { put("majorId", majorId) }
            startYear?.let { put("startYear", startYear) }
            status?.let { put("status", status) }
            sectionId?.let { put("sectionId", sectionId) }
            // The identity filter keeps the key "identityId" here. getStudentListByPage sends the
            // same argument as "sourceId".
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
            // identityId is sent as "sourceId". Everything else matches studentList, except that
            // the service method differs.
            identityId?.let { put("sourceId", identityId) }
        }.toString())
    }
    fun studentIdentityList(): Flowable<ResultData<StudentIdentity>> {
        return request().studentIdentityList(getToken(), "")
    }

    fun roleList(): Flowable<ResultData<Role>> {
        // Always asks for the first page of 50 roles, with both values as strings, so roles past
        // the fiftieth are not returned.
        return request().roleList(getToken(), JSONObject().apply {
            put("pageNum", "1")
            put("pageSize", "50")
        }.toString())
    }


    fun turnStudentList(name: String?, majorId: String?, inMonth: String?, pageNum: Int, startYear: Int?, sectionId: Int? = null, pageSize: Int = 20, roleId: Int? = null): Flowable<ResultData<Student>> {
        // Page fields go out as strings; every filter is optional and drops out when null. roleId
        // is a number and inMonth is a string, sent as given.
        return request().turnStudentList(getToken(), JSONObject().apply {
            put("pageNum", pageNum.toString())
            put("pageSize", pageSize.toString())
            put("name", name)
            name?.let { put("name", name) }
            majorId?.let { put("majorId", majorId) }
            startYear?.let { put("startYear", startYear) }
            sectionId?.let { put("sectionId", sectionId) }
            inMonth?.let { put("inMonth", inMonth) }
            roleId?.let { put("roleId", roleId) }
        }.toString())
    }

    fun studentDetail(staffId: String): Flowable<ResultData<Student>> {
        // The whole request is the single staffId; the result is read from a ResultData of
        // Student.
        return request().studentDetail(getToken(), JSONObject().apply {
            put("staffId", staffId)
        }.toString())
    }

    fun myScoreList(pageNum: Int): Flowable<ResultData<Score>> {
        // The page size is fixed at 20 and cannot be changed by the caller.
        return request().myScoreList(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", 20)
        }.toString())
    }

    fun leaveList(pageNum: Int, status: Int?, sectionId: String?, startYear: String?, pageSize: Int = 20): Flowable<LeaveList> {
        // status goes as a number, while sectionId and startYear go as strings. Any of the three
        // may be null, which leaves its key out.
        return request().leaveList(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            status?.let { put("status", status) }
            sectionId?.let { put("sectionId", sectionId) }
            startYear?.let { put("startYear", startYear) }
        }.toString())
    }


    fun leavetype(pageNum: Int, pageSize: Int = 20): Flowable<LeaveTypeList> {
        // Leave types are fetched page by page like any other list. Callers that need them all
        // must raise pageSize or request further pages.
        return request().leavetype(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }.toString())
    }

    fun headmans(pageNum: Int, name: String?, pageSize: Int = 20): Flowable<TeacherList> {
        // Optional name filter; a null name sends only the page fields.
        return request().headmans(getToken(), JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            name?.let { put("name", name) }
        }.toString())
    }

    fun createLeave(typeId: String, reason: String, destination: String, startDate: String, endDate: String, medicalTeamLeaderId: String, days: Double, marriedDate: String, files: ArrayList<AttachFile>): Flowable<ResultData<String>> {
        // All fields apart from marriedDate are always present. Empty strings still go out under
        // their keys, because only null removes a key.
        val json = JSONObject().apply {
            put("typeId", typeId)
            put("reason", reason)
            put("destination", destination)
            put("startDate", startDate)
            put("endDate", endDate)
            // Only a non-empty marriedDate is sent, and it gets a midnight time appended: a date
            // text D becomes "D 00:00:00". An empty one omits the key.
            if (marriedDate.isNotEmpty())
                put("marriedDate", marriedDate + " 00:00:00")
            // days is a Double, so half days such as 0.5 can be sent. A NaN or infinite value
            // would make put throw JSONException.
            put("days", days)
            put("medicalTeamLeaderId", medicalTeamLeaderId)
            // All attachments are sent as one comma-separated string of their paths. An empty list
            // gives "".
            put("attachPath", files.joinToString(",") {
                LeaveAttachPathMapper(it)
            })
        }
        return request().createLeave(getToken(), json.toString())
    }

    fun finishLeave(id: String, leaveId: String, hospitalId: String, studentId: String, startDate: String, endDate: String, vocationFlag: Boolean, days: Double): Flowable<ResultData<String>> {
        // vocationFlag goes as a JSON boolean and days as a JSON number. Both ids are sent: id and
        // leaveId are separate keys.
        return request().finishLeave(getToken(), JSONObject().apply {
            put("leaveId", leaveId)
            put("id", id)
            put("hospitalId", hospitalId)
            put("studentId", studentId)
            put("startDate", startDate)
            put("endDate", endDate)
            put("vocationFlag", vocationFlag)
            put("days", days)
        }.toString())
    }

    //医院离校返校详情
    fun addLeaveHospital(jo: JSONObject) = request().addLeaveHospital(getToken(), jo.toString())
    //离校返校医院申请提交审批
    fun startLeaveHospitalApply(data: StopStudy) = request().startLeaveHospitalApply(getToken(), data.toString())


    fun leaveCheckList(majorId: String?, sourceId: String?, typeId: String?, status: Int?, pageNum: Int, pageSize: Int = 20): Flowable<ResultData<Leave>> {
        // Every filter is put directly, so any null one removes its key instead of sending null.
        // Calling with all filters null sends only pageNum and pageSize.
        return request().leaveCheckList(getToken(), JSONObject().apply {
            put("majorId", majorId)
            put("sourceId", sourceId)
            put("typeId", typeId)
            put("status", status)
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }.toString())
    }

    fun getByLeaveId(id: String): Flowable<ResultData<JsonObject>> {
        // The leave id goes only into the path "leavereturn/getByLeaveId/<id>"; no body is built.
        return request().getByLeaveId(getToken(), String.format("leavereturn/getByLeaveId/%s", id))
    }


    fun progress(id: String, projectId: String): Flowable<ResultData<Progress>> {
        // The process id is sent as "processInstanceId" and projectId as "businessId". The path
        // "workflows/getFlowData" is fixed here, not chosen by the caller.
        val body = JSONObject().apply {
            put("processInstanceId", id)
            put("businessId", projectId)
        }
        return request().progress(getToken(), body.toString(), "workflows/getFlowData")
    }


    @SuppressLint("CheckResult")
    fun leaveCheck(opinion: String, processInstanceId: String, projectId: String, status: Int, taskId: String, url: String): Flowable<ResultData<JsonNull>> {
        // The approval body has five fields, and the endpoint comes from url. The same service
        // method, leaveCheck, is reused by evaluateCheck, workloadCheck and
        // attendanceRecordApproval, with only the body and url differing.
        val jo = JSONObject().apply {
            put("opinion", opinion)
            put("processInstanceId", processInstanceId)
            put("projectId", projectId)
            put("status", status)
            put("taskId", taskId)
        }
        return request().leaveCheck(getToken(), jo.toString(), url)
    }

    @Throws(JSONException::class)
    fun evaluateCheck(opinion: String, processInstanceId: String, projectId: String, status: Int, taskId: String, url: String): Flowable<ResultData<JsonNull>> {
        // Builds exactly the body leaveCheck builds and sends it through the same leaveCheck
        // service method. Only the @Throws annotation and the caller's url set it apart.
        val jo = JSONObject().apply {
            put("opinion", opinion)
            put("processInstanceId", processInstanceId)
            put("projectId", projectId)
            put("status", status)
            put("taskId", taskId)
        }
        return request().leaveCheck(getToken(), jo.toString(), url)
    }

    /**奖惩/工作量审批**/
    @SuppressLint("CheckResult")
    fun workloadCheck(score: Double, content: String, teacherToStudentFlag: Boolean, opinion: String, processInstanceId: String, projectId: String, status: Int, taskId: String, url: String): Flowable<ResultData<JsonNull>> {
        // Adds score, content and the direction flag to the five approval fields. Everything goes
        // through the shared leaveCheck service method, with the caller's url.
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
        // The attendanceStatus argument is sent under the shorter key "attendStatus", next to the
        // five approval fields and attendanceDate.
        val jo = JSONObject().apply {
            put("opinion", opinion)
            put("processInstanceId", processInstanceId)
            put("projectId", projectId)
            put("attendStatus", attendanceStatus)
            put("attendanceDate", attendanceDate)
            put("status", status)
            put("taskId", taskId)

        }
        return request().leaveCheck(getToken(), jo.toString(), url)
    }

    // These calls build the JSON request bodies and hand them with the token to the request() API.
    /**
     * The pageSize default comes from Const.PAGE_SIZE, while the other list calls here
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
        pageSize: Int = Const.PAGE_SIZE
    ): Flowable<ResultData<Work>> {
        // supplementFlag is always 0, so these lists never ask for supplementary records. Optional
        // filters are added only when they are non-null or non-empty.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("supplementFlag", 0)
        jsonObject.put("pageSize", pageSize)
        if (!name.isNullOrEmpty()) {
            jsonObject.put("name", name)
        }
        if (!sectionId.isNullOrEmpty()) {
            jsonObject.put("sectionId", sectionId)
        }
        if (status != null) {
            jsonObject.put("status", status)
        }
        // endDate is sent only alongside a non-empty startDate. If endDate is null in that case,
        // its put removes the key, so only startDate goes out.
        if (!startDate.isNullOrEmpty()) {
            jsonObject.put("startDate", startDate)
            jsonObject.put("endDate", endDate)
        }
        // Each of the four listed type labels picks its own resource prefix (workloadlist,
        // workloadteaching, inpatientcase, workloadreading); any other label uses
        // workloadmanagement. Students get getListAuthQueryByPage, everyone else
        // listProcessByPage. For example, a non-student with the third label calls
        // "inpatientcase/listProcessByPage".
        val url = when (type) {
            "日常工作量" -> if (HuachuangApp.isStudent) "workloadlist/getListAuthQueryByPage" else "workloadlist/listProcessByPage"
            "临床带教" -> if (HuachuangApp.isStudent) "workloadteaching/getListAuthQueryByPage" else "workloadteaching/listProcessByPage"
            "书写病历" -> if (HuachuangApp.isStudent) "inpatientcase/getListAuthQueryByPage" else "inpatientcase/listProcessByPage"
            "阅读文献" -> if (HuachuangApp.isStudent) "workloadreading/getListAuthQueryByPage" else "workloadreading/listProcessByPage"
            else -> if (HuachuangApp.isStudent) "workloadmanagement/getListAuthQueryByPage" else "workloadmanagement/listProcessByPage"
        }
        return request().workList(getToken(), jsonObject.toString(), url)
    }

    fun workingRoomList(
        pageNum: Int,
        pageSize: Int= 1000,
        staffId:String? = null
    ): Flowable<ResultData<Room>>{
        // The default pageSize of 1000 is meant to pull the whole list in one page. A null staffId
        // leaves its key out.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("staffId", staffId)
        return request().workingRoomList(getToken(), jsonObject.toString())
    }

    fun turnGuideList(
        pageNum: Int,
        pageSize: Int= 1000
    ): Flowable<ResultData<Room>>{
        // Like workingRoomList but with no staff filter, through its own service method.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        return request().turnGuideList(getToken(), jsonObject.toString())
    }

    fun workloadCommunication(
        pageNum: Int,
        pageSize: Int= 1000,
        workId:String? = null
    ): Flowable<ResultData<Communication>>{
        // workId is optional: null leaves it out. The default page size is 1000.
        val jsonObject = JSONObject()
        jsonObject.put("workId", workId)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        return request().workloadCommunication(getToken(), jsonObject.toString())
    }

    fun teacherList(
        pageNum: Int,
        sectionId: String,
        name: String?,
        pageSize: Int = 20
    ): Flowable<TeacherList> {
        // sectionId is required and always sent. name is added only when it is non-null and
        // non-empty, so "" does not filter.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("pageSize", pageSize)
        if (!name.isNullOrEmpty()) {
            jsonObject.put("name", name)
        }
        return request().teacherList(getToken(), jsonObject.toString())
    }

    fun concertTeacherList(
        pageNum: Int,
        sectionId: String,
        name: String?,
        pageSize: Int = 20
    ): Flowable<ResultData<Teacher>> {
        // Same body as teacherList, but the reply is a ResultData of Teacher instead of a
        // TeacherList.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("pageSize", pageSize)
        if (!name.isNullOrEmpty()) {
            jsonObject.put("name", name)
        }
        return request().concertTeacherList(getToken(), jsonObject.toString())
    }

    fun speakers(
        pageNum: Int,
        name: String?,
        pageSize: Int = 1000
    ): Flowable<TeacherList> {
        // A name filter is added only when it is non-empty; pages default to 1000 entries.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        if (!name.isNullOrEmpty()) {
            jsonObject.put("name", name)
        }
        return request().speakers(getToken(), jsonObject.toString())
    }

    fun shiftList(pageNum: Int, sectionId: String?, pageSize: Int = 1000): Flowable<ResultData<Shift>> {
        // A null sectionId removes the key, so the shift list is then not filtered by section.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("pageSize", pageSize)
        return request().shiftList(getToken(), jsonObject.toString())
    }

    fun getAttendanceConfig(shiftId: String): Flowable<ResultData<Shift>> {
        // Fetches the configuration of one shift; the reply reuses the Shift type inside
        // ResultData.
        val jsonObject = JSONObject()
        jsonObject.put("shiftId", shiftId)
        return request().getAttendanceConfig(getToken(), jsonObject.toString())
    }

    fun skillList(
        pageNum: Int,
        sectionId: String,
        standardSectionId: String,
        type: Int,
        name: String?,
        pageSize: Int = 5000
    ): Flowable<ResultData<Skill>> {
        // categoryCode is always "SKILL", and gbStandard carries type as given, so the server
        // receives both the flag and the id it selected.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        // type 0 sends the local sectionId; any other value sends standardSectionId under the same
        // "sectionId" key. For example, type 1 sends standardSectionId.
        if (type == 0) {//不是国标id
            jsonObject.put("sectionId", sectionId)
        } else {
            jsonObject.put("sectionId", standardSectionId)
        }
        jsonObject.put("gbStandard", type)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("categoryCode","SKILL")
        if (name != null) {
            jsonObject.put("name", name)
        }
        return request().skillList(getToken(), jsonObject.toString())
    }

    fun sickerHistorys(
        pageNum: Int,
        sectionId: String,
        name: String?,
        pageSize: Int = 20
    ): Flowable<SickerList> {
        // sectionId is required. name is added whenever it is non-null, so an empty name is still
        // sent as "".
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("pageSize", pageSize)
        if (name != null) {
            jsonObject.put("name", name)
        }
        return request().sickerHistorys(getToken(), jsonObject.toString())
    }

    fun illnessHistory(
        pageNum: Int,
        name: String?,
        pageSize: Int = 20
    ): Flowable<ResultData<IllnessData>> {
        // Only a non-null name is added; the list is not tied to any section.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        if (name != null) {
            jsonObject.put("name", name)
        }
        return request().illnessHistory(getToken(), jsonObject.toString())
    }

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
        // All scalar fields are required and are sent even when empty. workDate is passed through
        // unchanged.
        val jsonObject = JSONObject()
        jsonObject.put("studentToTeacherFlag", studentToTeacherFlag)
        jsonObject.put("score", score)
        jsonObject.put("content", content)
        jsonObject.put("transferId", transferId)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("teacherId", teacherId)
        jsonObject.put("shiftId", shiftId)
        jsonObject.put("workDate", workDate)
        // concertFlag is true for any externFlag other than 1. With the default 1 it is false;
        // with 2 it is true.
        jsonObject.put("concertFlag", (externFlag!=1))
        val operationList = JSONArray()
        val communicationList = JSONArray()
        // Each skill becomes one operation row. Its admId is the comma-joined sickerId values of
        // its chosen patients, e.g. ids A and B give "A,B". A null sickerId appears as the text
        // null.
        skillList.forEach {
            val obj = JSONObject()
            val ids = arrayListOf<String?>()
            it.chooseData.map { skill ->
                ids.add(skill.sickerId)
            }
            obj.put("admId",ids.joinToString(","))
            obj.put("skillId", it.skillId)
            // caseNum is always 1 per skill row, whatever number of patients was chosen for it.
            obj.put("caseNum", 1)
            obj.put("operationName", it.skillName)
            operationList.put(obj)

        }

        // Each communication record becomes a row with status fixed at 0. typeId, admId and admNo
        // are copied from the record.
        communication.forEach {
            val obj = JSONObject()
            obj.put("typeId",it.typeId)
            obj.put("admId",it.admId)
            obj.put("admNo",it.admNo)
            obj.put("status",0)
            communicationList.put(obj)
        }

        // Both arrays are always sent. An empty input list gives an empty JSON array, [], rather
        // than a missing key.
        jsonObject.put("operationList", operationList)
        jsonObject.put("communicationList", communicationList)
        return request().commitWork(getToken(), jsonObject.toString())
    }

    fun addMyFavoriteMenus(menuList:ArrayList<Menus>): Flowable<JsonObject> {
        val jsonObject = JSONObject()
        val functionList = JSONArray()
        // sequence is the item's zero-based position, so list order sets the saved order. Three
        // menus give sequences 0, 1 and 2.
        menuList.forEachIndexed{index, menus->
            val bj = JSONObject()
            bj.put("functionId",menus.id)
            bj.put("sequence",index)
            functionList.put(bj)
        }
        jsonObject.put("list", functionList)
        return request().addMyFavoriteMenus(getToken(), jsonObject.toString())
    }

    fun addSkillByStudent(name: String ,sectionId: String): Flowable<ResultData<JsonNull>> {
        // Sends only a name and a section.
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("sectionId",sectionId)
        return request().addSkillByStudent(getToken(), jsonObject.toString())
    }

    fun commitRead(transferId: String,sectionId: String
                   ,author:String
                   ,pressName:String
                   ,gains:String
                   ,teacherId:String
                   ,bookName:String): Flowable<ResultData<String>> {
        // All six strings are required and sent under keys of the same name, with transferId and
        // sectionId linking the reading to a rotation.
        val jsonObject = JSONObject()
        jsonObject.put("transferId", transferId)
        jsonObject.put("sectionId",sectionId)
        jsonObject.put("teacherId", teacherId)
        jsonObject.put("author", author)
        jsonObject.put("pressName", pressName)
        jsonObject.put("bookName", bookName)
        jsonObject.put("gains", gains)
        return request().commitRead(getToken(), jsonObject.toString())
    }

    fun addSicker(name: String ,genderId: String,sectionId: String
                  ,admNo: String,illness: String,applyDate: String): Flowable<ResultData<String>> {
        // The applyDate argument is sent under "admDate". The other fields keep their own names.
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("genderId", genderId)
        jsonObject.put("sectionId",sectionId)
        jsonObject.put("admNo", admNo)
        jsonObject.put("illness", illness)
        jsonObject.put("admDate", applyDate)
        return request().addSicker(getToken(), jsonObject.toString())
    }

    fun addDisease(name: String ,code: String
                  ,icdName: String,icdCode: String): Flowable<ResultData<String>> {
        // Sends a local name and code together with an ICD name and code, all as given.
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("code", code)
        jsonObject.put("icdName",icdName)
        jsonObject.put("icdCode", icdCode)
        return request().addDisease(getToken(), jsonObject.toString())
    }

    fun addConcertTeacher(name: String ,mobile: String
                   ,concertId: String): Flowable<ResultData<String>> {
        // Sends name, mobile and concertId; all three are required.
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("mobile", mobile)
        jsonObject.put("concertId",concertId)
        return request().addConcertTeacher(getToken(), jsonObject.toString())
    }

    // These calls build JSON request bodies or URL paths and forward them, with the current token, to
    // request(). They return the server's Flowable without subscribing to it.
    /**
     * 按字典类型编码获取类型列表
     */
    fun getTypes(pageNum: Int, pageSize: Int, code: String): Flowable<ResultData<ArrayList<CommonType>>> {
        // code goes only into the path "dictionary/getByTypeCode/<code>", while the page fields go
        // in the body. getDictionaryData uses the same path with no paging body.
        val jObj = JSONObject()
        jObj.put("pageNum", pageNum)
        jObj.put("pageSize", pageSize)
        return request().getTypes(getToken(), jObj.toString(), String.format("dictionary/getByTypeCode/%s", code))
    }

    fun getCommonSelectData(
        pageNum: Int,
        pageSize: Int,
        name: String?,
        url: String
    ): Flowable<ResultData<CommonType>> {
        // The endpoint comes entirely from url, so one method serves any selectable list. A null
        // name removes the key.
        val jObj = JSONObject()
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
        // studentCount is a JSON number. The other seven values are strings and are sent as given.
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
        // Sends six fields describing a management workload entry, all required.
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
        // All text fields are required. Blank ones are still sent, since only null removes a key.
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
        // Each attachment becomes its path, and entries are joined with commas. A path that
        // contains "," changes how the string splits. An empty list sends an empty string.
        jObj.put("attachPath", files.joinToString(",") { SickNoteAttachPathMapper(it) })
        return request().commitSickNote(getToken(), jObj.toString())
    }

    /**
     * 学生签到列表
     * @param isOut true 请求 getStudentTransferSections，false 请求 listMyCheckIn
     */
    fun myCheckIn(pageNum: Int, isOut: Boolean): Flowable<ResultData<OutInRoom>> {
        // The page size is fixed at 1000. Only the endpoint changes with isOut; the body stays the
        // same.
        val jObj = JSONObject()
        jObj.put("pageNum", pageNum)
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
        // code is always "TransferEducation". A null name removes the key.
        val jObj = JSONObject()
        jObj.put("pageNum", pageNum)
        jObj.put("name", name)
        jObj.put("pageSize", pageSize)
        jObj.put("code", "TransferEducation")
        if (sectionId != null) {
            jObj.put("sectionId", sectionId)
        }
        if (status != null) {
            // stuActStatus is sent as a string, e.g. status 1 becomes "1". myActivity sends the
            // same key as a number.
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
        // sectionId is required; page fields default to 20 per page.
        val jObj = JSONObject()
        jObj.put("sectionId", sectionId)
        jObj.put("pageNum", pageNum)
        jObj.put("pageSize", pageSize)
        return request().sectionResList(getToken(), jObj.toString())
    }

    fun sectionGroupList(pageNum: Int, pageSize: Int = 20): Flowable<ResultData<SectionGroup>> {
        // Pages through section groups with no other filter.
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
        // A null name removes the key, so the full list is paged.
        jObj.put("name", name)
        jObj.put("pageNum", pageNum)
        jObj.put("pageSize", pageSize)
        return request().studentTeacherList(getToken(), jObj.toString())
    }

    fun resDetail(id: String): Flowable<ResultData<SectionRes>> {
        // The resource id goes only into the path "transfereducationfile/getById/<id>".
        val str = String.format("transfereducationfile/getById/%s", id)
        return request().resDetail(getToken(), str)
    }

    fun checkInEduDetail(id: String): Flowable<ResultData<CheckInEduDetail>> {
        val jObj = JSONObject()
        // The argument id is sent as "activityId".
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
        // id and sectionId may be null, which leaves them out. activityId, type and typeCode are
        // always sent.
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
        // All four values are nullable; any null one is left out of the body.
        val jObj = JSONObject()
        jObj.put("scheduleListId", scheduleListId)
        jObj.put("id", id)
        jObj.put("termId", termId)
        jObj.put("teacherId", teacherId)
        return request().courseCheckIn(getToken(), jObj.toString())
    }

    fun getAndCheck(id: String): Flowable<ResultData<Course>> {
        // Sends just the course id.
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
        // Both teacherId and newTeacherId are sent, and either may be null and then left out.
        // studentId and transferId are required.
        val jObj = JSONObject()
        jObj.put("id", id)
        jObj.put("studentId", studentId)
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
        // Any null name, majorId or inMonth removes its key. isOut chooses between the checkout
        // list and the check-in list by section.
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
        // Both ids are required. The reply wraps an Int rather than a boolean, so the caller
        // compares numbers.
        val jObj = JSONObject()
        jObj.put("sectionId", sectionId)
        jObj.put("studentId", studentId)
        return request().studentIsCheckout(getToken(), jObj.toString())
    }

    fun getSectionStudentNum(): Flowable<ResultData<SectionStudentNum>> {
        // Sends an empty object, so the counts depend only on the token.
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
        // checkinId links the checkout to its check-in. teacherId, sectionId and remark are always
        // sent.
        val jObj = JSONObject()
        jObj.put("checkinId", checkinId)
        jObj.put("teacherId", teacherId)
        jObj.put("sectionId", sectionId)
        jObj.put("remark", remark)
        // id is sent only when it is non-null.
        if (id != null) {
            jObj.put("id", id)
        }
        return request().outRoom(getToken(), jObj.toString())
    }

    fun getProcessId(id: String): Flowable<ResultData<JsonObject>> {
        // The checkout id goes into the path "transfercheckout/getById/<id>"; the caller reads the
        // process id from the returned JsonObject.
        return request().getProcessId(getToken(), String.format("transfercheckout/getById/%s", id))
    }

    fun newsBanner(): Flowable<ResultData<News>> {
        // Always the first page of 100 items, so banners past the hundredth are not fetched.
        val jObj = JSONObject()
        jObj.put("pageNum", 1)
        jObj.put("pageSize", 100)
        return request().newsBanner(getToken(), jObj.toString())
    }

    fun newsList(
        pageNum: Int,
        typeId: String
    ): Flowable<ResultData<News>> {
        // typeId is required; the page size is fixed at 20.
        val jObj = JSONObject()
        jObj.put("pageNum", pageNum)
        jObj.put("typeId", typeId)
        jObj.put("pageSize", 20)
        return request().newsList(getToken(), jObj.toString())
    }

    fun newsType(): Flowable<ResultData<NewsType>> {
        // Always the first page of 100 news types.
        val jObj = JSONObject()
        jObj.put("pageNum", 1)
        jObj.put("pageSize", 100)
        return request().newsType(getToken(), jObj.toString())
    }

    fun readNews(id: String): Flowable<ResultData<JsonNull>> {
        // The id goes into the path "infos/addClickCount/<id>", so each call counts one more
        // click.
        return request().readNews(getToken(), String.format("infos/addClickCount/%s", id))
    }

    fun newsFile(id: String): Flowable<ResultData<AttachFile>> {
        // The news id is sent as "infoId", with a fixed first page of 100 files.
        val jObj = JSONObject()
        jObj.put("infoId", id)
        jObj.put("pageNum", 1)
        jObj.put("pageSize", 100)
        return request().newsFile(getToken(), jObj.toString())
    }

    /**
     * 评价类型
     */
    fun evaluateTypes(): Flowable<ResultData<ArrayList<Menus>>> {
        // Sends only the token; the reply is a list of Menus.
        return request().evaluateTypes(getToken())
    }

    /**
     * 待评价记录
     */
    fun evaluateList(
        evalTypeCode: String,
        pageNum: Int,
        state: Int? = null,
        pageSize: Int = 20
    ): Flowable<ResultData<Evaluate>> {
        // evalTypeCode selects which kind of evaluation to list.
        val params = JSONObject()
        params.put("evalTypeCode", evalTypeCode)
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        // state is sent as "status" only when it is non-null.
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
        // Only state 2 adds a filter, sending evaluateFlag as the string "1". Any other state,
        // including null, sends no flag and no status.
        val params = JSONObject()
        params.put("evalTypeCode", evalTypeCode)
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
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
        // typeCode is sent twice: as given, and as evalTypeCode with every "Approval" removed. For
        // example, "XApproval" gives evalTypeCode "X".
        val params = JSONObject()
        params.put("name", name)
        params.put("typeCode", typeCode)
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
        // inMonth is sent under "startDate", and a null value removes it. The endpoint comes from
        // url.
        val params = JSONObject()
        params.put("formativeEvalCode", formativeEvalCode)
        params.put("name", name)
        params.put("startDate", inMonth)
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        // The boolean becomes a number: true sends 1 and false sends 0.
        params.put("evaluateFlag", if (evaluateFlag) 1 else 0)
        val request = request()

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
        // Either id may be null, which leaves it out. The endpoint comes from url.
        val params = JSONObject()
        params.put("formativeEvalCode", formativeEvalCode)
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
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
        // The same saveFormativeEvaluate service method is used by commitMiniOrDOPS, but with a
        // different body, so the two are not interchangeable.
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
        // state is always sent as "status".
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
        // The code goes into the path "studentevaluate/getEvalTeachVolumeByCode/<code>"; the raw
        // JsonObject is returned.
        val request = request()
        return request.evaluatePaper(getToken(), String.format("studentevaluate/getEvalTeachVolumeByCode/%s", code))
    }

    /**
     * 学员评价
     */
    fun askPaper(id: String): Flowable<ResultData<Question>> {
        // Uses the same evaluateQuestions service method as evaluateQuestions, but with a
        // "surveyanswer" path instead of "studentevaluate".
        val request = request()
        return request.evaluateQuestions(getToken(), String.format("surveyanswer/getQuestionAndOptionByVolumeId/%s", id))
    }

    /**
     * 所有问题
     */
    fun evaluateQuestions(id: String): Flowable<ResultData<Question>> {
        val request = request()
        // The volume id is placed in a "studentevaluate" path. askPaper uses the same service
        // method with a "surveyanswer" path.
        return request.evaluateQuestions(getToken(), String.format("studentevaluate/getQuestionAndOptionByVolumeId/%s", id))
    }

    /**
     * 获取督导评价问题
     */
    fun getFormativeQuestionsByCode(code: String): Flowable<ResultData<FormativeEvalTechVolume>> {
        val request = request()
        // The code goes into the path "formativeevaluate/viewModule/<code>".
        return request.getFormativeQuestionsByCode(getToken(), String.format("formativeevaluate/viewModule/%s", code))
    }


    /**
     * 获取督导评价答题详情
     */
    fun getFormativeAnswerDetail(evalId: String?, fromStaffId: String?): Flowable<ResultData<FormativeEvalQuestion>> {
        val params = JSONObject()
        // Either id may be null, which drops it from the body.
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
        // Builds one detail row per answered item, adds up a score, and posts to one of two
        // endpoints.
        val params = JSONObject()
        //如果有sectionId则赋值
        if (sectionId != null) params.put("sectionId", sectionId)
        // evalId is sent as "id" only when present. The first argument, id, is sent under a
        // different key, chosen by isActivity.
        if (evalId != null) params.put("id", evalId)
        params.put("toStaffId", toStaffId)
        params.put("volumeId", volumeId)
        params.put("evalTypeCode", evalTypeCode)
        // For a teaching activity the id goes as "activityId", otherwise as "studentEvalId". The
        // endpoint at the end switches the same way.
        if (isActivity) {
            params.put("activityId", id)
        } else {
            params.put("studentEvalId", id)
        }
        params.put("volumeName", volumeName)
        params.put("is360Flag", is360Flag)
        // total is built from the answers and sent as "score", while the totalScore argument is
        // sent unchanged as "totalScore". The two values are separate.
        var total = 0.0
        val array = JSONArray()
        answer.forEach { question ->
            when (question.styleCode) {
                "vecheckbox", "veradio", "vescore" -> question.options.forEach { option ->
                    if (question.styleCode == "vecheckbox" || question.styleCode == "veradio") {
                        // A checkbox or radio option counts only if it is checked; its optionValue
                        // is added to total and gets its own row. For example, options valued 2
                        // and 3, with only the second checked, add 3 and one row.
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
                        // For "vescore", every option counts whether or not it is checked, worth
                        // score × optionValue / 5. For example, score 5 and optionValue 4 add 4,
                        // and the row's indexValue is also 4.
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
                    // Any other style sends a single row with the free answer text and adds
                    // nothing to total.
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
        params.put("totalScore", totalScore)
        params.put("score", total)
        val request = request()
        // isActivity picks "teachactivity/saveQuestionResult" or
        // "studentevaluate/saveQuestionResult", matching the key chosen for id above.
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
        // evalFlag is 2 when the current user is a student and 1 otherwise, read from HuachuangApp
        // when the call is made.
        if (HuachuangApp.isStudent) {
            params.put("evalFlag", 2)
        } else {
            params.put("evalFlag", 1)
        }
        params.put("sectionId", sectionId)
        params.put("transferId", transferId)
        params.put("volumeId", volumeId)
        // A null code leaves the key out. Any code containing "DOPS" becomes "FormativeEval_DOPS",
        // and every other code becomes "FormativeEval_MiniCEX".
        if (formativeEvalCode != null) {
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
                            // The staffId in each row comes from HuachuangApp.staffId, not from an
                            // argument, so it reflects whoever is signed in when the call is made.
                            item.put("staffId", HuachuangApp.staffId)
                            item.put("volumeId", volumeId)
                            item.put("indexResult", option.id)
                            item.put("indexValue", option.optionValue)
                            array.put(item)
                        }
                    } else {
                        // For "vescore", every option adds a row using its raw score as both
                        // result and value. Unlike commitEvaluate, this is not scaled by
                        // optionValue / 5, and no total is kept.
                        val item = JSONObject()
                        item.put("indexId", question.id)
                        item.put("indexName", question.name)
                        item.put("staffId", HuachuangApp.staffId)
                        item.put("volumeId", volumeId)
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
        // Shares the saveFormativeEvaluate service method with saveFormativeEvaluate, but sends
        // the full answer body.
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
        // Sends a bare JSON array of answer rows, with no wrapping object. Every row carries id as
        // "answerId".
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
                        // A "vescore" option always gets a row, with questionValue = score ×
                        // optionValue / 5; for example, score 5 and optionValue 3 give 3. The
                        // result is option.id, as for checked options.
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
        // The array's text is the whole body, so an empty answer list sends "[]".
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
        // state is sent as "status"; pages default to 20.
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
        // taskId and status may be null, which drops them, so a call with neither lists across all
        // tasks.
        val params = JSONObject()
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        params.put("taskId", taskId)
        params.put("status", status)
        val request = request()
        return request.checkTasks(getToken(), params.toString())
    }

    // Builds JSON request bodies for tasks, students, staff, lessons, tutors and courses,
    // then sends them through the API service together with the current token.
    //导师任务列表
    fun tutorTasks(pageNum: Int, state: Int, pageSize: Int = 20): Flowable<ResultData<Task>> {
        // Same body shape as tasks, sent to the tutor task service.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        obj.put("status", state)
        return request().tutorTasks(getToken(), obj.toString())
    }

    //导师任务类别列表
    fun taskTypes(
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<ArrayList<TaskType>>> {
        // Pages through task types; the reply wraps an ArrayList.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        return request().taskTypes(getToken(), obj.toString())
    }

    /**
     * 获取数据字典
     * @param typeCode 字典标识
     */
    fun getDictionaryData(typeCode: String): Flowable<ResultData<ArrayList<JsonObject>>> {
        // The type code goes only into the path. This is the same path getTypes builds, but here
        // no paging body is sent.
        return request().getDictionaryData(getToken(), String.format("dictionary/getByTypeCode/%s", typeCode))
    }

    /**
     * 根据字典类型获取数据字典
     * @param code 字典标识
     */
    fun getDictionaryDataByCode(code:String): Flowable<ResultData<JsonObject>> {
        // The code goes into the path "dictionary/getDictionaryDataByCode/<code>".
        return request().getDictionaryDataByCode(getToken(), String.format("dictionary/getDictionaryDataByCode/%s",code))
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
        // The status filter is fixed, so callers cannot list other states here. A null majorId or
        // sectionId is dropped, and name is added only when it is non-empty.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        //notCkout 未出区
        obj.put("status", "notCkout")
        obj.put("majorId", majorId)
        obj.put("sectionId", sectionId)
        if (!name.isNullOrEmpty()) {
            obj.put("name", name)
        }
        return request().students(getToken(), obj.toString(), url)
    }


    fun staffList(
        pageNum: Int,
        name: String?,
        majorId: String?,
        sectionId: String?,
        url: String,
        pageSize: Int = 20
    ): Flowable<ResultData<Staff>> {
        // Builds the same body as students, but the reply is a list of Staff and it goes through
        // its own service method.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        //notCkout 未出区
        obj.put("status", "notCkout")
        obj.put("majorId", majorId)
        obj.put("sectionId", sectionId)
        if (!name.isNullOrEmpty()) {
            obj.put("name", name)
        }
        return request().staffList(getToken(), obj.toString(), url)
    }

    fun commitTask(
        id: String,
        doneResult: String,
        files: ArrayList<AttachFile>?
    ): Flowable<ResultData<JsonObject>> {
        val obj = JSONObject()
        obj.put("id", id)
        obj.put("doneResult", doneResult)
        // attachList is added only when files is non-null and non-empty. Each file sends its name
        // and path.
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
        return request().commitTask(getToken(), obj.toString())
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
        // resultList is added only when students are given, with one studentId row per student. An
        // empty list leaves the key out rather than sending [].
        if (students.isNotEmpty()) {
            val array = JSONArray()
            students.forEach {
                val attachObj = JSONObject()
                attachObj.put("studentId", it.studentId)
                array.put(attachObj)
            }
            obj.put("resultList", array)
        }


        return request().createTask(getToken(), obj.toString())
    }

    fun taskAttachFile(id: String): Flowable<ResultData<AttachFile>> {
        val obj = JSONObject()
        // The id is sent as "resultId".
        obj.put("resultId", id)
        return request().taskAttachFile(getToken(), obj.toString())
    }

    fun myLessons(
        pageNum: Int,
        type: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<Course>> {

        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        // type 2 reads the teaching schedule list; any other type reads the student course list,
        // using the same body.
        return if (type == 2) {
            request().myLessons(getToken(), obj.toString(), "teachschedulelist/getListAuthQueryByPage")
        } else {
            request().myLessons(getToken(), obj.toString(), "studentcourse/getListAuthQueryByPage")
        }

    }

    fun allLessons(
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<Course>> {
        // Plain paging with no filter.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        return request().allLessons(getToken(), obj.toString())
    }

    //课程调整列表
    fun teacherLessons(
        pageNum: Int,
        status: Int,
        name: String?,
        pageSize: Int = 20
    ): Flowable<ResultData<Course>> {
        // status is always sent; name only when it is non-null. This goes to the
        // teacherChangeLessons service method.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("status", status)
        obj.put("pageSize", pageSize)
        if (name != null) {
            obj.put("name", name)
        }
        return request().teacherChangeLessons(getToken(), obj.toString())
    }

    fun chooseCourse(
        listId: String,
        termId: String,
        natureId: String
    ): Flowable<ResultData<JsonObject>> {
        val obj = JSONObject()

        // All three ids are required.
        obj.put("listId", listId)
        obj.put("termId", termId)
        obj.put("natureId", natureId)
        return request().chooseCourse(getToken(),obj.toString())
    }


    fun lessonRecords(
        id: String,
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<LessonRecord>> {
        val obj = JSONObject()

        // The id argument is sent as "courseId".
        obj.put("courseId", id)
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        return request().lessonRecords(getToken(), obj.toString())
    }

    /*
    * 课程调整记录列表
    * */
    fun lessonsChange(
        status: Int?,
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<CourseChange>> {

        val obj = JSONObject()
        obj.put("status", status)
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        // A role of exactly "teacher" reads the teacher's own adjustments; any other role reads
        // the approval list. A null status drops its key.
        return if (HuachuangApp.role == "teacher") {
            request().lessonsChange(getToken(), obj.toString(), "teachscheduleadjust/getListAuthQueryByPage")
        } else {
            request().lessonsChange(getToken(), obj.toString(), "teachscheduleadjust/listProcessByPage")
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
        obj.put("status", status)
        obj.put("typeId", typeId)
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        obj.put("name", name)
        obj.put("years", years)
        obj.put("sourceId", sourceId)
        // typeCode is always "halfway". Every filter may be null and is then dropped, and the path
        // depends on isStudent.
        obj.put("typeCode", "halfway")
        return request().leaveHospital(
            getToken(),
            obj.toString(),
            if (HuachuangApp.isStudent) "leavehospital/getListAuthQueryByPage" else "leavehospital/listProcessByPage"
        )
    }

    fun newLessonTeacher(
        pageNum: Int,
        name: String?,
        pageSize: Int = 20
    ): Flowable<TeacherList> {
        // Only a non-null name is added.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        if (name != null) {
            obj.put("name", name)
        }
        return request().newLessonTeacher(getToken(), obj.toString())
    }

    fun tutorList(
        pageNum: Int,
        name: String?,
        pageSize: Int = 20
    ): Flowable<ResultData<Teacher>> {
        // A null name is dropped. Compare myTutorList, which returns a TeacherList instead of a
        // ResultData.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        obj.put("name", name)
        return request().tutorList(getToken(),obj.toString())
    }

    fun myTutorList(
        pageNum: Int,
        name: String?,
        pageSize: Int = 20
    ): Flowable<TeacherList> {
        // Same body as tutorList, sent to myTutorList.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        obj.put("name", name)
        return request().myTutorList(getToken(), obj.toString())
    }



    fun choiceTutor(teacherId: String,placeId:String): Flowable<JsonObject> {
        // Both ids are required.
        val obj = JSONObject()
        obj.put("teacherId", teacherId)
        obj.put("placeId", placeId)
        return request().choiceTutor(getToken(), obj.toString())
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
        // All eight strings are required; the new date and times are passed through in the
        // caller's format.
        val obj = JSONObject()
        obj.put("listId", listId)
        obj.put("newFromTime", newFromTime)
        obj.put("newTeachDate", newTeachDate)
        obj.put("newToTime", newToTime)
        obj.put("reason", reason)
        obj.put("toAddress", toAddress)
        obj.put("majorId",majorId)
        obj.put("toTeacherId", toTeacherId)
        return request().changeLesson(getToken(), obj.toString())
    }

    //网络课程
    fun hotCourse(pageNum: Int, pageSize: Int = 20): Flowable<ResultData<NetCourse>> {
        // Plain paging for the hot course list.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        return request().hotCourse(getToken(), obj.toString())

    }

    //老师讲授的网络课程
    fun teacherCourse(
        pageNum: Int,
        id: String,
        pageSize: Int = 20
    ): Flowable<ResultData<NetCourse>> {
        // The id argument is sent as "staffId", the teacher whose courses are listed.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("staffId", id)
        obj.put("pageSize", pageSize)
        return request().teacherCourse(getToken(), obj.toString())

    }

    //推荐老师
    fun hotTeachers(pageNum: Int, pageSize: Int = 20): Flowable<ResultData<Teacher>> {
        // Plain paging for recommended teachers.
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        return request().hotTeachers(getToken(), obj.toString())

    }

    fun teacherDetail(id: String): Flowable<ResultData<Teacher>> {
        // The staff id goes only into the path "courseteacher/getTeacherByStaffId/<id>".
        return request().teacherDetail(getToken(), String.format("courseteacher/getTeacherByStaffId/%s", id))
    }

    fun courseChapterList(pageNum: Int, id: String,pageSize:Int): Flowable<ResultData<Chapter>> {
        // pageSize has no default here, so the caller must choose it.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("courseId", id)
        jsonObject.put("pageSize", pageSize)
        return request().courseChapterList(getToken(), jsonObject.toString())
    }

    fun courseVideo(id: String): Flowable<ResultData<JsonObject>> {
        // The courseware id goes into the path through Kotlin's format.
        return request().courseVideo(
            getToken(),
            "courseware/getById/%s".format(id)
        )
    }

    fun courseIsJoin(courseId: String): Flowable<JsonObject> {
        // Returns the raw JsonObject; the caller reads the enrolment state from its fields.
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
        // courseId is required; comments are paged, 20 per page by default.
        val jsonObject = JSONObject()
        jsonObject.put("courseId", courseId)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        return request().getComment(getToken(), jsonObject.toString())
    }

    fun joinCourse(courseId: String): Flowable<ResultData<JsonObject>> {
        // Only the course id is sent.
        val jsonObject = JSONObject()
        jsonObject.put("courseId", courseId)
        return request().joinCourse(getToken(), jsonObject.toString())
    }

    /**
     * id is sent only when it is non-null.
     */
    fun collect(courseId: String,id:String?): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        jsonObject.put("courseId", courseId)
        id?.let {
            jsonObject.put("id", id)
        }
        return request().collect(getToken(), jsonObject.toString())
    }

    /**
     * Sends the course id and the comment text.
     */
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
        // startDate, doneDate and pages are added only when they are non-null. minutes and
        // completed are always sent, as a number and a boolean.
        val jsonObject = JSONObject()
        jsonObject.put("courseId", courseId)
        jsonObject.put("chapterId", chapterId)
        startDate?.let {
            jsonObject.put("startDate", startDate)
        }
        doneDate?.let {
            jsonObject.put("doneDate", doneDate)
        }
        pages?.let {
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
        // startDate is sent as "selectDate". Any null filter is dropped.
        jsonObject.put("typeId", typeId)
        jsonObject.put("selectDate", startDate)
        jsonObject.put("sectionId", sectionId)
        jsonObject.put("name", name)
        jsonObject.put("status", status)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        // Non-students read the list they are allowed to query; students read the activities they
        // can join. The body is the same either way.
        return request().teachactivitys(
            getToken(),
            jsonObject.toString(),
            if (!HuachuangApp.isStudent) "teachactivity/getListAuthQueryByPage" else "teachactivity/studentCanJoinTeachActivity"
        )
    }

    fun transferEducation(
        name: String?,
        status: Int?,
        pageNum: Int,
        pageSize: Int = 20
    ): Flowable<ResultData<TeachActivity>> {
        // code is fixed to "TransferEducation". It uses the same service method and the same
        // isStudent path choice as teachactivitys.
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("status", status)
        jsonObject.put("code", "TransferEducation")
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        return request().teachactivitys(
            getToken(),
            jsonObject.toString(),
            if (!HuachuangApp.isStudent) "teachactivity/getListAuthQueryByPage" else "teachactivity/studentCanJoinTeachActivity"
        )
    }

    fun activityForms(): Flowable<ResultData<ArrayList<CommonType>>> {
        // Sends only the token; the reply wraps a list of CommonType.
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
        // remark may be null and is then dropped. The time strings are sent as given, while
        // startDate gets a midnight time.
        val jsonObject = JSONObject()
        jsonObject.put("subject", subject)
        jsonObject.put("teacherId", teacherId)
        jsonObject.put("location", location)
        jsonObject.put("typeId", typeId)
        jsonObject.put("content", content)
        jsonObject.put("remark", remark)
        // startDate is sent as "D 00:00:00" for a date text D, so callers pass the date alone.
        jsonObject.put("startDate", "$startDate 00:00:00")
        jsonObject.put("startTime", startTime)
        jsonObject.put("endTime", endTime)
        // Each file row uses "attachPath" for its path. createTalkNote and commitTask use "path"
        // instead.
        if (files.isNotEmpty()) {
            val jsonArray = JSONArray()
            files.forEach {
                val json = JSONObject()
                json.put("name", it.name)
                json.put("attachPath", it.path)
                jsonArray.put(json)
            }
            jsonObject.put("attachList", jsonArray)
        }
        // memberList is added only for a non-empty staff list, with one row of staffId and
        // memberType per entry.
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
        // teacherIds is added only for a non-empty teacher list, built from each Staff's id.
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
        // remark may be null and is then dropped. All other fields are required.
        val jsonObject = JSONObject()
        jsonObject.put("studentId", studentId)
        jsonObject.put("wayId", wayId)
        jsonObject.put("typeId", typeId)
        jsonObject.put("content", content)
        jsonObject.put("remark", remark)
        // talkTime gets a midnight time, like createActivity's startDate.
        jsonObject.put("talkTime", "$talkTime 00:00:00")
        jsonObject.put("notice", notice)
        jsonObject.put("location", location)
        if (files.isNotEmpty()) {
            val jsonArray = JSONArray()
            files.forEach {
                val json = JSONObject()
                json.put("name", it.name)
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
        // Sends the same fields as createActivity, plus id, but with no attachments, members or
        // teachers.
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("subject", subject)
        jsonObject.put("teacherId", teacherId)
        jsonObject.put("location", location)
        jsonObject.put("typeId", typeId)
        jsonObject.put("content", content)
        jsonObject.put("remark", remark)
        jsonObject.put("startDate", "$startDate 00:00:00")
        jsonObject.put("startTime", startTime)
        jsonObject.put("endTime", endTime)
        return request().updateActivity(getToken(), jsonObject.toString())
    }

    fun classFile(id: String): Flowable<ResultData<ClassFile>> {
        // classFile, classRes and classAllRes share the classFiles service method; only the path
        // differs: class attachments, activity photos or all attachments.
        return request().classFiles(getToken(), "activityattach/getClassAttachByActivityId/%s".format(id))
    }

    fun classRes(id: String): Flowable<ResultData<ClassFile>> {
        return request().classFiles(getToken(), "activityattach/getActivityPhotoByActivityId/%s".format(id))
    }

    fun classAllRes(id: String): Flowable<ResultData<ClassFile>> {
        return request().classFiles(getToken(), "activityattach/getAttachByActivityId/%s".format(id))
    }

    fun deleteAttachFile(id: String, path: String): Flowable<ResultData<JsonNull>> {
        // Both the attachment id and its path are sent.
        val json = JSONObject()
        json.put("id", id)
        json.put("path", path)
        return request().deleteAttachFile(getToken(), json.toString())
    }

    // Shares the deleteByActivityTeacherId service call; only the request path differs.
    fun deleteByMemberId(id: String): Flowable<ResultData<JsonNull>> {
        val json = JSONObject()
        return request().deleteByActivityTeacherId(
            getToken(),
            "activitymember/deleteById/%s".format(id)
        )
    }

    fun deleteByActivityTeacherId(id: String): Flowable<ResultData<JsonNull>> {
        // The id goes into the path "activityteachers/deleteById/<id>".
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
        // Each member becomes a row with its activityId, staffId and memberType.
        memberList.forEach {
            val obj=JSONObject()
            obj.put("activityId", it.activityId)
            obj.put("staffId", it.staffId)
            obj.put("memberType", it.memberType)
            array.put(obj)
        }
        json.put("attachList",array)
        // The body is the bare array text, not the wrapping object.
        return request().run {
            createJoinMemberList(getToken(), array.toString())
        }
    }

    fun createJoinTeacherList(
        memberList: List<CheckIn>
    ): Flowable<ResultData<JsonNull>> {
        val array=JSONArray()
        val json=JSONObject()
        // Each entry becomes a row with activityId and teacherId; the body sent is the bare array
        // text.
        memberList.forEach {
            val obj=JSONObject()
            obj.put("activityId", it.activityId)
            obj.put("teacherId", it.teacherId)
            array.put(obj)
        }
        json.put("teacherList",memberList)
        return request().run {
            createJoinTeacherList(getToken(), array.toString())
        }
    }

    fun createActivityFile(
        name: String,
        activityId: String,
        attachPath: String,
        typeCode: String
    ): Flowable<ResultData<JsonObject>> {
        // typeCode tells what kind of file the attachment is, and attachPath is the path of an
        // earlier upload.
        val json = JSONObject()
        json.put("activityId", activityId)
        json.put("name", name)
        json.put("attachPath", attachPath)
        json.put("typeCode", typeCode)
        return request().createActivityFile(getToken(), json.toString())
    }

    fun updateActivityState(status: Int, id: String): Flowable<ResultData<JsonNull>> {
        // status goes as a number, next to the activity id.
        val json = JSONObject()
        json.put("id", id)
        json.put("status", status)
        return request().updateActivityState(getToken(), json.toString())
    }

    fun joinDetail(id: String): Flowable<ResultData<JsonObject>> {
        // Sends only the activity id, under "id".
        val json = JSONObject()
        json.put("id", id)
        return request().joinDetail(getToken(), json.toString())
    }

    fun signDetail(id: String, type: String?): Flowable<ResultData<ArrayList<CheckIn>>> {
        val json = JSONObject()
        // memberType may be null, which drops it and lists every member type.
        json.put("activityId", id)
        json.put("memberType", type)
        return request().signDetail(getToken(), json.toString())
    }

    fun getTeacherByActivity(id: String): Flowable<ResultData<CheckIn>> {
        val json = JSONObject()
        json.put("activityId", id)
        // Only the path carries the activity id; the JSONObject built above is not sent.
        return request().getTeacherByActivity(getToken(), "activityteachers/getByActivityId/%s".format(id))
    }

    /**
     * 获取我的学习
     */
    fun myActivity(startDate: String?, typeId: String?, sectionId: String?, name: String?, pageNum: Int, status: Int?, pageSize: Int = 20):
            Flowable<ResultData<TeachActivity>>{
        // startDate is sent as "selectDate". Any null filter is dropped.
        val params = JSONObject()
        params.put("selectDate", startDate)
        params.put("typeId", typeId)
        params.put("sectionId", sectionId)
        params.put("name", name)
        params.put("pageNum", pageNum)
        params.put("pageSize", pageSize)
        
        // Unlike checkInEduList, status is sent here as a JSON number under the same
        // "stuActStatus" key.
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
        // id is sent as "pid". Both values may be null and are then dropped.
        val params = JSONObject()
        params.put("name", name)
        params.put("pid", id)
        
        return request().lib(getToken(), params.toString())
    }
    
    /**
     * 评估
     */
    fun onlineList(pageNum: Int, name: String?, state: Int, pageSize: Int = 20): Flowable<ResultData<Exam>> {
        // A null name is dropped.
        val params = JSONObject().apply {
            put("name", name)
            put("pageSize", pageSize)
            put("pageNum", pageNum)
        }
        
        // state 0 reads the user's exam plans; any other state reads the volume list. The body is
        // the same.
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
        // staffId comes from HuachuangApp.staffId, so the list is always for the signed-in user.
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
        // checkFlag goes as a JSON boolean. getStudentCheckOutSectionList builds the same body for
        // a different service method.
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
        // Identical body to getCheckOutSectionAssessmentList, sent to the student-side service
        // method.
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
        // Nullable fields such as id, sectionStudentId, checkFlag and option are dropped when
        // null. Both scores are numbers.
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
            
            // attachList is added only when files is non-null and non-empty.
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
            // Pairs a volume with an exam.
            put("volumeId", volumeId)
            put("examId", examId)
        }
        
        return request().saveExamStartInfo(getToken(), params.toString())
    }
    
    /**
     * 断点恢复
     */
    fun getExam(id: String): Flowable<ResultData<JsonObject>> {
        // getExam and getExamTime share the getExamInfo service method; the first reads an answer
        // record by id, the second reads a volume by id.
        return request().getExamInfo(getToken(), String.format("examanswer/getEntityById/%s", id))
    }
    
    fun getExamTime(id: String): Flowable<ResultData<JsonObject>> {
        return request().getExamInfo(getToken(), String.format("examvolume/getById/%s", id))
    }
    
    /**
     * 获取试卷详情
     */
    fun getQuestion(volumeId: String, examId: String): Flowable<ResultData<ExamItem>> {
        // Both ids are required.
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
        // completeNum out of totalNum reports how far the user has got, e.g. 7 of 20. startDate is
        // passed as given.
        val params = JSONObject().apply {
            put("completeNum", completeNum)
            put("totalNum", totalNum)
            put("startDate", startDate)
            put("id", id)
        }
        
        return request().completed(getToken(), params.toString())
    }
    
    fun getQuestionType(pageNum: Int, name: String?, pageSize: Int = 20): Flowable<ResultData<QuestionType>> {
        // A null name is dropped.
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
        // Either filter may be null and is then dropped. pageSize has no default here.
        val params = JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            put("examLibs", examLibs)
            put("typeIds", typeIds)
        }
        
        // isFault draws random questions from the user's incorrect answers; otherwise it draws
        // from the full question bank.
        return request().practiceQuestion(
            getToken(), params.toString(),
            if (isFault) "examincorrect/getRandomIncorrectQuestionByPage" else "examquestion/getRandomQuestionByPage"
        )
    }
    
    /**
     * 考试提交
     */
    fun commitExam(pId: String, volumeId: String, volumeName: String, answer: List<ExamItem>): Flowable<ResultData<Int>> {
        // Builds a bare array with one row per selected option or answer, each tagged with pId,
        // volumeId and volumeName.
        val array = JSONArray()
        answer.forEach {
            // Radio and score questions are walked option by option; checkbox questions and free
            // text each produce one row.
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
                        // A score option is sent only when its score is not 0f, so unscored
                        // options add no row.
                        if (option.score != 0f) {
                            val params = JSONObject()
                            params.put("volumeId", volumeId)
                            params.put("volumeName", volumeName)
                            params.put("pId", pId)
                            params.put("optionId", option.id)
                            params.put("questionId", it.examQuestion.id)
                            params.put("questionName", it.examQuestion.name)
                            // gotScore is score × optionValue / 5; for example, score 5 and
                            // optionValue 2 give 2.
                            params.put("gotScore", option.score * option.optionValue / 5)
                            array.put(params)
                        }
                    }
                }
            } else if (it.examQuestion.typeCode == "checkbox") {
                // A checkbox question always sends exactly one row, even when nothing is checked.
                val params = JSONObject()
                params.put("volumeId", volumeId)
                params.put("volumeName", volumeName)
                params.put("pId", pId)
                params.put("questionId", it.examQuestion.id)
                params.put("questionName", it.examQuestion.name)
                
                // The checked option ids are joined with commas, e.g. ids A and C give "A,C".
                val data = it.examOptions.filter { i -> i.checked }
                params.put("optionId", data.joinToString(",") { i -> i.id })
                array.put(params)
            } else {
                // Any other type sends the typed answerText instead of an option id.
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
        
        return request().commitExam(getToken(), array.toString())
    }
    
    /**
     * 专项练习提交
     */
    fun commitPractice(answer: List<PracticeItem>): Flowable<ResultData<JsonObject>> {
        // Each row carries questionId, answerText and iscorrect; the body is the bare array.
        val array = JSONArray()
        answer.forEach {
            // Checked checkbox and radio options each add a row with the option's name and the
            // item's isCorrect. Score items match the outer test but add no rows.
            if (it.typeCode == "checkbox" || it.typeCode == "radio" || it.typeCode == "score") {
                it.examOptions.forEach { option ->
                    if (it.typeCode == "checkbox" || it.typeCode == "radio") {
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
                // Other items send their typed answer with iscorrect always true.
                val params = JSONObject()
                params.put("questionId", it.id)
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
        // A null name is dropped.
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
            // The id is sent as "planId"; the raw JsonObject is returned.
            put("planId", id)
        }
        
        return request().examRate(getToken(), params.toString())
    }
    
    /**
     * 排名
     */
    fun rankList(id: String, pageNum: Int, pageSize: Int = 20): Flowable<ResultData<RankItem>> {
        val params = JSONObject().apply {
            // The id is sent as "examId".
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
            // A null name is dropped.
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
        // scoreLine is a Double; a NaN or infinite value would make put throw JSONException.
        val params = JSONObject().apply {
            put("volumeId", volumeId)
            put("name", name)
            put("scoreLine", scoreLine)
            put("startDate", startDate)
            put("endDate", endDate)
            
            val array = JSONArray()
            student.forEach {
                // staffIds holds each Student's id field, not studentId.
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
        // name is sent as "groupName".
        val params = JSONObject().apply {
            put("id", id)
            put(
                "groupName", name
            ); put("teacherId", teacherId)
            val array = JSONArray()
            // Each member row carries studentId, id and transferId, plus the group's teacherId, so
            // all members point to the same teacher.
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
        // Any null filter is dropped. status is sent as "qualifiedFlagStatus". The endpoint comes
        // from url.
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
                // Type 0 rewrites pageSize with the value already set, so the body does not
                // change.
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

        // A null name is dropped.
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
        // Students read the per-student skill exam info; others read the skill exam list. The body
        // is the same.
        val s = if (HuachuangApp.isStudent) "skillexaminfo/getListAuthQueryByPage" else "skillExam/getListAuthQueryByPage"

        return request().skillCheckList(getToken(), data,s)
    }
    
    fun skillDetailList(recordId :String,volumeId :String): Flowable<ResultData<SkillDetail>> {
    
        val data = JSONObject().apply {
            put("recordId", recordId)
            put("volumeId",volumeId)
            // Non-students also send the first page of 100 items. Students send only the two ids.
            if (!HuachuangApp.isStudent){
                put("pageSize",100)
                put("pageNum",1)
            }
        }.toString()
    
        return request().skillDetailList(getToken(), data)
    }
    
    fun getItemByVolumeId(volumeId :String): Flowable<ResultData<SkillDetail>> {
    
        // The volume id goes into the path "skillvolumeitem/getListByVolumeId/<id>".
        return request().getItemByVolumeId(getToken(), String.format("skillvolumeitem/getListByVolumeId/%s",volumeId))
    }

    fun skillStudentList(examId :String,pageNum :Int,name:String?,pageSize: Int = 20): Flowable<ResultData<Student>> {

        // examId is required; a null name is dropped.
        val data = JSONObject().apply {
            put("examId", examId)
            put("pageSize",pageSize)
            put("name",name)
            put("pageNum",pageNum)
        }.toString()
        return request().skillStudentList(getToken(),data)
    }

    fun checkoutSectionList(planId :String,pageNum :Int,name:String?,pageSize: Int = 20): Flowable<ResultData<CheckScore>> {

        // planId is required; a null name is dropped.
        val data = JSONObject().apply {
            put("planId", planId)
            put("pageSize",pageSize)
            put("name",name)
            put("pageNum",pageNum)
        }.toString()
        return request().checkoutSectionList(getToken(),data)
    }

    fun skillUpdate(examId :String,score :Double,studentId :String): Flowable<ResultData<JsonNull>> {

        // score is a Double sent next to the exam and student ids.
        val data = JSONObject().apply {
            put("examId", examId)
            put("studentId",studentId)
            put("score",score)
        }.toString()
        return request().skillUpdate(getToken(),data
        )
    }
    
    /**
     * reason is a Double here. checkId is put twice with the same value, which leaves one key.
     */
    @Throws(JSONException::class)
    fun saveSkillVolumeScore(studentId :String,reason :Double,sectionStudentId :String,itemId :String,checkId :String): Flowable<ResultData<JsonNull>> {
    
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
    
    fun saveSkillVolumeScoreList(list: List<SkillDetail>, id: String?): Flowable<ResultData<JsonNull>> {
    
        val data = JSONArray().apply {
            list.forEach { it ->
                JSONObject().apply {
                    put("studentId", it.studentId)
                    // Every row gets the same checkId from id; a null id drops that key from every
                    // row.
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
     * Builds the same body as saveSkillVolumeScore and sends it through the same
     * saveSkillVolumeScore service method.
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
     * Every row gets studentId under the key "recordId", paired with that item's id,
     * scoreInput and reason. An empty list sends "[]".
     */
    fun batchUpdateScore(datas: ArrayList<SkillDetail>,studentId :String): Flowable<ResultData<JsonObject>> {
        
        val data = JSONArray().apply {
            datas.forEach {
                JSONObject().apply {
                    put("recordId", studentId)
                    put("itemId",it.id)
                    // The score is scoreInput when it is set, and otherwise inputScore. If both
                    // are null the key is dropped.
                    put("score",it.scoreInput ?: it.inputScore)
                    put("reason",it.reason)
                }.let {
                    put(it)
                }
            }
        }.toString()
        
        return request().batchUpdateScore(getToken(), data
        )
    }

    fun superviseList(pageNum :Int,name :String?,pageSize: Int = 20): Flowable<ResultData<Supervise>> {

        // A null name is dropped.
        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("name",name)
            put("pageSize",pageSize)
        }.toString()

        return request().superviseList(getToken(),data
        )
    }
    
    fun superviseDetailList(id :String): Flowable<ResultData<SuperviseSchedule>> {
    
        // The id is sent as "planId", with the first page of 1000 items.
        val data = JSONObject().apply {
            put("planId", id)
            put("pageSize",1000)
            put("pageNum",1)
        }.toString()
        
        return request().superviseDetailList(getToken(),data
        )
    }
    
    fun publishSupervise(id :String): Flowable<JsonObject> {
        
        val data = JSONObject().apply {
            // Sends only the plan id.
            put("id", id)
        }.toString()
        
        return request().publishSupervise(getToken(),data
        )
    }
    
    fun superviseSectionList(pageNum :Int,name :String?,pageSize: Int = 20): Flowable<ResultData<SuperviseSchedule>> {
    
        // A null name is dropped.
        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("name",name)
            put("pageSize",pageSize)
        }.toString()
    
    
        return request().superviseSectionList(getToken(),data
        )
    }

    fun addSupervise(name: String, typeId: String, startDate:String,endDate:String,remark:String, schedules: ArrayList<SuperviseSchedule>): Flowable<ResultData<JsonNull>> {

        val data = JSONObject().apply {
            put("name",name)
            put("typeId",typeId)
            // ":00" is added to both dates to supply seconds, so callers pass them without
            // seconds.
            put("startDate",startDate+":00")
            put("endDate",endDate+":00")
            put("remark",remark)
            // Each schedule becomes a row whose indexId is the schedule's id, paired with its
            // sectionId.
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
    
    
        // status and typeId may be null and are then dropped.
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
     * The id goes into the path "superviseplan/getById/<id>".
     */
    fun getSupervise(id: String): Flowable<ResultData<Supervise>> = request()
        .getSupervise(getToken(), String.format("superviseplan/getById/%s", id))
    
    fun getResponseMan(id :String,pageNum :Int,name :String?,pageSize: Int = 20): Flowable<ResultData<Teacher>> {
    
        // The id argument is sent as "sectionId".
        val data = JSONObject().apply {
            put("sectionId", id)
            put("pageNum", pageNum)
            put("name",name)
            put("pageSize",pageSize)
        }.toString()
    
    
        return request().getResponseMan(getToken(),data
        )
    }
    
    fun commitSuperviseSchedule(id: String,acceptAddress : String,acceptDate :String,responseStaffId :String): Flowable<JsonObject> {
    
        // status is always 1. acceptDate gets ":00" added for seconds.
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
    
        // Plain paging.
        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize",pageSize)
        }.toString()
        return request().trainPauseList(getToken(), data)
    }
    
    fun stopStudyCheckList( pageNum: Int,name: String?,pageSize: Int = 20): Flowable<ResultData<StopStudy>> {
    
        // A null name is dropped.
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

        // Both dates get " 00:00:00". medicalTeamLeaderId may be null and is then dropped.
        val data = JSONObject().apply {
            put("startDate", startDate +" 00:00:00")
            put("endDate",endDate+" 00:00:00")
            put("medicalTeamLeaderId",medicalTeamLeaderId)
            put("reason",reason)
            put("remark",remark)

        }.toString()
        return request().stopStudy(getToken(), data
        )
    }
    
    fun myTeacherTrain( pageNum: Int,name: String?,status :Int?,typeId :String?,pageSize: Int = 20): Flowable<ResultData<TeacherTrain>> {
    
        // status is sent as "approvalStatus". Null filters are dropped.
        val data = JSONObject().apply {
            put("pageNum", pageNum)
            put("name",name)
            put("approvalStatus",status)
            put("typeId",typeId)
            put("pageSize",pageSize)

        }.toString()
        return request().myTeacherTrain(getToken(), data
        )
    }

    /**
     * 获取带教审查列表
     */
    fun teacherTrainCheckList(pageNum: Int, status: Int, pageSize: Int = 20): Flowable<ResultData<TeacherTrain>> {
        // status is required and is sent as "approvalStatus".
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("approvalStatus", status)
        jsonObject.put("pageSize", pageSize)
        return request().teacherTrainCheckList(getToken(), jsonObject.toString())
    }


    /**
     * 出勤审查
     */
    fun attendanceRecordExamineList(pageNum: Int, status: Int?, pageSize: Int =20, attendanceDate:String?,name:String?): Flowable<ResultData<AttendanceData>> {
        // status, attendanceDate and name may be null and are then dropped.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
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
        // name and typeId may be null and are then dropped.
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
        // img is sent as "attachScore". date gets " 00:00:00", and qualifiedFlag goes as a
        // boolean.
        val jsonObject = JSONObject()
        jsonObject.put("trainId", id)
        jsonObject.put("attachScore", img)
        jsonObject.put("certificateDate", "$date 00:00:00")
        jsonObject.put("qualifiedFlag", qualifiedFlag)
        jsonObject.put("code", code)
        return request().joinTeacherTrain(getToken(), jsonObject.toString())
    }

    /**
     * 新建带教时查询老师通过排序
     * */
    fun teacherQuery(majorId: String?, sectionId: String?, pageNum: Int,name:String?, typeCode: String?, activeStatus: Int?,roleId: String?, pageSize: Int = 20): Flowable<ResultData<TeacherData>> {
        // status is always 2. Null filters, activeStatus included, are dropped.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("name", name)
        jsonObject.put("majorId", majorId)
        jsonObject.put("sectionId", sectionId)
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
        // Same as teacherQuery but without activeStatus, sent to getTeacherList.
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("name", name)
        jsonObject.put("majorId", majorId)
        jsonObject.put("sectionId", sectionId)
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
        // All filters are required here, so nothing is dropped.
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
        // sendWay is always 1. receiverIds is one string, passed as given.
        val jsonObject = JSONObject()
        jsonObject.put("receiverIds", receiverIds)
        jsonObject.put("content", content)
        jsonObject.put("title", title)
        jsonObject.put("sendWay", 1)
        return request().sendMsg(getToken(),jsonObject.toString())
    }

    /**
     * 获取我的各个会话预览
     * */
    fun getMyMessage(): Flowable<ResultData<MsgList>> {
        // Sends an empty object; the previews depend on the token alone.
        val jsonObject = JSONObject()
        return request().getMyMessage(getToken(),jsonObject.toString())
    }

    /**
     * 获取我收到的信息
     * */
    fun getOneTypeMessages(pageNum: Int, categoryId: String, status: Int): Flowable<ResultData<SystemMsg>> {
        // The page size is fixed at 20.
        val jsonObject = JSONObject()
        jsonObject.put("categoryId", categoryId)
        jsonObject.put("status", status)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", 20)
        return request().getOneTypeMessages(getToken(),jsonObject.toString())
    }

    /**
     * 通用修改信息状态接口
     * */
    fun updateMsgStatus(id: String?, messageId: String?, status: Int): Flowable<ResultData<JsonNull>> {
        // id and messageId may be null and are then dropped.
        val jsonObject = JSONObject()
        jsonObject.put("id", id)
        jsonObject.put("messageId", messageId)
        jsonObject.put("status", status)
        return request().updateMsgStatus(getToken(),jsonObject.toString())
    }

    /**
     * 查询单条消息
     * */
    fun getOneMsg(id: String): Flowable<ResultData<SystemMsg>> {
        // The id is sent as "messageId".
        val jsonObject = JSONObject()
        jsonObject.put("messageId", id)
        return request().getOneMsg(getToken(),jsonObject.toString())
    }


    /**
     * 统计排名表格
     */
    fun getRankList(year: Int, url: String): Flowable<ResultData<StatisticItem>> {
        // year is sent as "startYear"; the endpoint comes from url.
        val jsonObject = JSONObject()
        jsonObject.put("startYear", year)
        return request().getRankList(getToken(), jsonObject.toString(), url)
    }

    /**
     * 折线统计
     */
    fun getLineChart(year: Int, url: String): Flowable<ResultData<LineChartItem>> {
        // The year argument is sent under the key "showAll".
        val jsonObject = JSONObject()
        jsonObject.put("showAll", year)
        return request().getLineChart(getToken(), jsonObject.toString(), url)
    }

    /**
     * 获取每月各身份人数统计
     */
    fun getTraineesNum(year: Int): Flowable<ResultData<YearStatistic>> {
        // year is sent as "year".
        val jsonObject = JSONObject()
        jsonObject.put("year", year)
        return request().getTraineesNum(getToken(), jsonObject.toString())
    }

    /**
     *  获取月期内各身份人数
     */
    fun getMothIdentityNum(month: String?): Flowable<ResultData<StatisticItem>> {
        // A null month drops the key.
        val jsonObject = JSONObject()
        jsonObject.put("month", month)
        return request().getMothIdentityNum(getToken(), jsonObject.toString())
    }

    /**
     *  获取规培生合格率统计
     */
    fun getDoctorPassRate(): Flowable<ResultData<JsonObject>> {
        // Sends an empty object.
        val jsonObject = JSONObject()
        return request().getDoctorPassRate(getToken(), jsonObject.toString())
    }

    /**
     *  获取本月年度培训考核完成率统计
     */
    fun getCompletionRate(): Flowable<ResultData<JsonObject>> {
        // Sends an empty object.
        val jsonObject = JSONObject()
        return request().getCompletionRate(getToken(), jsonObject.toString())
    }

    /**
     *  各科目住院医师人数统计
     */
    fun getTraineesTotal(year: Int): Flowable<ResultData<StatisticItem>> {
        // year is sent as "startYear".
        val jsonObject = JSONObject()
        jsonObject.put("startYear", year)
        return request().getTraineesTotal(getToken(), jsonObject.toString())
    }

    /**
     *  获取各类型培训总数服务
     */
    fun getTrainingTotal(): Flowable<JsonObject> {
        // Sends an empty object and returns the raw JsonObject.
        val jsonObject = JSONObject()
        return request().getTrainingTotal(getToken(), jsonObject.toString())
    }


    /**
     * 获取学生列表
     */
    fun getStudentList(status: Int? = 0, pageNum: Int = 1, name: String? = null, majorId: String?,sectionId: String?,
                       pageSize: Int = 1): Flowable<StudentList> {
        // By default this asks for status 0, page 1, size 1. Null filters are dropped.
        val jsonObject = JSONObject()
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
        // Null name, majorId and gradeId are dropped.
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
        // status is also sent in the body.
        val jsonObject = JSONObject()
        jsonObject.put("status", status)
        jsonObject.put("id", id)
        jsonObject.put("studentId", studentId)
        jsonObject.put("sequence", sequence)
        // status 1 posts to "tutorchoice/refuse"; any other value posts to
        // "tutorchoice/startProcess".
        return request().chooseStudent(getToken(), jsonObject.toString(), if (status==1)"tutorchoice/refuse" else "tutorchoice/startProcess")
    }

    /**
     * 获取tips
     * */
    fun getTips(gender: Int): Flowable<ResultData<JsonObject>> {
        // gender goes as a number.
        val jsonObject = JSONObject()
        jsonObject.put("gender", gender)
        return request().getTips(getToken(), jsonObject.toString())
    }

    /**
     * 获取成绩
     * */
    fun getScore(id: String, sectionId: String?): Flowable<ResultData<JsonObject>> {
        // id is sent as "studentId"; a null sectionId is dropped.
        val jsonObject = JSONObject()
        jsonObject.put("sectionId",sectionId)
        jsonObject.put("studentId",id)
        return request().getScore(getToken(), jsonObject.toString())
    }

    /**
     * 获取受训情况
     * */
    fun getProgress(id: String, sectionId: String?): Flowable<ResultData<StudentProgress>> {
        // Same body as getScore, sent to the progress service method.
        val jsonObject = JSONObject()
        jsonObject.put("sectionId",sectionId)
        jsonObject.put("studentId",id)
        return request().getProgress(getToken(), jsonObject.toString())
    }

    /**
     * 获取谈心笔记列表
     * */
    fun getTalkNoteList(pageNum: Int, name: String?, pageSize: Int = 20): Flowable<ResultData<TalkData>> {
        // A null name is dropped.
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
        // All three values may be null and are then dropped.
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
        // Sends only the token.
        return request().getDynamicQRCodeConfig(getToken())
    }


    /**
     * 通用分页查询
     * */
    @Throws(JSONException::class)
    fun queryByPage(url: String,pageNum: Int, pageSize: Int = 30, name: String?, params: JSONObject?)
            : Flowable<ResultData<JsonObject>> {
        // When params is given, that same object is filled and sent, so the caller's JSONObject
        // gains the three keys.
        var jsonObject = params
        if (jsonObject == null) {
            jsonObject = JSONObject()
        }
        // A null name removes any "name" the caller had put in params.
        jsonObject!!.put("name", name)
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        return request().listByPage(getToken(), jsonObject.toString(),url)
    }
}
