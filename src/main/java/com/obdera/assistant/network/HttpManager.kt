package com.obdera.assistant.network

import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.utils.SPUtils
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.network.entity.CheckingInRecord
import com.obdera.assistant.network.entity.CheckoutSection
import com.obdera.assistant.network.entity.Hospital
import com.obdera.assistant.network.entity.LoginData
import com.obdera.assistant.network.entity.Menus
import com.obdera.assistant.network.entity.Review
import com.obdera.assistant.network.entity.Role
import com.obdera.assistant.network.entity.RoomData
import com.obdera.assistant.network.entity.Row
import com.obdera.assistant.network.entity.Turn
import com.obdera.assistant.network.entity.TutorList
import com.obdera.assistant.network.entity.UserInfo
import io.reactivex.Flowable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import java.io.File

object HttpManager {

    /**
     * The header value is "Bearer " followed by whatever is stored under the userId key. If
     * nothing is stored, the result depends on SPUtils.getString's default, so calls made before
     * login carry that value.
     */
    private fun getToken(): String {
        return "Bearer " + SPUtils.instance().getString("userId")
    }

    /**
     * A new ApiService proxy is created from the shared Retrofit instance on every call; nothing
     * is cached in this object.
     */
    private fun request() = RRetrofit.instance().create(ApiService::class.java)

