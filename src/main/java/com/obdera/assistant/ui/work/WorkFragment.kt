/*
 * Builds the work dashboard. When the fragment is first visible it shows a one-time guide,
 * reshapes the layout for the user's role and wires each card and link to its screen. The role
 * string from HuachuangApp decides which cards show, what their titles say and where a tap leads.
 * Each resume calls getData. Each get* method subscribes one HttpManager request on the
 * default scheduler and passes this fragment to the subscriber as error handler and data listener.
 * Tapping the doctor image plays a frame animation built from a resource array, and
 * onActivityResult reloads data when the profile screen returns.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.guide.WorkGuide
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.mine.ChooseYearActivity
import com.obdera.assistant.ui.mine.CourseSearchActivity
import com.obdera.assistant.ui.mine.EvaluateTypeActivity
import com.obdera.assistant.ui.mine.LeaveHospitalListActivity
import com.obdera.assistant.ui.mine.LessonChangeListActivity
import com.obdera.assistant.ui.mine.MyStudentSearchActivity
import com.obdera.assistant.ui.mine.MyUserInfoActivity
import com.obdera.assistant.ui.mine.RankListActivity
import com.obdera.assistant.ui.mine.TeachActivityActivity
import com.obdera.assistant.ui.mine.TurnReViewActivity
import com.obdera.assistant.ui.mine.TurnStudentSearchActivity
import com.obdera.assistant.ui.mine.YearStatisticListActivity
import com.obdera.assistant.views.FrameAnimation

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_work.*
import kotlinx.android.synthetic.main.fragment_work.view.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivity

/**
 * Holds no list or adapter state. View changes go straight to the inflated fragment_work layout,
 * reached both through rootView and through the synthetic view properties.
 */
class WorkFragment : BaseFragment() {
    /**
     * The synthetic imports resolve their view ids against this layout.
     */
    override fun contentViewId(): Int =R.layout.fragment_work

    /**
     * Null until the first tap on the doctor image. After that, each tap replaces it with a new
     * instance.
     */
    var frameAnimation: FrameAnimation? = null
    /**
     * Selects a greeting array by modulo, so any non-negative value is valid. For example, 4 with
     * three arrays selects index 1.
     */
    var indext = 0
    /**
     * When true, getRes reads frames from girlArray instead of boyArray.
     */
    var isGirl = false
    /**
     * Computed on first use and then fixed for the fragment's lifetime. A fragment that stays
     * alive past New Year keeps the old year. The supervise-rank click reads the calendar afresh
     * instead.
     */
    private  val year:Int by lazy {
        Calendar.getInstance().get(Calendar.YEAR)
    }
    /**
     * Typed-array resource ids whose entries getRes turns into frame ids. Order matters because
     * indext picks an array by its position.
     */
    private val boyArray =
        arrayOf(R.array.hello, R.array.doubt, R.array.come)

