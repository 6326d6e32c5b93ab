/*
 * Holds the server endpoint strings as compile-time constants in one singleton, plus a single
 * mutable flag. Two entries are complete URLs. Every other entry is a relative path that a caller
 * must join to some base address. Entries containing %s are templates: the caller fills in exactly
 * one argument before the path is usable. Several names share an identical path string. The
 * constants are inlined at their use sites, so the only runtime state here is isTest.
 */
package com.obdera.assistant.network

/**
 * Members declared const val are copied into the calling code at compile time. Reading them
 * therefore never initialises this object; only touching isTest does. A changed path reaches
 * callers only when those callers are recompiled. Because they are compile-time constants, the
 * values may also be used inside annotation arguments.
 */
object Apis {
    /**
     * This is a full http URL to a static .json resource, not a path under the API base. It has to
     * be requested as it stands rather than appended to a base address.
     */
    const val getVersion = "http://app.example/public/hxupdate.json"
    /**
     * This is also a complete URL to a static .json file, like getVersion, so it does not depend
     * on whatever base the relative paths use.
     */
    const val getHospital = "http://app.example/public/hospital.json"
    /**
     * This path and most of those that follow have no leading slash. Under standard relative-URL
     * resolution they are placed after the base address's last directory. For example, a base
     * ending in /api/ makes this /api/account/sendVerificationCode.
     */
    const val GET_CODE = "account/sendVerificationCode"
    const val login = "account/login"
    const val getMyUserInfo = "account/getMyUserInfo"
    const val FORGET = "account/forgetPassword"
    const val teacherQuery = "teacher/getListAuthQueryByPage"
    const val getResponseMan = "staff/getListQueryByPage"
    const val speakers = "staff/listAuthQueryByPage"
    const val majors = "major/listAuthQueryByPage"
    const val getMajorList = "major/getListQueryByPage"
    /**
     * This path contains one %s placeholder, which must be filled before sending. For example,
     * String.format(Apis.resetPassword, "42") yields "account/resetPassword/42". Used unformatted,
     * the literal %s stays in the path.
     */
    const val resetPassword = "account/resetPassword/%s"
    const val resetDevice = "account/resetDevice"
    const val headmans = "teacher/listQueryTeacher"
    /**
     * This path starts with a slash, unlike most entries. Under standard relative-URL resolution a
     * leading slash replaces the base's entire path. With a base ending in /api/ this resolves to
     * /role/getListQueryByPage, not /api/role/getListQueryByPage.
     */
    const val roleList = "/role/getListQueryByPage"
    /**
     * This path also has a leading slash, so under standard resolution it resolves from the host
     * root instead of beneath the base path used by login and the others.
     */
    const val provinceList = "/area/listByPage/province"

    //按科室获取老师列表
    const val teacherList = "teacher/getTeacherBySectionId"

    //创建请假记录
    const val createLeave = "leaverecord/startMobileProcess"

    /**
     * This path has a leading slash as well, and resolves from the host root like roleList and
     * provinceList.
     */
    const val getDynamicQRCodeConfig = "/configparameter/getDynamicQRCodeConfig"

    // 获取字典内容
    const val dictionaryData = "dictionary/getByTypeCode/%s"

    //查询当前用户打卡状态
    const val getAndCheck = "teachrecord/checkCheckInStatus"

    /**
     * This path needs one argument formatted into its trailing %s segment.
     */
    const val getByTeacherId = "courseteacher/getTeacherByStaffId/%s"

    const val turnInfo = "transferschedule/getStudentCurrentTransferSections"

    //查询学员信息
    const val turnStudentList = "transfercheckin/listPageByInSection"

    //确认接班
    const val inRoom = "transfercheckin/create"

    //获取已接班的列表
    const val inRoomList = "transfercheckin/listPageBySection"

    const val getSectionStudentNum = "transfercheckin/listInPageBySection"

    const val studentIsCheckout = "transfercheckin/studentIsCheckout"

    const val workingRoomList = "transferschedule/myschedule"

    const val turnList = "transferschedule/listStudentTransferScheduleByPage"

    const val roomList = "transferschedule/listTransferAuthQueryByPage"

    const val rooms = "section/listAuthQueryByPage"

    const val sectionList = "section/getListQueryByPage"

    const val outRoom = "transfercheckout/startMobileProcess"

    const val outCheck = "transfercheckout/approvalProcess"

    //转班审批
    const val turnCheck = "transferadjust/approvalProcess"

    //出班审批流程
    const val outRoomList = "transfercheckout/listProcessByPage"

