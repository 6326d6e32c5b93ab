/*
 * Gathers the app's fixed values into one object with nested groups: menu entry identifiers, exam
 * and question field types, evaluation types, role codes, result codes, user keys and guide keys.
 * Nothing here holds state or runs logic. Every member is a const val, so its value is copied into
 * each place that uses it when that code is built, and changing a value means rebuilding those
 * users. Strings are matched exactly as written, so the case and spelling of a value matter, not
 * its constant's name.
 */
package com.obdera.assistant.uitls

object Const {
    /**
     * PAGE_SIZE, 20, is the only Int at this level; the other four are strings.
     */
    const val Tag = "HCLog"
    const val COUNTRY = "country"
    const val LANGUAGE = "language"
    const val URL = "url"
    const val PAGE_SIZE = 20
    object Menu{
        /**
         * Menu values are identifiers compared as strings. Most repeat their constant's name
         * exactly, but WEB_VIEW, MORE_FUNCTIONS, ONETOONETALK, WORKLOADAUDIT and TutorTaskArrange
         * differ in case or spelling, and only the value counts in a match.
         */
        const val WEB_VIEW = "WebView"

        const val MyCourse = "MyCourse"
        //教学活动
        const val TeachActivity = "TeachActivity"
        //评价管理
        const val Evaluate = "Evaluate"
        //教研室组长
        const val SectionGroup = "SectionGroup"

        //教学调查
        const val TeachingInquiry = "TeachingInquiry"
        //学生请假查询
        const val LeaveRecord = "LeaveRecord"
        //我的学生
        const val MyStudents = "MyStudents"
        const val FileUpload = "FileUpload"
        //更多功能
        const val MORE_FUNCTIONS = "MoreFunction"
        //一对一谈话
        const val ONETOONETALK = "OneToOneTalk"
        const val LeaveHospital_Halfway = "LeaveHospital_Halfway"
        //考试管理
        const val SkillExam = "SkillExam"
        const val CheckInSectionList = "CheckInSectionList"
        const val CheckInSection = "CheckInSection"
        const val CheckInAudit = "CheckInAudit"
        const val CheckOutSectionList = "CheckOutSectionList"
        const val CheckOutSection = "CheckOutSection"
        const val CheckOutSectionAssessment = "CheckOutSectionAssessment"
        //带教老师
        const val TeacherQuery = "TeacherQuery"
        //学生评价
        const val ChooseStudent = "ChooseStudent"
        //个人评价
        const val Assessment = "Assessment"
        //毕业生数据
        const val GraduationData = "GraduationData"
        //毕业考核通过率
        const val GraduationPassRate = "GraduationPassRate"
        const val PassRateOfKb_exam = "PassRateOfKb_exam"
        //人才培养基地领导驾驶舱
        const val LeaderCockpit = "LeaderCockpit"
        const val SuperviseArrange = "SuperviseArrange"
        //Gps通知
        const val SuperviseNotice = "SuperviseNotice"
        const val EnrollmentData = "EnrollmentData"

        // 转专业教育

        //转专业教育、转接课程申请
        const val TransferEducation = "TransferEducation"
        //转入及专业调整
        const val Transferadjust = "Transferadjust"
        //转接课程审批
        const val CourseTransferApplication = "CourseTransferApplication"
        //调专业审批
        const val TeacherAdjust = "TeacherAdjust"
        const val TransferAdjustExamine = "TransferAdjustExamine"
        //转学生查询
        const val TransferScheduleStudent = "TransferScheduleStudent"