    /**
     * Has the same three slots as boyArray and is read when isGirl is true.
     */
    private val girlArray =
        arrayOf(R.array.dazhaohu, R.array.yiwen, R.array.jiayou)
    val tips = arrayListOf<String>()
    /**
     * Passed as the sectionId extra to WorkListActivity by the work and last-period detail links.
     * The value sent is whatever the field holds at the moment of the tap.
     */
    var currentSectionId = ""
    var lastSectionId = ""
    /**
     * Runs when the fragment first becomes visible. The guide shows only while the "work"
     * preference is false, and it is skipped if fragmentManager is null. setRoleUI runs first. The
     * listeners set below apply to every role, while role-specific listeners are set inside
     * setRoleUI.
     */
    override fun onFirstVisibleToUser() {
        if (!SPUtils.instance().getBoolean("work")) {
            val guide = WorkGuide()
            fragmentManager?.let { guide.show(it, "guide") }
        }

        setRoleUI()
        // Started from the host activity with request code 110, the same code onActivityResult
        // checks before reloading user info.
        rootView.iv_head.setOnClickListener {
            activity?.startActivityForResult<MyUserInfoActivity>(110)
        }
        rootView.iv_msg.setOnClickListener {
            startActivity<MsgActivity>()
        }
        rootView.tv_checking_in.setOnClickListener {
            startActivity<CheckingInActivity>()
        }
        rootView.tv_turn_detail.setOnClickListener {
            startActivity<TurnScheduleActivity>()
        }
        // Students go to their own leave list; every other role goes to the approval list.
        rootView.tv_more_leave.setOnClickListener {
            if(HuachuangApp.isStudent){
                startActivity<LeaveListActivity>()
            }else{
                startActivity<LeaveCheckListActivity>()
            }
        }
        rootView.tv_more_leave_check.setOnClickListener{
            startActivity<LeaveCheckListActivity>()
        }
        rootView.tv_work_detail.setOnClickListener {
            // Sends currentSectionId. tv_last_detail sends lastSectionId, and tv_more_work_check
            // sends no section at all.
            startActivity<WorkListActivity>("sectionId" to currentSectionId)
        }
        rootView.tv_last_detail.setOnClickListener {
            startActivity<WorkListActivity>("sectionId" to lastSectionId)
        }
        rootView.tv_more_work_check.setOnClickListener{
            startActivity<WorkListActivity>()
        }
        rootView.tv_more_in_check.setOnClickListener {
            startActivity<OutInRoomCheckListActivity>()
        }
        rootView.tv_more_out_check.setOnClickListener {
            // Opens the same screen as the in-room check, with the isOut extra selecting the
            // out-room list.
            startActivity<OutInRoomCheckListActivity>("isOut" to true)
        }
        rootView.tv_ask_paper_more.setOnClickListener {
            startActivity<AskPaperActivity>()
        }
        rootView.tv_more_change_lesson_check.setOnClickListener {
            startActivity<LessonChangeListActivity>()
        }
        rootView.cl_supervise_rank.setOnClickListener {
            // Sends type 3, a title and the current year. The year is read here, not taken from
            // the lazy field.
            startActivity<RankListActivity>("type" to 3,"title" to "督导排名",
                "year" to Calendar.getInstance().get(Calendar.YEAR)
            )
        }
        rootView.doctor.setOnClickListener {
            // Each tap builds a fresh animation; see startAnimation.
            startAnimation()
        }
    }