    //转班审批流程
    const val reviewList = "transferadjust/listProcessByPage"

    //申请转班
    const val applyList = "transferadjust/listAuthQueryByPage"


    //获取科室轮转安排列表
    const val checkoutSection = "checkoutsection/listQueryAll"

    //获取流程节点
    const val progress = "workflows/getFlowData"

    //获取审批详情
    const val getProcessId = "transfercheckout/getById/%s"

    //当前登录用户的教学记录;(我的教学记录)
    const val lessonRecords = "teachrecord/getListAuthQueryByPage"

    // 请假紀錄
    const val leaveList = "leaverecord/listAuthQueryByPage"

    /**
     * The string is identical to notifyStudent. They are separate constants, so changing one
     * leaves the other pointing at the old path.
     */
    const val getTeacherStudents = "transferschedule/getTransferStudentByTeacher"

    const val getStudentListByPage = "student/getStudentListByPage"

    const val getTips = "account/getActionBodyTips"

    const val privacyAgreement = "account/getPrivacyAgreement"

    const val userAgreement = "account/getUserAgreement"

    const val uploadfile = "account/uploadfile"

    const val getConfigParamsByCode="configparameter/getConfigByCode"

    const val updateAvatar="staff/updateAvatar"
    const val updateMobile="staff/updateMobile"
    const val updateInfo="staff/updateInfo"
    const val leavetype="leavetype/listAuthQueryByPage"

    /**
     * This path needs one argument substituted for %s, which becomes the last path segment after
     * changeRole/.
     */
    const val changeRole="role/changeRole/%s"

    const val getStudentList="student/listByTypePage"
    /**
     * This has the same value as getTeacherStudents. Both constants would need editing to move the
     * endpoint.
     */
    const val notifyStudent="transferschedule/getTransferStudentByTeacher"
    const val getMyRoles="role/getMyRoles"
    const val sendMsg="message/create"
    const val getMyMessage="message/getMyMessage"
    const val getOneMsg="message/getByParams"

    const val updateMessageStatus="messageList/updateByMessageId"

    const val getOneTypeMessages="message/getOneTypeMessages"
    const val teacherLessons="teachschedulelist/getListAuthQueryByPage"
    const val lessonsChange="teachscheduleadjust/getListAuthQueryByPage"
    const val getTraineesNum="leadingcockpit/getTraineesNum"
    const val getMothIdentityNum="leadingcockpit/getTraineesMonthNum"
    const val getTrainingTotal="leadingcockpit/getTrainingTotal"
    const val joinCourse="coursemember/create"
    const val comment="coursecomment/create"
    const val getComment="coursecomment/getCommentListByPage"
    const val hotCourse="course/getHotCourseListByPage"
    /**
     * This path needs one argument substituted for %s at the end of the path.
     */
    const val courseVideo="courseware/getById/%s"
    const val collect="coursecollection/collection"
    /**
     * This path needs one argument substituted for %s. Without formatting, the request path ends
     * in a literal %s.
     */
    const val isCollection="coursecollection/getByCourseId/%s"

    const val saveProgress="courseprocess/create"

    const val myScoreList="courseexam/getListAuthQueryByPage"
    const val newsList="infos/getListQueryByPage"
    const val newsBanner="infos/listCarouselByPage"
    const val newsType="infotype/getListAuthQueryByPage"
    const val newsFile="infoattach/getListQueryByPage"

    const val courseCheckIn="teachrecord/checkInOrOut"
    const val getNowTime="config/getNowTime"
    /**
     * This path needs one argument substituted for %s as its final segment.
     */
    const val readNews="infos/addClickCount/%s"
    const val courseChapterList="coursechapter/getListQueryByPage"
    const val studentFormativeByPage="formativeevaluate/studentFormativeByPage"
    const val studentFormativeDetailByPage="formativeevaluate/getDetailByPage"
    const val teacherFormativeByPage="formativeevaluate/teacherFormativeByPage"
    const val saveFormativeEvaluate="formativeevaluate/saveQuestionResult"
    /**
     * This path needs one argument substituted for %s as its final segment.
     */
    const val getFormativeQuestionsByCode="formativeevaluate/viewModule/%s"
    const val getFormativeAnswerDetail="formativeevaluate/getAnswerDetail"

