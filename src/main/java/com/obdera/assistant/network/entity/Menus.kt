/*
 * Models a menu entry that can hold child entries of the same type, forming a tree, and turns its
 * data into what a screen shows. getName picks one of three name fields from a language and
 * country pair. icon has no stored value: it is worked out from the current code on every read, so
 * reassigning the mutable code also changes the icon. Every property has a default, so the class
 * can be built with no arguments.
 */
package com.obdera.assistant.network.entity

import com.obdera.assistant.R

data class Menus(
    var code: String = "",
    val hospitalId: String = "",
    var id: String = "",
    var name: String = "",
    var text: String = "",
    val traditional: String = "",
    val english: String = "",
    val roleId: String = "",
    val status: Int = 0,
    var sequence: Int = 0,
    var functionId: String = "",
    val url: String = "",
    var children: List<Menus> = emptyList()
) {
    // English for "en", Traditional Chinese for Taiwan, otherwise the default name
    fun getName(language:String,country:String): String {
        // The language check runs first, so ("en", "TW") returns english, ("zh", "TW") returns
        // traditional and ("zh", "CN") returns name. Matching is exact and case-sensitive, so "EN"
        // falls through to the other branches. An empty english or traditional is returned as it
        // is, with no fallback to name.
        return if(language=="en") english else if (country == "TW") traditional else name
    }

    /**
     * The getter has no backing field, so the when below is evaluated again on each access.
     */
    val icon: Int get() {
        // Codes are compared as exact, case-sensitive strings, so "tutorTaskArrange" matches only
        // with its lowercase first letter. Any code not listed, including the empty default, gets
        // R.mipmap.notopen. Some codes share an icon: TutorApproval and TeacherApproval both map
        // to teacherapproval. Some resource names differ from the code: CheckInAudit maps to
        // checkin_audit and MoreFunction maps to morefeatures.
        return when (code) {
            "MyCourse" -> R.mipmap.mycourse
            "TeachActivity" -> R.mipmap.teachactivity
            "TutorQuery" -> R.mipmap.tutorquery
            "TutorApproval" -> R.mipmap.teacherapproval
            "TeacherApproval" -> R.mipmap.teacherapproval
            "LeaveRecord" -> R.mipmap.leaverecord
            "ClassRecord" -> R.mipmap.classrecord
            "ScoreQuery" -> R.mipmap.scorequery
            "PassRateOfKb_exam" -> R.mipmap.passrateofkb_exam
            "EnrollmentData" -> R.mipmap.enrollmentdata
            "Assessment" -> R.mipmap.assessment
            "Evaluate" -> R.mipmap.evaluate
            "SuperviseNotice" -> R.mipmap.supervisenotice
            "SuperviseArrange" -> R.mipmap.supervisearrange
            "tutorTaskArrange" -> R.mipmap.tutortaskarrange
            "FileUpload" -> R.mipmap.fileupload
            "QuestionnaireSurvey" -> R.mipmap.questionnairesurvey
            "GraduationPassRate" -> R.mipmap.graduationpassrate
            "GraduationData" -> R.mipmap.graduationdata
            "WorkloadReport" -> R.mipmap.workloadreport
            "TeachingInquiry" -> R.mipmap.teachinginquiry
            "LeaderCockpit" -> R.mipmap.leadercockpit
            "StatisticAnalysis" -> R.mipmap.statisticanalysis
            "TransferEducation" -> R.mipmap.transfereducation
            "GroupNotification" -> R.mipmap.groupnotification
            "LeaveHospital_Halfway" -> R.mipmap.leavehospital_halfway
            "CheckOutSectionAssessment" -> R.mipmap.checkoutsectionassessment
            "CheckOutSection" -> R.mipmap.checkoutsection
            "EvalType_StudentDOPS" -> R.mipmap.evaltype_studentdops
            "EvalType_StudentSOAP" -> R.mipmap.evaltype_studentsoap
            "EvalType_StudentMiniCEX" -> R.mipmap.evaltype_studentminicex
            "EvalType_StudentMonth" -> R.mipmap.evaltype_studentmonth
            "EvalType_StudentMonthApproval" -> R.mipmap.evaltype_studentmonthapproval
            "EvalType_StudentCheckOutApproval" -> R.mipmap.evaltype_studentcheckoutapproval
            "EvalType_StudentCheckOut" -> R.mipmap.evaltype_studentcheckout
            "EvalType_TeacherDOPS" -> R.mipmap.evaltype_teacherdops
            "EvalType_TeacherSOAP" -> R.mipmap.evaltype_teachersoap
            "EvalType_TeacherMiniCEX" -> R.mipmap.evaltype_teacherminicex
            "MyStudents" -> R.mipmap.mystudents
            "ChooseStudent" -> R.mipmap.choosestudent
            "MyTeacherTrain" -> R.mipmap.myteachertrain
            "TeacherTrain" -> R.mipmap.teachertrain
            "TeacherAdjust" -> R.mipmap.teacheradjust
            "TeacherQuery" -> R.mipmap.teacherquery
            "TeacherTrainApply"->R.mipmap.teachertrainapply
            "TeacherTrainApproval"->R.mipmap.teachertrainapproval
            "TransferScheduleStudent"->R.mipmap.transferschedulestudent
            "MyTransferSchedule"->R.mipmap.mytransferschedule
            "TransferScheduleQuery"->R.mipmap.transferschedulequery
            "TransferAdjustExamine" -> R.mipmap.transferadjustexamine
            "Transferadjust","Transferadjust" -> R.mipmap.transferadjust
            "TrainPause" -> R.mipmap.trainpause
            "TrainPauseApproval" -> R.mipmap.trainpauseapproval
            "CourseTransferApplication" -> R.mipmap.coursetransferapplication
            "CourseQuery" -> R.mipmap.coursequery
            "CheckInSection" -> R.mipmap.checkinsection
            "CheckInAudit" -> R.mipmap.checkin_audit
            "SkillExam" -> R.mipmap.skillexam
            "ArrangeExam" -> R.mipmap.arrangeexam
            "OnlineExam" -> R.mipmap.onlineexam
            "TestExam" -> R.mipmap.testexam
            "SectionGroup" -> R.mipmap.sectiongroup
            "CurriculumReview" -> R.mipmap.curriculumreview
            "StudentQuery" -> R.mipmap.studentquery
            "StudentAttendance" -> R.mipmap.studentattendance
            "MoreFunction" -> R.mipmap.morefeatures
            else -> R.mipmap.notopen
        }
    }
}