    /**
     * The single phone number goes under the plural key mobiles. No token is attached, so this
     * works before login.
     */
    fun sendSms(phone: String): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("mobiles", phone)
        return request().getCode(jsonObject.toString())
    }

    fun getNowTime(): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        return request().getNowTime(getToken(), jsonObject.toString())
    }

    /**
     * The plan id is placed into the relative path, e.g. "p1" gives
     * checkoutsectionplanrange/getByPlanId/p1. The body is an empty object.
     */
    fun getRangeByPlanId(planId: String): Flowable<ResultData<JsonObject>> {
        val jsonObject = JSONObject()
        return request().getRangeByPlanId(getToken(), jsonObject.toString(), String.format("checkoutsectionplanrange/getByPlanId/%s",planId))
    }

    fun getByPlanAndStudentId(planId:String): Flowable<ResultData<CheckoutSection>> {
        val jsonObject = JSONObject()
        jsonObject.put("planId", planId)
        return request().getByPlanAndStudentId(getToken(), jsonObject.toString())
    }

    /**
     * Sends no token because it is used by someone who cannot log in. hospitalId is required
     * alongside the SMS code.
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
     * Sends no token, like forget, and uses the same mobile and validateCode keys.
     */
    fun resetDevice(phone: String, validateCode: String, hospitalId: String): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", phone)
        jsonObject.put("validateCode", validateCode)
        jsonObject.put("hospitalId", hospitalId)
        return request().resetDevice(jsonObject.toString())
    }

    fun hospitals(): Flowable<ArrayList<Hospital>> {
        return request().hospitals()
    }

    fun getVersion(): Flowable<JsonObject> {
        return request().getVersion()
    }

    /**
     * Sends no token, since this call obtains the login data. deviceNo is sent with the
     * credentials.
     */
    fun login(hospitalId: String, username: String, password: String, deviceNo: String): Flowable<LoginData> {
        val jsonObject = JSONObject()
        jsonObject.put("hospitalId", hospitalId)
        jsonObject.put("username", username)
        jsonObject.put("password", password)
        jsonObject.put("deviceNo", deviceNo)
        return request().login(jsonObject.toString())
    }

    fun bindingDevice(deviceId: String): Flowable<JsonObject> {
        val jsonObject = JSONObject()
        jsonObject.put("deviceId", deviceId)
        // The platform is fixed to "android" so the server can tell which kind of client bound the
        // device.
        jsonObject.put("platform", "android")
        return request().bindingDevice(getToken(), jsonObject.toString())
    }

    fun getStudentTutorList(): Flowable<TutorList> {
        // Sends a literal empty JSON object as the body.
        return request().getStudentTutorList(getToken(), "{}")
    }

    fun getMyUserInfo(): Flowable<ResultData<UserInfo>> {
        return request().getMyUserInfo(getToken())
    }

    fun getMyFunctions(): Flowable<ResultData<Menus>> {
        return request().getMyFunctions(getToken())
    }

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

    fun uploadFile(file: File): Flowable<JsonObject> {
        // The whole file becomes the request body under the form field fileUpload, and the file's
        // own name is kept as the part's filename.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("fileUpload", file.name, requestFile)
        return request().uploadFile(getToken(), body)
    }

    fun updateAvatar(img: String): Flowable<JsonObject> {
        val jsonObject = JSONObject()
        // The body key is spelled avator; the request sends exactly this key.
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
        val jsonObject = JSONObject()
        // JSONObject.put with a null value removes the key, so any null argument here is left out
        // of the body rather than sent as JSON null.
        jsonObject.put("id", id)
        jsonObject.put("genderId", genderId)
        jsonObject.put("degreeId", degreeId)
        jsonObject.put("titleId", titleId)
        // The parameter is spelled postionId but the body key is positionId; keep the key as it is
        // when renaming the parameter.
        jsonObject.put("positionId", postionId)
        jsonObject.put("academicId", academicId)
        return request().updateInfo(getToken(), jsonObject.toString())
    }


    fun getMyRoles(): Flowable<ResultData<ArrayList<Role>>> {
        return request().getMyRoles(getToken())
    }

    fun changeRole(id: String): Flowable<ResultData<String>> {
        // The role id is part of the path, e.g. "r3" gives role/changeRole/r3. No body is sent.
        return request().changeRole(String.format("role/changeRole/%s",id), getToken())
    }

    fun updateMobile(mobile: String, validateCode: String): Flowable<ResultData<JsonNull>> {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("validateCode", validateCode)
        return request().updateMobile(getToken(), jsonObject.toString())
    }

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
        // The staff id goes in the path, e.g. account/resetPassword/s7.
        return request().resetPassword(String.format("account/resetPassword/%s",staffId), getToken())
    }

    fun getAttendanceRecord(
        studentId: String,
        shiftId: String,
        checkDate: String
    ): Flowable<CheckingInRecord> {
        val jsonObject = JSONObject()
        jsonObject.put("studentId", studentId)
        jsonObject.put("checkDate", checkDate)
        jsonObject.put("shiftId", shiftId)
        return request().getAttendanceRecord(getToken(), jsonObject.toString())
    }

    fun getAttendanceAPPConfig(): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        // Uses the fixed config code attendanceRecordPicture under the key code.
        jsonObject.put("code", "attendanceRecordPicture")
        return request().getAttendanceAPPConfig(getToken(), jsonObject.toString())
    }

    fun getConfigParamsByCode(code: String): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        // Unlike the two fixed-config calls, this one sends the key configCode.
        jsonObject.put("configCode", code)
        return request().getConfigParamsByCode(getToken(), jsonObject.toString())
    }
    fun getAttendanceCanCheckAPPConfig(): Flowable<ResultData<String>> {
        val jsonObject = JSONObject()
        // Uses the fixed config code attendancePreviousDays under the key code.
        jsonObject.put("code", "attendancePreviousDays")
        return request().getAttendanceCanCheckAPPConfig(getToken(), jsonObject.toString())
    }

    fun checkLastRecord(checkDate: String, shiftId: String): Flowable<ResultData<JsonObject>> {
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
        val jsonObject = JSONObject()
        jsonObject.put("address", address)
        jsonObject.put("attendanceDate", attendanceDate)
        jsonObject.put("checkDate", checkDate)
        jsonObject.put("longitude", longitude)
        jsonObject.put("latitude", latitude)
        jsonObject.put("id", id)
        // The configId argument is sent under the key shiftId, not configId. Its default of ""
        // still puts the key in the body with an empty value.
        jsonObject.put("shiftId", configId)
        jsonObject.put("picPath", picPath)
        // Every check-in is tagged with platform "android". outSideFlag is sent as a JSON boolean.
        jsonObject.put("platform", "android")
        jsonObject.put("outSideFlag",outSideFlag)
        return request().checkingIn(getToken(), jsonObject.toString())
    }

    fun turnList(pageNum:Int,pageSize:Int=20,staffId:String?=null): Flowable<Turn> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        // staffId is added only when non-null, so passing null lists without a staff filter
        // instead of sending an empty staffId.
        staffId?.let { jsonObject.put("staffId", staffId)  }
        return request().turnList(getToken(),jsonObject.toString())
    }

    fun turnInfo(): Flowable<ResultData<Row>> {
        return request().turnInfo(getToken())
    }

    /**
     * JSONObject.put declares JSONException. This function passes it on to the caller rather than
     * catching it.
     */
    @Throws(JSONException::class)
    fun getStudentTransferSections(staffId:String,pageNum:Int,pageSize:Int=20):Flowable<Turn>{
        val  jsonObject = JSONObject()
        jsonObject.put("staffId",staffId)
        // Paging values go out as JSON strings here, e.g. "1" and "20", while turnList and
        // roomList send them as numbers.
        jsonObject.put("pageNum",pageNum.toString())
        jsonObject.put("pageSize",pageSize.toString())
        return request().getStudentTransferSections(getToken(),jsonObject.toString())
    }

    fun reviewList(status:Int, pageNum: Int, pageSize: Int = 20): Flowable<ResultData<Review>> {
        val jsonObject = JSONObject()
        jsonObject.put("status", status)
        // status stays numeric, but the paging values are sent as strings, e.g. "2" and "20".
        jsonObject.put("pageNum",pageNum.toString())
        jsonObject.put("pageSize", pageSize.toString())
        return request().reviewList(getToken(), jsonObject.toString())
    }

    /**
     * With a schedule id the request carries fromScheduleId and no status; without one it carries
     * status 0 instead, so the two filters are never sent together.
     */
    fun roomList(pageNum: Int, fromScheduleId: String?, pageSize: Int = 20): Flowable<ResultData<RoomData>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        if (fromScheduleId != null) {
            jsonObject.put("fromScheduleId", fromScheduleId)
        } else {
            jsonObject.put("status", 0)
        }
        return request().roomList(getToken(), jsonObject.toString())
    }

    /**
     * Body keys are put in a different order than the parameters. JSON objects are unordered, so
     * only the key names matter.
     */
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

}