    const val teacherChangeLessons="teachschedulelist/listTeacherAuthQueryByPage"
    const val getAttendanceAPPConfig="configparameter/getAPPConfig"
    const val getCourseList="teachcourse/listAuthQueryByPage"
    const val addActivity="teachactivity/create"
    const val getTeacherList="teacher/getListQueryByPage"
    const val createJoinMemberList="activitymember/createJoinMemberList"
    /**
     * This path needs one argument substituted for %s as its final segment.
     */
    const val getTeacherByActivity="activityteachers/getByActivityId/%s"
    const val createJoinTeacherList="activityteachers/insertActivityTeachersList"
    /**
     * Unlike dictionaryData, this entry already ends with a fixed last segment, TeachActivityType.
     * It needs no formatting.
     */
    const val activityForms="teachactivity/getTeachActivityType/TeachActivityType"
    const val teachactivitys="teachactivity/getListAuthQueryByPage"
    const val checkInEduList="teachactivity/studentCanJoinTeachActivity"
    const val signDetail="teachactivity/getActivityCheckDetail"
    /**
     * This path needs one argument substituted for %s.
     */
    const val deleteByActivityTeacherId="activityteachers/deleteById/%s"
    /**
     * The path text is identical to deleteByActivityTeacherId, including its %s. Both resolve to
     * the same endpoint once formatted with the same argument.
     */
    const val deleteByTeacherId="activityteachers/deleteById/%s"
    const val updateActivity="teachactivity/update"
    const val joinDetail="teachactivity/getDataByActivityId"
    const val updateActivityState="teachactivity/issueTeachActivity"
    const val saveEval="teachactivity/saveQuestionResult"

    const val createActivityFile="activityattach/createActivityFile"
    /**
     * This path needs one argument substituted for %s, which is appended after
     * uploadActivityFile/.
     */
    const val uploadActivityFile="activityattach/uploadActivityFile/%s"
    const val deleteAttachFile="activityattach/deleteAttachFile"
    /**
     * This path needs one argument substituted for %s. classRes and classFiles below follow the
     * same pattern under different path names.
     */
    const val classAllRes="activityattach/getAttachByActivityId/%s"
    const val classRes="activityattach/getActivityPhotoByActivityId/%s"
    const val classFiles="activityattach/getClassAttachByActivityId/%s"

    /**
     * This path needs one argument substituted for %s as the final segment.
     */
    const val deleteByMemberId="activitymember/deleteById/%s"
    const val checkin="activitymember/create"
    const val checkInEduDetail="activitymember/activityMemberCheckInCheck"

    const val addDisease="diseases/create"
    const val addSicker="patients/addPatientAndAdmission"
    const val sickerHistorys="admissions/listByParamsPage"
    const val illnessHistory="diseases/getListAuthQueryByPage"
    const val choiceTutor="tutorchoice/choiceTutor"
    const val chooseEachOtherList="tutorchoice/listQueryStudent"

    const val teacherCourse="course/getListQueryByPage"
    const val hotTeachers="courseteacher/getRecommendTeacherListByPage"
    const val skillList="checkindex/listByPageByType"
    const val getByPlanAndStudentId="checkoutsection/getByPlanAndStudentId"
    const val checkTeaching="workloadteaching/approvalProcess"
    const val getStudentTutorList="tutorschedule/getStudentTutorListByPage"
    const val createTask="tutortaskarrange/create"
    const val chooseCourse="studentcourse/create"
    const val myLessons="studentcourse/getListAuthQueryByPage"
    const val myTutorList="tutorchoice/listQueryByStudentId"
    const val tasks="tutortaskresult/listStudentTaskByPage"
    const val evaluateTypes="studentevaluate/getMyEvaluateTypeList"

    /**
     * This path needs one argument substituted for %s after getQuestionAndOptionByVolumeId/.
     */
    const val evaluateQuestions="studentevaluate/getQuestionAndOptionByVolumeId/%s"

    const val allLessons="studentcourse/listStudentChoiceCourseByPage"

    const val evaluatedList="studentevaluate/getListAuthQueryByPage"

    const val evaluateList="studentevaluate/getEvaluateListByType"

    /**
     * This path needs one argument substituted for %s after getEvalTeachVolumeByCode/.
     */
    const val evaluatePaper="studentevaluate/getEvalTeachVolumeByCode/%s"

    const val commitEvaluate="studentevaluate/saveQuestionResult"

    /**
     * This is the only path in its group with a leading slash. Under standard resolution it is
     * taken from the host root, not beneath the base path.
     */
    const val commitTeacherEvaluate="/studentevaluate/startProcess"


    const val changeTurn="transferadjust/startProcess"