        const val  TransferScheduleQuery = "TransferScheduleQuery"
        //老师评价列表
        //EvalType_StudentSOAP---------SOAP
        //EvalType_StudentMiniCEX-------迷你教学
        //EvalType_StudentDOPS----------操作评价
        //EvalType_StudentMonth---------月度评价（实习月报）
        //EvalType_StudentCheckOut-----出科考核
        const val EvalType_StudentSOAP = "EvalType_StudentSOAP"
        /**
         * Teacher variants exist only for SOAP, MiniCEX and DOPS, while Month and CheckOut get
         * Approval variants instead, so the five student types do not pair one-to-one with the
         * others.
         */
        const val EvalType_StudentMiniCEX = "EvalType_StudentMiniCEX"
        const val EvalType_StudentDOPS = "EvalType_StudentDOPS"
        const val EvalType_StudentMonth = "EvalType_StudentMonth"
        const val EvalType_StudentCheckOut = "EvalType_StudentCheckOut"
        const val EvalType_TeacherSOAP = "EvalType_TeacherSOAP"
        const val EvalType_TeacherMiniCEX = "EvalType_TeacherMiniCEX"
        const val EvalType_TeacherDOPS = "EvalType_TeacherDOPS"
        /**
         * Approval values are the student value plus an "Approval" suffix, so a prefix test for
         * EvalType_StudentMonth would also match EvalType_StudentMonthApproval; compare whole
         * strings.
         */
        const val EvalType_StudentMonthApproval = "EvalType_StudentMonthApproval"
        const val EvalType_StudentCheckOutApproval = "EvalType_StudentCheckOutApproval"
        const val TestExam = "TestExam"
        const val TutorQuery = "TutorQuery"
        const val TeacherTrain = "TeacherTrain"
        const val TeacherTrainApply = "TeacherTrainApply"
        const val TutorApproval = "TutorApproval"
        //本科教师请假
        const val TrainPause = "TrainPause"
        //本科带教学生请假
        const val TrainPauseApproval = "TrainPauseApproval"
        const val TeacherApproval = "TeacherApproval"
        const val TeacherTrainApproval = "TeacherTrainApproval"
        //学生当前课程
        const val CurriculumReview = "CurriculumReview"
        const val OnlineExam = "OnlineExam"
        const val GroupNotification = "GroupNotification"
        const val CourseQuery = "CourseQuery"
        //填写签到
        const val StudentAttendance = "StudentAttendance"
        //学生查询
        const val StudentQuery = "StudentQuery"
        //我的培训老师
        const val MyTeacherTrain = "MyTeacherTrain"
        //工作量上报
        const val WorkloadReport = "WorkloadReport"
        //工作量审核
        const val WORKLOADAUDIT = "WorkloadAudit"
        //我的转专业培训,我的转专业的课
        const val MyTransferSchedule = "MyTransferSchedule"
        //工作人员移动端问卷调查
        const val QuestionnaireSurvey = "QuestionnaireSurvey"
        //考试任务安排
        const val ArrangeExam = "ArrangeExam"
        //学生成绩查询
        const val ScoreQuery = "ScoreQuery"
        //统计与分析
        const val StatisticAnalysis = "StatisticAnalysis"
        //导师任务安排
        const val TutorTaskArrange = "tutorTaskArrange"
        const val ClassRecord = "ClassRecord"
    }
    /**
     * ExamType and QuestionType name the same kinds of answer field with different value strings:
     * QuestionType adds a "ve" prefix, and only ExamType has fillblank.
     */
    object ExamType{
        /**
         * The input constant's value is "shortblank", not "input", so a match must go through this
         * constant rather than its name.
         */
        const val input = "shortblank"
        const val fillblank = "fillblank"
        const val radio = "radio"
        const val checkbox = "checkbox"
        const val score = "score"
        const val textarea = "textarea"

    }
    object QuestionType{
        const val input = "veinput"
        const val radio = "veradio"
        const val checkbox = "vecheckbox"
        const val score = "vescore"
        const val textarea = "vetextarea"

    }
    object EvaluateType{
        /**
         * Every evaluation type code here is distinct, and none equals a Menu EvalType_ value, so
         * one string comparison cannot confuse the two groups.
         */
        const val ACTIVITY = "EvalType_ActivityEvaluate" //教学活动
        const val ZIWO = "EvalType_StudentToSelf" //学生自我评价
        const val PXJD = "EvalType_Hospital" //培训基地评价
        const val DSPJXS = "EvalType_TutorToStudent"  //导师评价学生
        const val DSPJRW = "EvalType_TutorToStudentTask"  //导师评价学生任务
        const val DINIANJI = "EvalType_LowerStudentToStudent"  //低年级同学评价学生
        const val GAONIANJI = "EvalType_HigherStudentToStudent"  //高年级同学评价学生
        const val TONGNIANJI = "EvalType_SameYearStudentToStudent"  //同年级学生评价学生
        const val DJLSPJXS = "EvalType_TeacherToStudent"  //带教老师评价学生
        const val DJLS = "EvalType_StudentToTeacher"  //学生评价带教老师

        const val GLYPJXS = "EvalTypeGLYToStudent"  //管理评价学生

        const val LZKS = "EvalType_StudentToSection"  //轮转科室
        const val ZRDS = "EvalType_StudentToTutor"  //研究生导师
        const val ZHUANYEJIDI = "EvalType_StudentToTrainPlace"  //专业基地领导
        const val MSPJXS = "EvalType_MSToStudent"  //专培评价学生
    }
    object Role{
        /**
         * Ten role codes. TEACHER and TUTOR are lowercase while the rest start with a capital, so
         * comparisons must keep case.
         */
        const val STUDENT = "StudentType_gps" //学生
        const val BASE_MANAGER = "BaseAdministrator" //专培基地管理员
        const val BASE_TEACHER = "MajorTeachSectionor" //专培基地带教老师
        const val BASE_DIRECTOR = "MajorBaseDirector" //专培基地领导
        const val SECTION_MANAGER = "SectionManager" //院级/教研室管理员
        const val SECTION_TEACHER = "SectionTeachDirector" //院级/教研室带教老师
        const val SECTION_DIRECTOR = "SectionDirector" //院级/教研室领导
        const val TEACHER = "teacher" //教师
        const val TUTOR = "tutor" //导师
        const val DEPT_MANAGER = "DeptManager" //医院管理员
    }
    object ResultCode{
        /**
         * The two values, 101 and 102, are distinct, so one equality test tells a role change from
         * a language change.
         */
        const val CHANGE_ROLE =101
        const val CHANGE_LANGUAGE = 102
    }
    object User {
        /**
         * These are key names only and hold no user data. They mix camelCase ("staffId") with
         * underscores ("hos_id", "is_remember"), so each key must be written through its constant.
         */
        const val ROLE = "role"
        const val STAFFID = "staffId"
        const val IS_ACCEPT = "isAccept"
        const val ROLE_NAME = "roleName"

        const val USER_BIRTH = "userBirth"
        const val USER_SEX = "userSex"
        const val USER_HEAD = "userHead"
        const val USER_PHONE = "userPhone"
        const val TOKEN = "rongToken"
        const val HOSPITAL_ID = "hos_id"
        const val HOSPITAL_NAME = "hos_name"
        const val HOSPITAL_URL = "hos_url"
        const val USER_ID = "userId"
        const val USER_NAME = "userName"
        const val USER_PWD = "pwd"
        const val REMEMBER = "is_remember"
    }

    object Guide{
        /**
         * Five distinct lowercase keys.
         */
        const val LOGIN = "login"
        const val WORK = "work"
        const val MINE = "mine"
        const val TURN = "turn"
        const val STUDY = "study"
    }


}