    /**
     * Sets the subject line from the stored role name, then branches on HuachuangApp.role. Each
     * branch shows only the views it needs, relabels card titles and detail links, and sets click
     * targets. Views a branch does not touch keep their layout defaults. Any unrecognised role
     * falls to the else branch, which hides the teacher count, the cards and the list.
     */
    private fun setRoleUI(){
        rootView.tv_subject.text=SPUtils.instance().getString("roleName")
        when(HuachuangApp.role) {
            "teacher" -> {
                tv_teacher_title.text=getString(R.string.my_student_total)
                tv_teacher.text="0"
                // Re-anchors the layout. The spacer's bottom goes to the parent, the first card's
                // top goes to the parent, and the leave-check block sits below the spacer, so the
                // shown blocks stack from the top. The existing params objects are edited in
                // place.
                val lp = spacer.layoutParams as ConstraintLayout.LayoutParams
                lp.bottomToBottom=R.id.parent
                val listLp1 = cl_card_1.layoutParams as ConstraintLayout.LayoutParams
                listLp1.topToTop=R.id.parent
                val listLp2 = cl_leave_check.layoutParams as ConstraintLayout.LayoutParams
                listLp2.topToBottom=R.id.spacer
                rootView.tv_count_detail.visible()
                rootView.tv_room_title.visible()
                rootView.tv_room.visible()
                rootView.cl_card_1.visible()
                rootView.cl_card_2.visible()
                rootView.cl_card_3.visible()
                rootView.cl_leave_check.visible()
                rootView.cl_work_check.visible()
                rootView.cl_list_1.visible()
                rootView.cl_card_1.setOnClickListener {
                    startActivity<WorkListActivity>()
                }
                rootView.cl_card_3.setOnClickListener {
                    startActivity<EvaluateTypeActivity>("title" to "综合评教")
                }
                rootView.cl_card_2.setOnClickListener {
                    startActivity<TeachActivityActivity>()
                }
                rootView.tv_list_more_1.setOnClickListener {
                    startActivity<MyStudentSearchActivity>("title" to "带教查询")
                }
                // The count detail and the list link open the same search screen with the same
                // title.
                rootView.tv_count_detail.setOnClickListener {
                    startActivity<MyStudentSearchActivity>("title" to "带教查询")
                }

            }
            "SectionDirector","SectionTeachDirector","SectionManager" ->{
                // Section roles get five cards. The fourth card, not the leave-check block, is
                // anchored below the spacer.
                tv_teacher_title.text="在科人数："
                tv_teacher.text="0"
                rootView.cl_card_1.visible()
                rootView.cl_card_2.visible()
                rootView.cl_card_3.visible()
                rootView.cl_card_4.visible()
                rootView.cl_card_5.visible()
                val lp = spacer.layoutParams as ConstraintLayout.LayoutParams
                lp.bottomToBottom=R.id.parent
                val listLp1 = cl_card_1.layoutParams as ConstraintLayout.LayoutParams
                listLp1.topToTop=R.id.parent
                val listLp2 = cl_card_4.layoutParams as ConstraintLayout.LayoutParams
                listLp2.topToBottom=R.id.spacer
                rootView.cl_leave_check.visible()
                rootView.cl_list_1.visible()
                tv_list_1_title.text="轮转学员"
                rootView.cl_in_check.visible()
                rootView.cl_out_check.visible()
                tv_title_4.text="请假待审核数:"
                tv_title_5.text="开展中教学活动:"
                tv_check_work.text=getString(R.string.detail)
                tv_more_card_2.text=getString(R.string.detail)
                tv_unevaluate.text=getString(R.string.detail)
                tv_detail_4.text=getString(R.string.detail)
                tv_detail_5.text=getString(R.string.detail)
                // The year extra is parsed from the first four characters of card 1's title, so
                // that title must start with four digits when tapped. A title beginning "2022"
                // sends 2022. Cards 2 and 3 below do the same with their own titles.
                rootView.tv_check_work.setOnClickListener {
                    startActivity<TurnStudentSearchActivity>(
                        "type" to 1,
                        "year" to tv_title_1.text.subSequence(0,4).toString().toInt()
                    )
                }
                rootView.tv_more_card_2.setOnClickListener {
                    startActivity<TurnStudentSearchActivity>(
                        "type" to 1,
                        "year" to tv_title_2.text.subSequence(0,4).toString().toInt()
                    )
                }
                rootView.tv_unevaluate.setOnClickListener {
                    startActivity<TurnStudentSearchActivity>(
                        "type" to 1,
                        "year" to tv_title_3.text.subSequence(0,4).toString().toInt()
                    )
                }
                // Card 4 opens leave approvals and card 5 opens teaching activities, matching the
                // titles set above.
                rootView.cl_card_4.setOnClickListener {
                    startActivity<LeaveCheckListActivity>()
                }
                rootView.cl_card_5.setOnClickListener {
                    startActivity<TeachActivityActivity>()
                }
                // The list link sends type 1 with no year.
                rootView.tv_list_more_1.setOnClickListener {
                    startActivity<TurnStudentSearchActivity>("type" to 1)
                }
            }
            "BaseAdministrator","MajorBaseDirector","MajorTeachSectionor"->{
                // Base-level roles hide the teacher count, show four cards and relabel all four
                // card titles. They use the same constraint rewiring as the section roles.
                tv_teacher_title.gone()
                tv_teacher.gone()
                rootView.cl_card_1.visible()
                rootView.cl_card_2.visible()
                rootView.cl_card_3.visible()
                rootView.cl_card_4.visible()
                val lp = spacer.layoutParams as ConstraintLayout.LayoutParams
                lp.bottomToBottom=R.id.parent
                val listLp1 = cl_card_1.layoutParams as ConstraintLayout.LayoutParams
                listLp1.topToTop=R.id.parent
                val listLp2 = cl_card_4.layoutParams as ConstraintLayout.LayoutParams
                listLp2.topToBottom=R.id.spacer
                rootView.cl_list_1.visible()
                tv_title_1.text="在训人数:"
                tv_title_2.text="请假待审核数:"
                tv_title_3.text="课程数:"
                tv_title_4.text="开展中教学活动:"
                tv_check_work.text=getString(R.string.detail)
                tv_more_card_2.text=getString(R.string.detail)
                tv_unevaluate.text=getString(R.string.detail)
                tv_detail_4.text="更多"
                tv_list_1_title.text="基地课程"
                rootView.cl_card_1.setOnClickListener {
                    // Sends type 0 with the lazily fixed year.
                    startActivity<YearStatisticListActivity>("type" to 0,"year" to year)
                }
                rootView.cl_card_2.setOnClickListener {
                    startActivity<LeaveCheckListActivity>()
                }
                rootView.cl_card_4.setOnClickListener {
                    startActivity<TeachActivityActivity>()
                }
                rootView.tv_list_more_1.setOnClickListener {
                    startActivity<CourseSearchActivity>("title" to "基地课程")
                }
            }
            "tutor"->{
                // Tutors use the same constraint rewiring. Only cards 2 and 3 are made visible
                // here, and both open the task review screen.
                tv_teacher_title.gone()
                tv_teacher.gone()
                val lp = spacer.layoutParams as ConstraintLayout.LayoutParams
                lp.bottomToBottom=R.id.parent
                val listLp1 = cl_card_1.layoutParams as ConstraintLayout.LayoutParams
                listLp1.topToTop=R.id.parent
                val listLp2 = cl_card_4.layoutParams as ConstraintLayout.LayoutParams
                listLp2.topToBottom=R.id.spacer
                rootView.cl_card_2.visible()
                rootView.cl_card_3.visible()
                rootView.cl_list_1.visible()
                tv_title_1.text=getString(R.string.my_students)
                tv_title_2.text=getString(R.string.made_task_num)
                tv_title_3.text="待审核任务数:"
                tv_check_work.text=getString(R.string.detail)
                rootView.cl_card_2.setOnClickListener {
                    startActivity<CheckTasksActivity>()
                }
                rootView.cl_card_3.setOnClickListener {
                    startActivity<CheckTasksActivity>()
                }
                rootView.cl_card_1.setOnClickListener {
                    // Card 1 and the list link both open the student search with the same title.
                    startActivity<MyStudentSearchActivity>("title" to "我的学生")
                }
                rootView.tv_list_more_1.setOnClickListener {
                    startActivity<MyStudentSearchActivity>("title" to "我的学生")
                }
            }
            "StudentType_gps"->{
                // Students get the attendance link, the student group and two lists. No card or
                // constraint changes are made for this role.
                rootView.tv_checking_in.visible()
                rootView.gp_student.visible()
                rootView.cl_list_1.visible()
                rootView.cl_list_2.visible()
                tv_list_1_title.text=getString(R.string.my_course)
                rootView.tv_list_more_2.setOnClickListener {
                    startActivity<MyTaskActivity>()
                }
                rootView.tv_list_more_1.setOnClickListener {
                    startActivity<MyLessonsActivity>("type" to 0)
                }
                // Only in this branch does tapping the teacher value open the tutor list.
                rootView.tv_teacher.setOnClickListener {
                    startActivity<TutorListActivity>()
                }
            }
            "DeptManager"->{
                // Department managers get the pass-rate, completion and supervise-rank blocks, two
                // cards and four approval lists. The rank block's click is set in
                // onFirstVisibleToUser.
                tv_teacher_title.gone()
                tv_teacher.gone()
                rootView.cl_doctor_pass.visible()
                rootView.cl_finish_pass.visible()
                rootView.cl_supervise_rank.visible()
                rootView.cl_card_1.visible()
                rootView.cl_card_2.visible()
                tv_title_1.text="招生数据:"
                tv_title_2.text="在训人数:"
                tv_check_work.text=getString(R.string.detail)
                tv_more_card_2.text=getString(R.string.detail)
                rootView.cl_leave_check.visible()
                rootView.cl_lesson_change_check.visible()
                rootView.cl_turn_change_check.visible()
                rootView.cl_leave_hospital_check.visible()
                rootView.cl_card_1.setOnClickListener {
                    startActivity<ChooseYearActivity>("type" to 1)
                }
                rootView.cl_card_2.setOnClickListener {
                    // Sends the lazy year and a title but no type extra, unlike the base-role card
                    // that opens the same screen.
                    startActivity<YearStatisticListActivity>("year" to year,"title" to "在训人数")
                }
                rootView.tv_more_turn_change_check.setOnClickListener {
                    startActivity<TurnReViewActivity>()
                }
                rootView.tv_more_leave_hospital_check.setOnClickListener {
                    startActivity<LeaveHospitalListActivity>("title" to "离职审批")
                }
            }
            else->{
                // Fallback for any other role: hides the teacher count, the three cards, both
                // approval blocks and the list, and sets default card titles.
                tv_teacher_title.gone()
                tv_teacher.gone()
                rootView.cl_card_1.gone()
                rootView.cl_card_2.gone()
                rootView.cl_card_3.gone()
                rootView.cl_leave_check.gone()
                rootView.cl_work_check.gone()
                rootView.cl_list_1.gone()
                tv_title_1.text=getString(R.string.my_students)
                tv_title_2.text=getString(R.string.made_task_num)
                tv_title_3.text=getString(R.string.overtime_task_number)
                tv_check_work.text=getString(R.string.detail)
            }
        }
    }