    /**
     * The same string appears again as myCheckOut. The two constants are independent copies.
     */
    const val getStudentTransferSections="transferschedule/getStudentTransferSections"
    const val tutorList="teacher/studentChoiceTutorList"
    const val changeLessonCheckList="teachscheduleadjust/listProcessByPage"
    const val changeLesson="teachscheduleadjust/startMobileProcess"
    const val checkLessonChange="teachscheduleadjust/approvalProcess"
    /**
     * The value equals standardStudent. Editing one constant leaves the other unchanged.
     */
    const val studentList="student/getStandardStudentListByPage"
    const val studentDetail="student/getStandardStudentByParams"
    const val studentidentity="studentidentity/listAllData"

    const val newLessonTeacher="staff/listStaffButStudentNoJurisdiction"

    const val getStandardsection="standardsection/getListQueryByPage"

    /**
     * This path is dictionaryData's template already formatted with the code TutorTaskType, so it
     * is used without String.format.
     */
    const val taskTypes="dictionary/getByTypeCode/TutorTaskType"

    const val listApprovalEvaluateList="studentevaluate/listProcessByPage"

    const val evaluateApproval="studentevaluate/approvalProcess"

    const val getMyFunctions="approlefunction/getMyFunctions"

    const val checkTasks="tutortaskresult/listProcessByPage"

    const val checkTask="tutortaskresult/approvalProcess"

    const val tutorTasks="tutortaskarrange/getListAuthQueryByPage"

    const val taskAttachFile="tutortaskresultattach/getListAuthQueryByPage"

    const val commitTask="tutortaskresult/startProcess"

    const val staffList="staff/listStaffPageByStudentAndTeacher"

    const val taskStudents="tutorschedule/getTutorStudentListByPage"
    /**
     * The value equals saveSkillVolumeScoreList; both name the same path.
     */
    const val saveSkillVolumeList="checkoutsectionstudent/saveSkillVolumeList"
    const val standardStudent="student/getStandardStudentListByPage"

    const val changePassword="account/changePassword"

    const val getGoAbroadAreas="foreignaffairs/getGoAbroadAreas"

    const val addSupervise="superviseplan/create"
    const val publishSupervise="superviseplan/update"
    const val getScore="workloadprocess/getByScoreByStudentId"
    const val superviseList="superviseplan/getListAuthQueryByPage"

    const val superviseSchedule="superviseplanlist/getListAuthQueryByPage"
    const val superviseDetailList="superviseplanlist/getListQueryByPage"
    const val commitSuperviseSchedule="superviseplanlist/update"
    /**
     * This path needs one argument substituted for %s after getById/.
     */
    const val getSupervise="superviseplan/getById/%s"

    const val superviseSectionList="teachvolume/getListQueryByPage"

    const val myTeacherTrain="teachertrainresult/getListQueryByPage"
    const val joinTeacherTrain="teachertrainresult/startMobileProcess"
    const val teacherCheckList="teacher/listProcessByPage"
    const val teacherCheck="teacher/approvalProcess"
    const val teacherTrainList="teachertrain/getListAuthQueryByPage"
    const val teacherTrainCheckList="teachertrainresult/listProcessByPage"
    const val teacherTrainCheck="teachertrainresult/approvalProcess"
    const val hospitalScore="annualexamscore/listNowMajor"

    const val yearScore="annualexamscore/listHospitalScore"

    const val simulatedScore="annualexamscore/getSimulatedListAuthQueryByPage"

    const val lib="examlib/getListParams"

    const val commitPractice="exampractice/addList"

    const val libQuestion="examquestion/getRandomQuestionByPage"

    const val getQuestionType="examquestiontype/getListAuthQueryByPage"

    /**
     * This path is identical to paperList. Both constants reach the same endpoint.
     */
    const val testExamList="examvolume/listByQueryPage"

    const val paperList="examvolume/listByQueryPage"

    /**
     * This path needs one argument substituted for %s after getById/.
     */
    const val getExamInfo="examvolume/getById/%s"
    const val getQuestion="examvolumequestion/getVolumeQuestionPage"
    const val getTalkNoteList="talknote/listQueryByPage"
    const val createTalkNote="talknote/startMobileProcess"

    const val getStuToSection="leadingcockpit/getStuToSection"

    const val getEducationSectionRank="trainingevaluationstatistics/listSectionByParams"

    const val getStuToSectionRank="sectionevaluatestatistics/listSectionByParams"

    const val getStuToPlace="trainingevaluationstatistics/getStuToPlace"


