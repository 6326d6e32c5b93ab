/*
 * Declares the Retrofit endpoint contract the app uses to reach its backend: Retrofit turns each
 * abstract method into one HTTP request at runtime, based on its annotations. Nearly every call
 * passes the caller's token unchanged as the Authorization header. Nearly every call also takes a
 * body the caller has already serialized to a String, so callers own both formatting and
 * authentication. Fixed paths resolve against the base URL of the Retrofit instance, while @Url
 * parameters and absolute annotation URLs replace it for that call. Each method returns a cold
 * Flowable: no request is sent until it is subscribed, and each subscription sends the call again,
 * with HTTP failures delivered through onError. Some paths are declared twice with different
 * result types, so the same response can be parsed two ways. turnInfo alone defaults its body to
 * {}.
 */
package com.obdera.assistant.network

import cn.sinata.xldutils.entity.ResultData

import com.google.gson.JsonNull
import com.google.gson.JsonObject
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

import io.reactivex.Flowable

import java.util.ArrayList

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface ApiService {

    //APP版本
    @GET("http://updates.example/public/hxupdate.json")
    fun getVersion(): Flowable<JsonObject>

    //常规列表
    @POST
    fun listByPage(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<JsonObject>>

    /**
     * The whole request target comes from url: a relative value resolves against the base URL and
     * an absolute one replaces it. As a GET it carries no body, so any dictionary code or query
     * must already be encoded into url.
     */
    @GET
    fun getDictionaryDataByCode(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<JsonObject>>

    //动态码状态
    @GET("/configparameter/getDynamicQRCodeConfig")
    fun getDynamicQRCodeConfig(@Header("Authorization") token: String): Flowable<ResultData<JsonObject>>

    /**
     * A POST with no body parameter, so Retrofit sends an empty request body. The data is parsed
     * as a bare list of JSON objects, not as the single object that getDictionaryDataByCode
     * returns.
     */
    @POST
    fun getDictionaryData(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<ArrayList<JsonObject>>>

    //医院列表
    @GET("http://updates.example/public/hospital.json")
    fun hospitals(): Flowable<ArrayList<Hospital>>

    /**
     * Sends no Authorization header, so it can run before any token exists. The response is parsed
     * straight into LoginData rather than through the ResultData envelope used by the neighbouring
     * account calls.
     */
    @POST("account/login")
    fun login(@Body params: String): Flowable<LoginData>

    //忘记密码
    @POST("account/forgetPassword")
    fun forget(@Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * Token-free like login and forget. Because data is typed JsonNull, only the envelope's own
     * fields tell the caller anything.
     */
    @POST("account/resetDevice")
    fun resetDevice(@Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * Token-free as well. params is a String the caller has already serialized; nothing in this
     * interface builds it from individual fields.
     */
    @POST("account/sendVerificationCode")
    fun getCode(@Body params: String): Flowable<ResultData<JsonNull>>

    //用户信息
    @GET("account/getMyUserInfo")
    fun getMyUserInfo(@Header("Authorization") token: String): Flowable<ResultData<UserInfo>>

    //用户角色列表
    @GET("role/getMyRoles")
    fun getMyRoles(@Header("Authorization") token: String): Flowable<ResultData<ArrayList<Role>>>

    //切换角色
    @POST
    fun changeRole(@Url url: String, @Header("Authorization") token: String): Flowable<ResultData<String>>

    /**
     * Parameter order is url then token, the reverse of most methods here. Positional callers that
     * swap the two would send the token as the request URL. With no body parameter, any identifier
     * has to be part of url.
     */
    @POST
    fun resetPassword(@Url url: String, @Header("Authorization") token: String): Flowable<ResultData<String>>

    //角色菜单
    @GET("approlefunction/getMyFunctions")
    fun getMyFunctions(@Header("Authorization") token: String): Flowable<ResultData<Menus>>

    /**
     * Returns the same Menus type as getMyFunctions and getMyFavoriteFunctions, so one model
     * parses all three. Unlike the GET role menu call, this one takes a body.
     */
    @POST("approlefunction/listTree")
    fun getFunctionsByTree(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Menus>>

    /**
     * A POST with a body, so any filtering has to be expressed inside params. The result still
     * parses as Menus, like the tree call above.
     */
    @POST("appfunctionfavorite/listAuthQueryParams")
    fun getMyFavoriteFunctions(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Menus>>

    /**
     * Returns a raw JsonObject instead of a ResultData envelope, so the caller reads whatever
     * status fields it needs by name.
     */
    @POST("appfunctionfavorite/operationFavorite")
    fun addMyFavoriteMenus(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

    /**
     * Needs the current token, unlike forget, which works without one. Data is JsonNull, so only
     * the envelope outcome matters.
     */
    @POST("account/changePassword")
    fun changePassword(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    //---------------------------------------我的消息 消息----------------------------------------
    //消息
    @POST("message/getMyMessage")
    fun getMyMessage(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<MsgList>>

    /**
     * Uses the same SystemMsg result type as getOneTypeMessages, so either response can be handled
     * through one model.
     */
    @POST("message/getByParams")
    fun getOneMsg(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<SystemMsg>>

    /**
     * Creation returns JsonNull data, so this response gives the caller no identifier for the new
     * message.
     */
    @POST("message/create")
    fun sendMsg(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * The path is fixed and has no id segment, so which message is updated is decided entirely by
     * params. Data is JsonNull.
     */
    @POST("messageList/updateByMessageId")
    fun updateMsgStatus(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    //消息通知  分类查询
    @POST("message/getOneTypeMessages")
    fun getOneTypeMessages(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<SystemMsg>>

    //---------------------------------------我的 资料----------------------------------------
    //更新信息
    @POST("staff/updateInfo")
    fun updateInfo(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

    //更新电话
    @POST("staff/updateMobile")
    fun updateMobile(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    //上传文件
    @Multipart
    @POST("account/uploadfile")
    fun uploadFile(@Header("Authorization") token: String, @Part filePart: MultipartBody.Part): Flowable<JsonObject>

    //更新头像
    @POST("staff/updateAvatar")
    fun updateAvatar(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

    //---------------------------------------系统管理----------------------------------------
    //角色列表
    @POST("/role/getListQueryByPage")
    fun roleList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Role>>

    //医师--人员--新闻
    @POST("staff/listAuthQueryByPage")
    fun speakers(@Header("Authorization") token: String, @Body params: String): Flowable<TeacherList>

    /**
     * Parsed directly into TeacherList without the ResultData envelope, just as speakers is, so
     * both calls share one list type.
     */
    @POST("staff/listStaffButStudentNoJurisdiction")
    fun newLessonTeacher(@Header("Authorization") token: String, @Body params: String): Flowable<TeacherList>

    //查询全院人员
    @POST
    fun staffList(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<Staff>>

    /**
     * A staff endpoint whose records are parsed as Teacher. Gson fills only the fields Teacher
     * declares and silently drops any others in the JSON.
     */
    @POST("staff/getListQueryByPage")
    fun getResponseMan(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Teacher>>

    //大讲堂 : 发布者
    @POST("concertteacher/getListQueryByPage")
    fun concertTeacherList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Teacher>>

    //---------------------------------------我的->在线学习----------------------------------------
    //课程列表
    @POST("course/getListQueryByPage")
    fun teacherCourse(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<NetCourse>>

    /**
     * Returns the same NetCourse type as teacherCourse, so the hot and regular course lists share
     * one model. Any paging values travel in params.
     */
    @POST("course/getHotCourseListByPage")
    fun hotCourse(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<NetCourse>>

    /**
     * Returns paged Teacher records, the same type teacherDetail yields for a single entry.
     */
    @POST("courseteacher/getRecommendTeacherListByPage")
    fun hotTeachers(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Teacher>>

    /**
     * A GET with no body, so the teacher selector must be encoded in url. The envelope's data is
     * parsed as Teacher.
     */
    @GET
    fun teacherDetail(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<Teacher>>

    /**
     * Raw JsonObject result with no envelope; the caller reads the fields it needs by name.
     */
    @GET
    fun courseIsJoin(@Header("Authorization") token: String, @Url url: String): Flowable<JsonObject>

    //课程章节列表
    @POST("coursechapter/getListQueryByPage")
    fun courseChapterList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Chapter>>

    /**
     * The envelope is parsed but data stays an untyped JsonObject, so each caller picks its own
     * fields out of it.
     */
    @GET
    fun courseVideo(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<JsonObject>>

    /**
     * A GET with the selector in url; the data is parsed as ClassFile.
     */
    @GET
    fun classFiles(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<ClassFile>>

    /**
     * A body-only POST; the response data comes back as an untyped JsonObject inside ResultData.
     */
    @POST("coursemember/create")
    fun joinCourse(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    /**
     * Each call posts a new record to a create path. Repeated calls send one request each, and
     * nothing in this interface merges or throttles them.
     */
    @POST("courseprocess/create")
    fun saveProgress(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //收藏
    @POST("coursecollection/collection")
    fun collect(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    /**
     * Creation and listing share the coursecomment resource. This create call returns untyped
     * data, while getComment parses Comment records.
     */
    @POST("coursecomment/create")
    fun comment(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    /**
     * The method has no query parameters, so paging must be described inside params.
     */
    @POST("coursecomment/getCommentListByPage")
    fun getComment(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Comment>>

    /**
     * Lists courses as Course, the same type that myLessons, getAndCheck and teacherChangeLessons
     * return.
     */
    @POST("studentcourse/listStudentChoiceCourseByPage")
    fun allLessons(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Course>>

    /**
     * Posts the selection; the response data is untyped, so any confirmation must be read from it
     * by field name.
     */
    @POST("studentcourse/create")
    fun chooseCourse(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    /**
     * The caller chooses the endpoint through url, but the result type stays Course. Any url
     * passed here must therefore answer with Course-shaped data, or Gson leaves the fields unset.
     */
    @POST
    fun myLessons(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<Course>>

    //---------------------------------------我的->在线学习 -->学习档案----------------------------------------
    @POST("teachrecord/checkCheckInStatus")
    fun getAndCheck(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Course>>

    /**
     * The path is fixed, so everything that distinguishes one call from another travels in params.
     * Data is JsonNull.
     */
    @POST("teachrecord/checkInOrOut")
    fun courseCheckIn(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * Paged LessonRecord list; the page and any filters go in the body.
     */
    @POST("teachrecord/getListAuthQueryByPage")
    fun lessonRecords(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<LessonRecord>>

    /**
     * Returns CourseList unwrapped, unlike the ResultData<Course> calls nearby, so it is parsed by
     * its own type.
     */
    @POST("teachcourse/listAuthQueryByPage")
    fun getCourseList(@Header("Authorization") token: String, @Body params: String): Flowable<CourseList>

    /**
     * Same Course model as allLessons, served from the teachschedulelist resource.
     */
    @POST("teachschedulelist/listTeacherAuthQueryByPage")
    fun teacherChangeLessons(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Course>>

    /**
     * Submission returns JsonNull data, so the caller learns only whether the envelope reports
     * success.
     */
    @POST("teachscheduleadjust/startMobileProcess")
    fun changeLesson(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * url picks the listing; whichever one it is, the data must match CourseChange.
     */
    @POST
    fun lessonsChange(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<CourseChange>>

    //---------------------------------------我的->在线学习 -->在线考试 ----------------------------------------
    //列表
    @POST("examanswer/listByPage")
    fun myExam(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Exam>>

    //  试卷
    @POST("examvolume/listByQueryPage")
    fun paperList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Exam>>

    //  试卷--问题页面
    @POST("examvolumequestion/getVolumeQuestionPage")
    fun getQuestion(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<ExamItem>>

    /**
     * A GET, so the exam selector must be in url. Data stays an untyped JsonObject.
     */
    @GET
    fun getExamInfo(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<JsonObject>>

    /**
     * Shares the examanswer resource with saveExamStartInfo. Data here is JsonNull, while that
     * call returns raw JSON.
     */
    @POST("examanswer/completed")
    fun completed(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * Data is parsed as Int. A non-numeric data value makes Gson throw, which reaches the
     * subscriber as an error on the Flowable rather than as a value.
     */
    @POST("examanswerresult/saveAnswer")
    fun commitExam(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Int>>

    //页面--保存考试id
    @POST("examanswer/saveExamStartInfo")
    fun saveExamStartInfo(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>


    // 考试结果
    @POST("examanswer/getPersonAnalysis")
    fun examRate(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

    // 考试排名
    @POST("examanswer/listByPage")
    fun rankList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<RankItem>>

    // 试卷安排
    @POST("examplan/getListAuthQueryByPage")
    fun planList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Exam>>

    /**
     * One request creates the plan together with its users. JsonNull data means no identifier
     * comes back to the caller.
     */
    @POST("examplan/createPlanAndUser")
    fun createPlanAndUser(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * Paged QuestionType list; paging goes in the body.
     */
    @POST("examquestiontype/getListAuthQueryByPage")
    fun getQuestionType(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<QuestionType>>

    //题库类型
    @POST("examlib/getListParams")
    fun lib(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Lib>>

    /**
     * url decides which practice source is queried, while the result is parsed as PracticeItem for
     * every url.
     */
    @POST
    fun practiceQuestion(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<PracticeItem>>

    /**
     * Posts a whole list in one body and returns untyped data.
     */
    @POST("exampractice/addList")
    fun commitPractice(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //---------------------------------------我的->在线学习 ->成绩 -学员->----------------------------------------
    //在线课程考试
    @POST("courseexam/getListAuthQueryByPage")
    fun myScoreList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Score>>

    //---------------------------------------我的->在线学习 成绩--老师->----------------------------------------
    @POST("annualexamscore/listHospitalScore")
    fun yearScore(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<CheckScore>>

    //---------------------------------------我的->人员档案---> 师资队伍，学员档案---->----------------------------------------
    //学号列表--通用
    @POST("student/getStandardStudentListByPage")
    fun studentList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Student>>

    // 师资队伍
    @POST("teacher/getListQueryByPage")
    fun getTeacherList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<TeacherData>>

    // 导师带教->师资队伍
    @POST("teacher/getListAuthQueryByPage")
    fun teacherQuery(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<TeacherData>>

    /**
     * Returns TeacherList unwrapped, while its neighbours use ResultData<TeacherData>. The teacher
     * lists are therefore parsed by different types.
     */
    @POST("teacher/getTeacherBySectionId")
    fun teacherList(@Header("Authorization") token: String, @Body params: String): Flowable<TeacherList>

    /**
     * Paged Teacher records from a listProcessByPage path, a suffix also used by several other
     * list calls in this interface.
     */
    @POST("teacher/listProcessByPage")
    fun teacherCheckList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Teacher>>

    //学员档案
    @POST("student/getStudentListByPage")
    fun getStudentListByPage(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Student>>

    //学员详情
    @POST("student/getStandardStudentByParams")
    fun studentDetail(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Student>>

    //  老教授
    @POST("concertteacher/createTeacher")
    fun addConcertTeacher(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    //  医院安排
    //分科结果
    @POST("student/listByTypePage")
    fun getStudentList(@Header("Authorization") token: String, @Body params: String): Flowable<StudentList>

    /**
     * Raw JsonObject response; the caller checks its fields directly instead of relying on a
     * ResultData envelope.
     */
    @POST("tutorchoice/choiceTutor")
    fun choiceTutor(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

    /**
     * Returns TeacherList unwrapped, while tutorList returns ResultData<Teacher> for similar
     * records.
     */
    @POST("tutorchoice/listQueryByStudentId")
    fun myTutorList(@Header("Authorization") token: String, @Body params: String): Flowable<TeacherList>

    /**
     * Paged inside the ResultData envelope, in contrast to myTutorList.
     */
    @POST("teacher/studentChoiceTutorList")
    fun tutorList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Teacher>>

    /**
     * Parsed into the dedicated unwrapped TutorList type.
     */
    @POST("tutorschedule/getStudentTutorListByPage")
    fun getStudentTutorList(@Header("Authorization") token: String, @Body params: String): Flowable<TutorList>

    /**
     * url selects the target endpoint, and url together with params identifies the choice. Data
     * comes back untyped.
     */
    @POST
    fun chooseStudent(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<JsonObject>>
    //医院安排

    @POST("transferschedule/getStudentTransferSections")
    fun getStudentTransferSections(@Header("Authorization") token: String, @Body params: String): Flowable<Turn>

    /**
     * Returns the same Turn type as getStudentTransferSections, so both responses share one model.
     */
    @POST("transferschedule/listStudentTransferScheduleByPage")
    fun turnList(@Header("Authorization") token: String, @Body params: String): Flowable<Turn>

    //人员-学生认定
    @POST("studentidentity/listAllData")
    fun studentIdentityList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<StudentIdentity>>

    /**
     * Deletion goes through a POST with the target described in params. Data is JsonNull.
     */
    @POST("activityattach/deleteAttachFile")
    fun deleteAttachFile(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * Creates an attachment record in a request separate from uploadActivityFile. Nothing in this
     * interface passes the upload's response into this call, so the caller does that through
     * params.
     */
    @POST("activityattach/createActivityFile")
    fun createActivityFile(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    @Multipart
    @POST
    fun uploadActivityFile(@Header("Authorization") token: String, @Part filePart: MultipartBody.Part, @Url url: String): Flowable<JsonObject>

    //---------------------------------------本院科室----------------------------------------
    //院区查询
    @POST("section/listAuthQueryByPage")
    fun rooms(@Header("Authorization") token: String, @Body params: String): Flowable<RoomList>

    //---------------------------------------工作统计---->教学活动----------------------------------------
    @POST
    fun workList(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<Work>>

    // 教学活动-表单
    @GET("teachactivity/getTeachActivityType/TeachActivityType")
    fun activityForms(@Header("Authorization") token: String): Flowable<ResultData<ArrayList<CommonType>>>

    //我参与的活动
    @POST("teachactivity/studentCanJoinTeachActivity")
    fun myActivity(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<TeachActivity>>

    //全部活动
    @POST("teachactivity/studentCanJoinTeachActivity")
    fun checkInEduList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<TeachActivity>>

    //教学活动列表
    @POST
    fun teachactivitys(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<TeachActivity>>

    //新增教学活动记录
    @POST("teachactivity/create")
    fun addActivity(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    //更新教学活动记录
    @POST("teachactivity/update")
    fun updateActivity(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    //发布/再次发布/结课教学活动
    @POST("teachactivity/issueTeachActivity")
    fun updateActivityState(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    //发布人
    @POST
    fun students(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<Student>>

    // 获取图片
    @GET
    fun resDetail(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<SectionRes>>

    // 活动添加参与人员
    @POST("activitymember/activityMemberCheckInCheck")
    fun checkInEduDetail(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<CheckInEduDetail>>

    /**
     * Returns the same CheckInEduDetail type as checkInEduDetail and changeOrCreateStudentTeacher.
     */
    @POST("activitymember/create")
    fun checkin(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<CheckInEduDetail>>

    /**
     * A delete sent as a POST with no body: the member identifier has to be in url, and Retrofit
     * sends an empty request body.
     */
    @POST
    fun deleteByMemberId(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<JsonNull>>

    /**
     * Same shape as deleteByMemberId: an empty POST body with the identifier carried in url.
     */
    @POST
    fun deleteByActivityTeacherId(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<JsonNull>>


    /**
     * url selects the source; results parse as CheckScore, the type also used by yearScore and
     * checkoutSectionList.
     */
    @POST
    fun checkScore(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<CheckScore>>

    /**
     * There is no body, so the activity identifier lives in url. Data parses as CheckIn, the
     * element type that signDetail returns as a list.
     */
    @POST
    fun getTeacherByActivity(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<CheckIn>>

    /**
     * Shares OutInRoom with inRoomList, so both url-selected lists use one model.
     */
    @POST
    fun myCheckIn(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<OutInRoom>>

    /**
     * Adds many members as a list in a single request; data is JsonNull.
     */
    @POST("activitymember/createJoinMemberList")
    fun createJoinMemberList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * The teacher counterpart of createJoinMemberList, posted to a different resource. Removal
     * goes through deleteByActivityTeacherId.
     */
    @POST("activityteachers/insertActivityTeachersList")
    fun createJoinTeacherList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * Untyped data inside the envelope; the caller reads fields by name.
     */
    @POST("teachactivity/getDataByActivityId")
    fun joinDetail(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //参与人员
    @POST("teachactivity/getActivityCheckDetail")
    fun signDetail(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<ArrayList<CheckIn>>>
    //---------------------------------------工作统计 工作日志----------------------------------------

    @POST("workloadlist/startMobileProcess")
    fun commitWork(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

    /**
     * Shares the startMobileProcess suffix with commitWork, commitRead and commitTeach. commitWork
     * returns a raw JsonObject, while this call and the next two return String data.
     */
    @POST("workloadmanagement/startMobileProcess")
    fun commitManage(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * Same shape as commitManage; only the resource segment of the path differs.
     */
    @POST("workloadreading/startMobileProcess")
    fun commitRead(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * Same shape again as commitManage and commitRead; only the resource segment changes.
     */
    @POST("workloadteaching/startMobileProcess")
    fun commitTeach(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * The lookup keys go in params; data is a single StudentProgress inside the envelope.
     */
    @POST("workloadprocess/getByStudentAndSectionId")
    fun getProgress(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<StudentProgress>>

    /**
     * Communication records, selected by whatever params holds.
     */
    @POST("workloadcommunication/listByWork")
    fun workloadCommunication(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Communication>>

    //---------------------------------------我的带教，导师评教-------------------------------------------
    @POST("tutortaskarrange/getListAuthQueryByPage")
    fun tutorTasks(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Task>>

    /**
     * Same Task type as tutorTasks and checkTasks, so all three task lists share one model.
     */
    @POST("tutortaskresult/listStudentTaskByPage")
    fun tasks(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Task>>

    /**
     * The dictionary type code is fixed in the path, yet this POST still requires a body. Data is
     * a list rather than a paged result.
     */
    @POST("dictionary/getByTypeCode/TutorTaskType")
    fun taskTypes(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<ArrayList<TaskType>>>

    // 获取图片
    @POST("tutortaskresultattach/getListAuthQueryByPage")
    fun taskAttachFile(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<AttachFile>>

    //发布任务
    @POST("tutortaskarrange/create")
    fun createTask(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //导师提交or编辑
    @POST("tutortaskresult/startProcess")
    fun commitTask(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    // 参与人员
    @POST("tutortaskresult/listProcessByPage")
    fun checkTasks(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Task>>

    //    评教
    @POST("studentevaluate/getEvaluateListByType")
    fun evaluateList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Evaluate>>

    //    已评教
    @POST("studentevaluate/getListAuthQueryByPage")
    fun evaluatedList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Evaluate>>

    /**
     * Another list of Evaluate records, the third such list alongside evaluateList and
     * evaluatedList.
     */
    @POST("studentevaluate/listProcessByPage")
    fun listApprovalEvaluateList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Evaluate>>

    /**
     * A GET with no body; data is a list reusing the Menus model as its element type.
     */
    @GET("studentevaluate/getMyEvaluateTypeList")
    fun evaluateTypes(@Header("Authorization") token: String): Flowable<ResultData<ArrayList<Menus>>>

    /**
     * Selector in url; data parses as Question.
     */
    @GET
    fun evaluateQuestions(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<Question>>

    /**
     * Raw JsonObject with no envelope; the caller reads the fields itself.
     */
    @GET
    fun evaluatePaper(@Header("Authorization") token: String, @Url url: String): Flowable<JsonObject>

    /**
     * url selects where the answers are posted and params carries them; data is JsonNull.
     */
    @POST
    fun commitEvaluate(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<JsonNull>>

    /**
     * Same shape as commitEvaluate; only the url the caller passes differs.
     */
    @POST
    fun evaluateCheck(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<JsonNull>>

    //获取问卷
    @POST("surveyanswer/getMySurveyVolume")
    fun askPapers(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Evaluate>>

    /**
     * Paired by path with askPapers under surveyanswer. Data is JsonNull.
     */
    @POST("surveyanswer/saveQuestionResult")
    fun commitPaper(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * url chooses the source. Unlike getTypes, data here parses as CommonType records in the paged
     * envelope rather than a plain list.
     */
    @POST
    fun getCommonTypes(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<CommonType>>

    @POST("/studentevaluate/startProcess")
    fun commitTeacherEvaluate(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<TalkData>>

    /**
     * Paged TalkData list, the same type commitTeacherEvaluate returns.
     */
    @POST("talknote/listQueryByPage")
    fun getTalkNoteList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<TalkData>>

    /**
     * Creating a note returns JsonNull data, so no identifier comes back.
     */
    @POST("talknote/startMobileProcess")
    fun createTalkNote(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    //---------------------------------------轮转信息----------------------------------------
    //    ================轮转变动
    @POST("transfercheckin/listPageByInSection")
    fun turnStudentList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Student>>

    /**
     * Counts parsed into SectionStudentNum, from the same transfercheckin resource that
     * turnStudentList queries.
     */
    @POST("transfercheckin/listInPageBySection")
    fun getSectionStudentNum(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<SectionStudentNum>>

    //---------------------------------------轮转变动 变动----------------------------------------
    @POST("transfercheckout/startMobileProcess")
    fun outRoom(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //---------------------------------------轮转变动 变动 调整申请----------------------------------------
    @POST("transferadjust/startProcess")
    fun changeTurn(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<RoomData>>

    /**
     * Returns ReviewList unwrapped, while reviewList below returns ResultData<Review>, so the two
     * are parsed differently.
     */
    @POST("transferadjust/listAuthQueryByPage")
    fun applyList(@Header("Authorization") token: String, @Body params: String): Flowable<ReviewList>

    //---------------------------------------轮转信息 变动 入科----------------------------------------
    @POST("transfercheckin/studentIsCheckout")
    fun studentIsCheckout(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Int>>

    /**
     * Creates on the same transfercheckin resource as studentIsCheckout, whose data is parsed as
     * Int. This call returns untyped data.
     */
    @POST("transfercheckin/create")
    fun inRoom(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //---------------------------------------轮转信息 变动 调整申请----------------------------------------
    // 我的变动
    @POST("transferadjust/listProcessByPage")
    fun reviewList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Review>>

    //轮转变动
    @POST
    fun inRoomList(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<OutInRoom>>

    //入离科
    @POST("transferschedule/listTransferAuthQueryByPage")
    fun roomList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<RoomData>>

    /**
     * Room records, the same type that turnGuideList yields.
     */
    @POST("transferschedule/myschedule")
    fun workingRoomList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Room>>

    /**
     * Room records again, from the turnguide resource, parsed with the same model as
     * workingRoomList.
     */
    @POST("turnguide/listPageByCurrentMajor")
    fun turnGuideList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Room>>

    /**
     * Paged SectionRes list, the type that resDetail returns for a single item.
     */
    @POST("transfereducationfile/getListQueryByPage")
    fun sectionResList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<SectionRes>>

    /**
     * Paged SectionGroup list; changes go through addStudentGroup.
     */
    @POST("studentgroup/getListAuthQueryByPage")
    fun sectionGroupList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<SectionGroup>>

    /**
     * One path serves both adding and updating, so params alone tells the two apart. Data is
     * JsonNull.
     */
    @POST("studentgroup/addAndUpdate")
    fun addStudentGroup(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * Student records from a studentgroup path, parsed with the shared Student model.
     */
    @POST("studentgroup/listStudentByPage")
    fun studentTeacherList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Student>>

    /**
     * Returns CheckInEduDetail, the same type the activity check-in calls use.
     */
    @POST("studentteacher/changeOrCreate")
    fun changeOrCreateStudentTeacher(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<CheckInEduDetail>>

    /**
     * Paged Shift list; getAttendanceConfig also returns Shift.
     */
    @POST("scheduleshift/getListAuthQueryByPage")
    fun shiftList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Shift>>

    //---------------------------------------考试系统----------------------------------------
    //考试-考试安排安排
    @POST
    fun onlineList(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<Exam>>



    //---------------------------------------公告新闻----------------------------------------

    //新闻通知
    @POST("infos/getListQueryByPage")
    fun newsList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<News>>

    /**
     * Same News type as newsList, so banner and list items share one model.
     */
    @POST("infos/listCarouselByPage")
    fun newsBanner(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<News>>

    /**
     * Paged NewsType list; paging goes in the body.
     */
    @POST("infotype/getListAuthQueryByPage")
    fun newsType(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<NewsType>>

    /**
     * AttachFile records, the same type taskAttachFile returns.
     */
    @POST("infoattach/getListQueryByPage")
    fun newsFile(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<AttachFile>>

    /**
     * A GET whose data is JsonNull. The news identifier must be in url, and only the envelope
     * outcome comes back.
     */
    @GET
    fun readNews(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<JsonNull>>

    //--------- -----------------  ----------出科考试申请-------------------------------------------------------
    @POST("checkouthospital/getListAuthQueryByPage")
    fun endingCheckList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<EndingCheck>>

    /**
     * Untyped JsonObject data; getDoctorPassRate returns the same shape from a different resource.
     */
    @POST("checkouthospital/passRate")
    fun getCompletionRate(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //出科考试结果
    @POST("examresult/passRate")
    fun getDoctorPassRate(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    /**
     * Parsed as CheckScore, like yearScore and checkScore.
     */
    @POST("checkoutsection/listQueryAll")
    fun checkoutSectionList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<CheckScore>>

    /**
     * A createOrUpdate path whose response is a raw JsonObject outside the envelope.
     */
    @POST("checkoutsection/createOrUpdate")
    fun updateCheckoutSection(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

    /**
     * A single CheckoutSection inside the envelope; the lookup keys go in params.
     */
    @POST("checkoutsection/getByPlanAndStudentId")
    fun getByPlanAndStudentId(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<CheckoutSection>>

    /**
     * CheckoutSectionPlan records, the same type getStudentCheckOutSectionList returns.
     */
    @POST("checkoutsectionplan/getPlanListByPage")
    fun getCheckOutSectionAssessmentList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<CheckoutSectionPlan>>

    /**
     * Same model as the assessment plan list above, from a different path on the same resource.
     */
    @POST("checkoutsectionplan/getStudentPlanListByPage")
    fun getStudentCheckOutSectionList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<CheckoutSectionPlan>>

    /**
     * Saves one entry; saveSkillVolumeScoreList posts many entries in a single request.
     */
    @POST("checkoutsectionstudent/saveSkillVolume")
    fun saveSkillVolumeScore(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * Batch form of saveSkillVolumeScore; data is JsonNull.
     */
    @POST("checkoutsectionstudent/saveSkillVolumeList")
    fun saveSkillVolumeScoreList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    //---------------------------------------带教申请----------------------------------------
    //获取导师列表
    @POST("teacher/listQueryTeacher")
    fun headmans(@Header("Authorization") token: String, @Body params: String): Flowable<TeacherList>


    //专业列表
    @POST("major/listAuthQueryByPage")
    fun majors(@Header("Authorization") token: String, @Body params: String): Flowable<MajorList>


    /**
     * Returns String data, as startLeaveHospitalApply does.
     */
    @POST("leavehospital/addHalfWay")
    fun addLeaveHospital(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * url selects the listing; results parse as StopStudy, the type also used by the trainpause
     * lists.
     */
    @POST
    fun leaveHospital(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<StopStudy>>

    /**
     * String data inside the envelope; params carries everything the request needs.
     */
    @POST("leavehospital/startProcess")
    fun startLeaveHospitalApply(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    //---------------------------------------查询患者-新增患者----------------------------------------
    //新增患者
    @POST("patients/addPatientAndAdmission")
    fun addSicker(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * Data is parsed as String, like addSicker.
     */
    @POST("diseases/create")
    fun addDisease(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * Parsed into SickerList directly, without the ResultData envelope.
     */
    @POST("admissions/listByParamsPage")
    fun sickerHistorys(@Header("Authorization") token: String, @Body params: String): Flowable<SickerList>

    /**
     * Untyped JsonObject data inside the envelope.
     */
    @POST("inpatientcase/startMobileProcess")
    fun commitSickNote(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //-----------------------------轮转------------------------------------------轮转调整

    //起始轮转信息
    @POST("transferschedule/getStudentCurrentTransferSections")
    fun turnInfo(@Header("Authorization") token: String, @Body params: String = "{}"): Flowable<ResultData<Row>>

    // 本月人员分类
    @POST("leadingcockpit/getTraineesMonthNum")
    fun getMothIdentityNum(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<StatisticItem>>

    /**
     * Data parses as YearStatistic, while getMothIdentityNum and getTraineesTotal return
     * StatisticItem.
     */
    @POST("leadingcockpit/getTraineesNum")
    fun getTraineesNum(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<YearStatistic>>

    /**
     * Raw JsonObject with no envelope, unlike its leadingcockpit neighbours.
     */
    @POST("leadingcockpit/getTrainingTotal")
    fun getTrainingTotal(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

    /**
     * StatisticItem records, the same type getMothIdentityNum and getRankList return.
     */
    @POST("studentstatistics/listSignupIdentityByParams")
    fun getTraineesTotal(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<StatisticItem>>

    /**
     * Untyped JsonObject data; the caller picks the fields it shows.
     */
    @POST("account/getActionBodyTips")
    fun getTips(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //distinguishType ---> 分类统计
    @POST
    fun getLineChart(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<LineChartItem>>

    //distinguishType ---> 分类统计
    @POST
    fun getRankList(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<StatisticItem>>

    /**
     * url selects the source; data stays untyped.
     */
    @POST
    fun getRangeByPlanId(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<JsonObject>>

    //sickers_my
    @POST("diseases/getListAuthQueryByPage")
    fun illnessHistory(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<IllnessData>>


    //mine-teachTrain
    @POST("teachertrainresult/getListQueryByPage")
    fun myTeacherTrain(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<TeacherTrain>>

    /**
     * TeacherTrain records from the listProcessByPage suffix, the same model as myTeacherTrain.
     */
    @POST("teachertrainresult/listProcessByPage")
    fun teacherTrainCheckList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<TeacherTrain>>

    /**
     * Untyped data inside the envelope.
     */
    @POST("teachertrainresult/startMobileProcess")
    fun joinTeacherTrain(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    /**
     * Third list using TeacherTrain, so all training lists share one model.
     */
    @POST("teachertrain/getListAuthQueryByPage")
    fun teacherTrainList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<TeacherTrain>>

    /**
     * url chooses the source; data parses as Progress.
     */
    @POST
    fun progress(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<Progress>>

    //---------------------------------------督导----------------------------------------
    @POST("superviseplan/getListAuthQueryByPage")
    fun superviseList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Supervise>>

    /**
     * A GET with the identifier in url; same Supervise type as superviseList.
     */
    @GET
    fun getSupervise(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<Supervise>>

    /**
     * Creation returns JsonNull. publishSupervise posts to the update path instead and returns raw
     * JSON.
     */
    @POST("superviseplan/create")
    fun addSupervise(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * Posts to the update path; the response is a raw JsonObject outside the envelope.
     */
    @POST("superviseplan/update")
    fun publishSupervise(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

    /**
     * SuperviseSchedule records from superviseplanlist.
     */
    @POST("superviseplanlist/getListAuthQueryByPage")
    fun superviseSchedule(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<SuperviseSchedule>>

    /**
     * Same resource as superviseSchedule but a different list path, parsed into the same type.
     */
    @POST("superviseplanlist/getListQueryByPage")
    fun superviseDetailList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<SuperviseSchedule>>

    /**
     * A third resource parsed into SuperviseSchedule. Gson leaves any field unset that a given
     * response lacks.
     */
    @POST("teachvolume/getListQueryByPage")
    fun superviseSectionList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<SuperviseSchedule>>

    /**
     * Update with a raw JsonObject response outside the envelope.
     */
    @POST("superviseplanlist/update")
    fun commitSuperviseSchedule(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

    //---------------------------------------形成性评价----------------------------------------
    @POST
    fun formativeEvaluateList(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<FormativeEvaluate>>

    /**
     * url selects the list; records parse as FormativeEvaluateDetail.
     */
    @POST
    fun formativeEvaluateDetailList(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<FormativeEvaluateDetail>>

    /**
     * A GET with the code in url; data parses as FormativeEvalTechVolume.
     */
    @GET
    fun getFormativeQuestionsByCode(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<FormativeEvalTechVolume>>

    /**
     * Answer detail parsed as FormativeEvalQuestion; the keys go in params.
     */
    @POST("formativeevaluate/getAnswerDetail")
    fun getFormativeAnswerDetail(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<FormativeEvalQuestion>>

    /**
     * Saving returns JsonNull data.
     */
    @POST("formativeevaluate/saveQuestionResult")
    fun saveFormativeEvaluate(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    //< 轮转信息--请假情况
    @GET
    fun getByLeaveId(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<JsonObject>>

    /**
     * A GET with the identifier in url; untyped data, like getByLeaveId.
     */
    @GET
    fun getProcessId(@Header("Authorization") token: String, @Url url: String): Flowable<ResultData<JsonObject>>

    //< 轮转调整申请合理性
    @POST("workloadprocess/getByScoreByStudentId")
    fun getScore(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //批量评分
    @POST("skillexamscore/batchUpdateScore")
    fun batchUpdateScore(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //技能体系维护 新增 （子表，根据主表id获取子表id集合）
    @GET
    fun getItemByVolumeId(
            @Header("Authorization") token: String,
            @Url url: String
    ): Flowable<ResultData<SkillDetail>>

    /**
     * Same SkillDetail type as getItemByVolumeId, fetched by POST with a body instead of a url.
     */
    @POST("skillexamscore/getVolumeItemData")
    fun skillDetailList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<SkillDetail>>

    /**
     * url selects the list; records parse as SkillCheck.
     */
    @POST
    fun skillCheckList(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<SkillCheck>>

    /**
     * Student records from a path whose resource segment starts with an uppercase letter, unlike
     * most paths here. The spelling is sent exactly as written.
     */
    @POST("skillExamStudent/getListQueryByPage")
    fun skillStudentList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Student>>

    /**
     * Update returns JsonNull data.
     */
    @POST("skillexamrecord/update")
    fun skillUpdate(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    /**
     * Skill records from the checkindex resource.
     */
    @POST("checkindex/listByPageByType")
    fun skillList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Skill>>

    /**
     * Adding returns JsonNull data.
     */
    @POST("abilityskill/addSkillByStudent")
    fun addSkillByStudent(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonNull>>

    //绑定设备
    @POST("account/bindingDevice")
    fun bindingDevice(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

    //小于时间段
    @POST("attendancerecord/checkLastRecord")
    fun checkLastRecord(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<JsonObject>>

    //列表
    @POST("leavetype/listAuthQueryByPage")
    fun leavetype(@Header("Authorization") token: String, @Body params: String): Flowable<LeaveTypeList>

    //列表 我的请假申请
    @POST("leaverecord/listAuthQueryByPage")
    fun leaveList(@Header("Authorization") token: String, @Body params: String): Flowable<LeaveList>

    //列表 请假审批
    @POST("leaverecord/listProcessByPage")
    fun leaveCheckList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Leave>>

    /**
     * url chooses the endpoint and params carries the request; data is JsonNull.
     */
    @POST
    fun leaveCheck(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<JsonNull>>

    /**
     * Shares the startMobileProcess suffix with finishLeave and stopStudy; all three return String
     * data.
     */
    @POST("leaverecord/startMobileProcess")
    fun createLeave(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * Same shape as createLeave, on a different resource.
     */
    @POST("leavereturn/startMobileProcess")
    fun finishLeave(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * Same shape as createLeave and finishLeave.
     */
    @POST("trainpause/startMobileProcess")
    fun stopStudy(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * StopStudy records, the same type trainPauseList and leaveHospital return.
     */
    @POST("trainpause/listProcessByPage")
    fun stopStudyCheckList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<StopStudy>>

    /**
     * Paged StopStudy list; paging goes in params.
     */
    @POST("trainpause/getListAuthQueryByPage")
    fun trainPauseList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<StopStudy>>

    //考勤相关

    @POST("configparameter/getAPPConfig")
    fun getAttendanceAPPConfig(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * Data parses as Shift, the model shiftList also uses.
     */
    @POST("attendconfig/selectByShiftId")
    fun getAttendanceConfig(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<Shift>>

    /**
     * String data; what it holds depends on the code sent in params.
     */
    @POST("configparameter/getConfigByCode")
    fun getConfigParamsByCode(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * String data inside the envelope, like getAttendanceAPPConfig.
     */
    @POST("attendancerecord/getAttendanceConfig")
    fun getAttendanceCanCheckAPPConfig(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * 获取考勤时间
     */
    @POST("config/getNowTime")
    fun getNowTime(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<String>>

    /**
     * Parsed directly into CheckingInRecord, not wrapped in ResultData.
     */
    @POST("attendancerecord/getAttendanceRecord")
    fun getAttendanceRecord(@Header("Authorization") token: String, @Body params: String): Flowable<CheckingInRecord>

    /**
     * Like getCommonTypes, url selects the source, but here data is a plain list of CommonType.
     */
    @POST
    fun getTypes(@Header("Authorization") token: String, @Body params: String, @Url url: String): Flowable<ResultData<ArrayList<CommonType>>>

    /**
     * Paged AttendanceData list from a listProcessByPage path.
     */
    @POST("attendancerecord/listProcessByPage")
    fun attendanceRecordExamineList(@Header("Authorization") token: String, @Body params: String): Flowable<ResultData<AttendanceData>>

    /**
     * Raw JsonObject response with no envelope, so the caller reads the outcome from its fields.
     */
    @POST("attendancerecord/create")
    fun checkingIn(@Header("Authorization") token: String, @Body params: String): Flowable<JsonObject>

}