    /**
     * Reloads user info on every resume, including the first. Because getData passes showDialog as
     * true, each reload may show a loading dialog.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }



    /**
     * Picks the typed array for the current flag and index, then copies each entry's resource id
     * into an IntArray, using -1 where an entry holds no resource. It then recycles the
     * TypedArray, which must not be read afterwards. An array of 12 entries yields 12 ids in the
     * same order.
     */
    private fun getRes(): IntArray {
        val typedArray = if (isGirl)resources.obtainTypedArray(girlArray[indext % girlArray.size])
        else resources.obtainTypedArray(boyArray[indext % boyArray.size])
        val intArray = IntArray(typedArray.length())
        for (i in intArray.indices){
            intArray[i] = typedArray.getResourceId(i,-1)
        }
        typedArray.recycle()
        return intArray
    }

    /**
     * Builds a FrameAnimation over the doctor view from getRes's frames, passing 20 and false as
     * given. It attaches a listener that holds a reference to this fragment. Any earlier instance
     * in the field is simply replaced.
     */
    fun startAnimation(){
        //播放动画
        frameAnimation =
            FrameAnimation(rootView.doctor, getRes(), 20, false)
        frameAnimation?.setAnimationListener(WorkFragmentAnimationListener(this@WorkFragment))
    }