    const val commitSickNote = "inpatientcase/startMobileProcess"
    const val commitPaper = "surveyanswer/saveQuestionResult"
    const val askPapers = "surveyanswer/getMySurveyVolume"
    /**
     * This path needs one argument substituted for %s after getQuestionAndOptionByVolumeId/.
     */
    const val askPaper = "surveyanswer/getQuestionAndOptionByVolumeId/%s"
    const val commitWork = "workloadlist/startMobileProcess"
    const val commitRead = "workloadreading/startMobileProcess"
    const val commitTeach = "workloadteaching/startMobileProcess"
    const val commitManage = "workloadmanagement/startMobileProcess"

    const val caseCheckList = "inpatientcase/listProcessByPage"
    const val workCheckList = "workloadlist/listProcessByPage"
    const val readingCheckList = "workloadreading/listProcessByPage"
    const val teachingCheckList = "workloadteaching/listProcessByPage"
    const val manageCheckList = "workloadmanagement/listProcessByPage"
    const val leaveCheckList = "leaverecord/listProcessByPage"
    const val checkCase = "inpatientcase/approvalProcess"
    const val checkWork = "workloadlist/approvalProcess"
    const val checkReading = "workloadreading/approvalProcess"
    const val checkManage = "workloadmanagement/approvalProcess"
    const val checkLastRecord = "attendancerecord/checkLastRecord"
    const val getSuperviseRank="supervisestatistics/listMajorByParams"//督导检查成绩排行榜

    const val workloadCommunication="workloadcommunication/listByWork"//教导沟通列表


    const val caseList = "inpatientcase/getListAuthQueryByPage"
    const val checkoutHospital = "checkouthospital/getListAuthQueryByPage"
    const val workList = "workloadlist/getListAuthQueryByPage"
    const val readingList = "workloadreading/getListAuthQueryByPage"
    const val teachingList = "workloadteaching/getListAuthQueryByPage"
    const val manageList = "workloadmanagement/getListAuthQueryByPage"



    const val checkingIn ="attendancerecord/create"
    const val getAttendanceConfig ="attendconfig/selectByShiftId"
    const val getAttendanceCanCheckAPPConfig="attendancerecord/getAttendanceConfig"
    const val shiftList="scheduleshift/getListAuthQueryByPage"
    //签到打卡记录
    const val getAttendanceRecord="attendancerecord/getAttendanceRecord"

    const val finishLeave="leavereturn/startMobileProcess"
    /**
     * This path needs one argument substituted for %s after getByLeaveId/.
     */
    const val getByLeaveId="leavereturn/getByLeaveId/%s"

    const val attendanceRecordExamineList = "attendancerecord/listProcessByPage"//考勤记录审批列表
    const val attendanceRecordApproval = "attendancerecord/approvalProcess"
    const val stopStudyCheckList = "trainpause/listProcessByPage"//停训审批
    const val stopStudy = "trainpause/startMobileProcess"
    const val trainPauseList = "trainpause/getListAuthQueryByPage"


    const val startLeaveHospitalApply="leavehospital/startProcess"//出院申请送审
    const val leaveHospitalList="leavehospital/getListAuthQueryByPage"//出院申请列表
    const val leaveHospitalApprovalProcess="leavehospital/approvalProcess"//审核
    const val leaveHospitalProcessList="leavehospital/listProcessByPage"//审核列表
    const val addLeaveHospital="leavehospital/addHalfWay"

    const val myCheckIn="transfercheckin/listMyCheckIn"
    const val myCheckOut="transferschedule/getStudentTransferSections"
    const val leaveCheck="leaverecord/approvalProcess"
    const val returnCheck="leavereturn/approvalProcess"

    const val chooseStudent="tutorchoice/startProcess"
    const val refuseStudent="tutorchoice/refuse"

    /**
     * The value equals rankList. The two are separate constants with the same path text.
     */
    const val myExam="examanswer/listByPage"

    const val rankList="examanswer/listByPage"

    /**
     * This path needs one argument substituted for %s after getEntityById/.
     */
    const val getExam="examanswer/getEntityById/%s"

    const val saveExamStartInfo="examanswer/saveExamStartInfo"

    const val commitExam="examanswerresult/saveAnswer"

    const val onlineList="examplan/getMyPlan"

    const val planList="examplan/getListAuthQueryByPage"

    const val createPlanAndUser="examplan/createPlanAndUser"

    const val getProgress="workloadprocess/getByStudentAndSectionId"

    /**
     * This path needs one argument substituted for %s after getMyEnrollInfoByCourseId/.
     */
    const val courseIsJoin="coursemember/getMyEnrollInfoByCourseId/%s"

    const val examRate="examanswer/getPersonAnalysis"

    const val checkStopStudy="trainpause/approvalProcess"

    const val getDoctorPassRate="examresult/passRate"
    const val getMedicalPassRateRank="examstatistics/getMedicalPassRateRank"
    const val getPassFinalTestRank="examstatistics/getPassFinalTestRank"
    const val getLeaveRecord="trainsignupreport/getDeptLeaveListNumber"
    const val geYearDoctorExamResult="trainsignupreport/geYearDoctorExamResult"
    const val getEnrollNum="studentstatistics/listSignupIdentityByParams"
    const val getYearFinishNum="studentstatistics/listCompletionIdentityByParams"
    const val getCompletionRate="checkouthospital/passRate"

    const val addStudentGroup = "studentgroup/addAndUpdate"
    const val studentTeacherList = "studentgroup/listStudentByPage"

    const val getFunctionsByTree="approlefunction/listTree"
    const val addMyFavoriteMenus="appfunctionfavorite/operationFavorite"
    const val getMyFavoriteFunctions="appfunctionfavorite/listAuthQueryParams"

    /**
     * This path needs one argument substituted for %s. The route differs from dictionaryData,
     * which uses getByTypeCode, although both take a single code.
     */
    const val dictionaryDataByCode="dictionary/getDictionaryDataByCode/%s"

    const val faultQuestion="examincorrect/getRandomIncorrectQuestionByPage"

    const val bindingDevice="account/bindingDevice"//绑定设备账号
    /**
     * This path needs one argument substituted for %s after getByPlanId/.
     */
    const val getRangeByPlanId="checkoutsectionplanrange/getByPlanId/%s"
    const val getCheckOutSectionAssessmentList="checkoutsectionplan/getPlanListByPage"//获取出科给与评议列表
    const val getStudentCheckOutSectionList="checkoutsectionplan/getStudentPlanListByPage"//获取学员出科考试列表
    const val examStudentList="staff/listByStaff"
    const val updateCheckoutSection="checkoutsection/createOrUpdate"
    /**
     * This path needs one argument substituted for %s after getListByVolumeId/.
     */
    const val getItemByVolumeId="skillvolumeitem/getListByVolumeId/%s"
    const val skillUpdate="skillexamrecord/update"
    /**
     * The value equals saveSkillVolumeList, while saveSkillVolumeScore below uses the singular
     * saveSkillVolume path.
     */
    const val saveSkillVolumeScoreList="checkoutsectionstudent/saveSkillVolumeList"
    const val saveSkillVolumeScore="checkoutsectionstudent/saveSkillVolume"
    const val sectionGroupList="studentgroup/getListAuthQueryByPage"//分组数据
    const val sectionGroupStudentList="studentgroup/getNoGroupStudent"//分组学员数据

    const val skillDetailList="skillexamscore/getVolumeItemData"

    /**
     * The segment skillExam uses capital letters, unlike skillexaminfo below. URL paths are
     * case-sensitive apart from scheme and host, so the capitals must be kept exactly as written.
     */
    const val skillCheckListTeacher="skillExam/getListAuthQueryByPage"

    const val skillCheckList="skillexaminfo/getListAuthQueryByPage"

    /**
     * The first segment is written skillExamStudent with capitals. As with skillCheckListTeacher,
     * the case is part of the path and must be kept.
     */
    const val skillStudentList="skillExamStudent/getListQueryByPage"


    const val addSkillByStudent="abilityskill/addSkillByStudent"

    const val completed="examanswer/completed"
    const val batchUpdateScore="skillexamscore/batchUpdateScore"

    const val addConcertTeacher="concertteacher/createTeacher"
    const val concertTeacherList="concertteacher/getListQueryByPage"

    const val sectionResList="transfereducationfile/getListQueryByPage"
    /**
     * This path needs one argument substituted for %s after getById/.
     */
    const val resList="transfereducationfile/getById/%s"

    const val turnGuideList="turnguide/listPageByCurrentMajor"

    /**
     * This has the same template text as dictionaryData. It needs one type code substituted for
     * %s.
     */
    const val getTypes = "dictionary/getByTypeCode/%s"

    const val changeOrCreateStudentTeacher = "studentteacher/changeOrCreate"

    /**
     * This is the only mutable member. It lives in the singleton, so every reader of Apis sees the
     * same value, which starts as false. No member of this object reads or changes it.
     */
    var isTest = false

}