    /**
     * Fetches the current user's info on the default scheduler, with a waiting dialog. Called from
     * onResume and again after the profile screen returns OK.
     */
    fun getData(){
        HttpManager.getMyUserInfo().defaultScheduler()
            .subscribe(
                GetDataSubscriber(this, true, this, this)
            )
    }

    /**
     * Follows the pattern of every fetch below: one request per call, with results
     * delivered to this fragment as dataListener. The Simple subscribers take no showDialog
     * argument.
     */
    fun getTutorList() {
        HttpManager.getStudentTutorList().defaultScheduler()
            .subscribe(
                TutorListSubscriber(this, this, this)
            )
    }

    /**
     * Requests student rotation info and shows a dialog while waiting.
     */
    fun getStudentTurn() {
        HttpManager.turnInfo().defaultScheduler()
            .subscribe(
                StudentTurnSubscriber(this, true, this, this, this)
            )
    }

    /**
     * The leave list is requested with fixed arguments. The nulls are passed to
     * HttpManager.leaveList unchanged.
     */
    fun getLeaveData() {
        HttpManager.leaveList(1, null, null, null, 1).defaultScheduler()
            .subscribe(
                LeaveDataSubscriber(this, this, this)
            )
    }

    /**
     * Pending leave approvals. getLeaveNum makes the same call without the final argument.
     */
    fun getLeaveCheck() {
        HttpManager.leaveCheckList(null, null, null, 11, 1, 1)
            .defaultScheduler()
            .subscribe(
                LeaveCheckSubscriber(this, true, this, this, this)
            )
    }

    fun getChangeLessonCheck() {
        HttpManager.lessonsChange(11, 1, 1)
            .defaultScheduler()
            .subscribe(
                ChangeLessonCheckSubscriber(this, true, this, this, this)
            )
    }

    fun getTurnChangeCheck() {
        HttpManager.reviewList(11, 1)
            .defaultScheduler()
            .subscribe(
                TurnChangeCheckSubscriber(this, true, this, this, this)
            )
    }

    fun getLeaveHospitalCheck() {
        HttpManager.leaveHospital(null, null, null, null, 11, 1)
            .defaultScheduler()
            .subscribe(
                LeaveHospitalCheckSubscriber(this, true, this, this, this)
            )
    }

    /**
     * Work-type labels. getWorkCheck sends one workList request per entry, so adding a label adds
     * a request.
     */
    private val types = arrayListOf("日常工作量","临床带教","阅读文献","书写病历","医疗管理工作")
    /**
     * Zeroes both counters, then fires five independent requests, one per type, and tells each
     * subscriber its type. The requests run concurrently, so their responses may arrive in any
     * order.
     */
    fun getWorkCheck() {
        workCheckTotal = 0
        workResultCount = 0
        types.forEach {
            HttpManager.workList(1, null, null, 11, null, null, it)
                .defaultScheduler()
                .subscribe(
                    WorkCheckSubscriber(this, true, this, it, this)
                )
        }

    }

    fun getTurnData() {
        // Rotation students are requested with roleId 3 and the other filters left null.
        HttpManager.turnStudentList(null, null, null, 1, null, roleId = 3)
            .defaultScheduler()
            .subscribe(
                TurnDataSubscriber(this, true, this, this)
            )
    }

    fun getAskData() {
        // The ask-paper, task and course fetches below all pass the same three numeric arguments
        // to their endpoints.
        HttpManager.askPapers(1, 0, 3)
            .defaultScheduler()
            .subscribe(
                AskDataSubscriber(this, true, this, this)
            )
    }

    fun getTaskData() {
        HttpManager.tasks(1, 0, 3)
            .defaultScheduler()
            .subscribe(
                TaskDataSubscriber(this, true, this, this)
            )
    }

    fun getCourseData() {
        HttpManager.myLessons(1, 0, 3)
            .defaultScheduler()
            .subscribe(
                CourseDataSubscriber(this, true, this, this)
            )
    }

    fun getActivityCount() {
        // getActivityCountBySection makes the same call with one extra argument.
        HttpManager.teachactivitys(null, null, null, null, 2, 0)
            .defaultScheduler()
            .subscribe(
                ActivityCountSubscriber(this, true, this, this)
            )
    }

    fun getTeacherStudent() {
        // Differs from getStudents only in the path string passed to the same students request.
        HttpManager.students(1, null, null, null, "transferschedule/getTransferStudentByTeacher", 3)
            .defaultScheduler()
            .subscribe(
                TeacherStudentSubscriber(this, true, this, this)
            )
    }

    fun getUnEvaluateTotal() {
        // Requests the unevaluated count, passing the evaluation type string as given.
        HttpManager.evaluateList("EvalType_TeacherToStudent", 1, null, 1)
            .defaultScheduler()
            .subscribe(
                UnEvaluateTotalSubscriber(this, true, this, this)
            )
    }

    fun getActivityCountBySection() {
        HttpManager.teachactivitys(null, null, null, null, 2, 1, 0)
            .defaultScheduler()
            .subscribe(
                ActivityCountBySectionSubscriber(this, true, this, this)
            )
    }

    fun getSectionStudentNum() {
        // A request with no arguments, subscribed like the others.
        HttpManager.getSectionStudentNum().defaultScheduler()
            .subscribe(
                SectionStudentNumSubscriber(this, true, this, this)
            )
    }

    fun getLeaveNum() {
        HttpManager.leaveCheckList(null, null, null, 11, 1)
            .defaultScheduler()
            .subscribe(
                LeaveNumSubscriber(this, true, this, this)
            )
    }

    fun getInRoom() {
        // In-room and out-room checks use the same call and differ only in the boolean: getOutRoom
        // passes true.
        HttpManager.inRoomList(1, false, 1).defaultScheduler()
            .subscribe(
                InRoomSubscriber(this, true, this, this)
            )
    }

    fun getOutRoom() {
        HttpManager.inRoomList(1, true, 1).defaultScheduler()
            .subscribe(
                OutRoomSubscriber(this, true, this, this)
            )
    }

    fun getCheckTasks() {
        // The tutor task queries pass fixed paging and status numbers unchanged.
        HttpManager.tutorTasks(1, 1, 0).defaultScheduler()
            .subscribe(
                CheckTasksSubscriber(this, true, this, this)
            )
    }

    fun getStudents() {
        HttpManager.students(1, null, null, null, "tutorschedule/getTutorStudentListByPage", 3).defaultScheduler()
            .subscribe(
                StudentsSubscriber(this, true, this, this)
            )
    }

    fun getCheckTaskTotal() {
        HttpManager.checkTasks(1, null, 1, 11).defaultScheduler()
            .subscribe(
                CheckTaskTotalSubscriber(this, true, this, this)
            )
    }

    fun getDoctorPassRate() {
        // The pass-rate and completion-rate fetches are argument-free requests with no
        // dialog.
        HttpManager.getDoctorPassRate().defaultScheduler()
            .subscribe(
                DoctorPassRateSubscriber(this, this, this)
            )
    }

    fun getCompletionRate() {
        HttpManager.getCompletionRate().defaultScheduler()
            .subscribe(
                CompletionRateSubscriber(this, this, this)
            )
    }

    fun getSuperviseRank() {
        // Uses the lazy year, so ranks are requested for the year fixed at first use. The path
        // string is passed as given.
        HttpManager.getRankList(year,"supervisestatistics/listMajorByParams").defaultScheduler()
            .subscribe(
                SuperviseRankSubscriber(this, true, this, this)
            )
    }

    fun getTraineesTotal() {
        // Sends the same fixed year as getSuperviseRank.
        HttpManager.getTraineesTotal(year).defaultScheduler()
            .subscribe(
                TraineesTotalSubscriber(this, true, this, this)
            )
    }

    fun getTrainingTotal(){
        // Another argument-free request that uses a Simple subscriber with no dialog.
        HttpManager.getTrainingTotal()
                .defaultScheduler()
                .subscribe(
                    TrainingTotalSubscriber(this, this, this)
                )

    }
    fun getCourseList() {
        // Fetches the base course list for the list block, with fixed arguments.
        HttpManager.getCourseList(1, null, 3).defaultScheduler()
            .subscribe(
                CourseListSubscriber(this, this, this)
            )
    }

    /**
     * Counters for the five work-type requests, zeroed at the start of each getWorkCheck round.
     */
    var workResultCount = 0
    var workCheckTotal: Int = 0

    /**
     * Acts only on RESULT_OK. Code 110 reloads user info through getData, and code 404 opens
     * MainActivity. Any other request code or result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            getData()
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 404) {
            startActivity<MainActivity>()
        }
    }
}
