/*
 * Builds a personal "mine" screen that shows the signed-in user's name and avatar, a camera-gated
 * scan shortcut, a settings entry and a three-column grid of function shortcuts. When the fragment
 * first becomes visible it starts the menu and profile requests and wires the click handlers. The
 * grid is backed by myMenuData, which getMenu fills from the user's favourites or, if there are
 * none, getDefaultMenus fills from the function tree; on success either path ends with a synthetic
 * "MoreFunction" cell. A tap on a cell goes through onMenuClick, which picks the target screen
 * from the entry's URL or code. In every request, the login-expired error message clears the
 * stored userId and sends the user to login, and results for request code 1 trigger a reload.
 */
package com.obdera.assistant.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Menus
import com.obdera.assistant.network.entity.UserInfo
import com.obdera.assistant.dialog.guide.MineGuide
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.chuxiong.TeacherEvaluateApprovalActivity
import com.obdera.assistant.ui.chuxiong.TeacherEvaluateListActivity
import com.obdera.assistant.ui.chuxiong.WebViewActivity
import com.obdera.assistant.ui.mine.adapter.WorkMenuItemAdapter
import com.obdera.assistant.ui.work.AskPaperActivity
import com.obdera.assistant.ui.work.ChangeTurnActivity
import com.obdera.assistant.ui.work.CheckTasksActivity
import com.obdera.assistant.ui.work.LeaveCheckListActivity
import com.obdera.assistant.ui.work.MyLessonsActivity
import com.obdera.assistant.ui.work.OutInRoomCheckListActivity
import com.obdera.assistant.ui.work.TurnScheduleActivity
import com.obdera.assistant.ui.work.WorkListActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.fragment_my.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivityForResult

/**
 * Relies on BaseFragment to call onFirstVisibleToUser once and to inflate the layout given by
 * contentViewId, whose views are reached through Kotlin synthetic properties.
 */
class MyFragment : BaseFragment() {

    /**
     * 权限请求
     */
    private val rxPermissions by lazy {
        // Built lazily on the first scan tap, so the cast runs then: a host activity that is null
        // or not a BaseActivity fails at that point with a ClassCastException.
        RxPermissions(activity as BaseActivity)
    }

    /**
     * Both loaders are asynchronous, so calling getMenu before getData does not fix the order of
     * their responses. The adapter is attached below, after the requests have started; the lazy
     * property makes sure the loaders and the grid share one adapter instance.
     */
    override fun onFirstVisibleToUser() {
        getMenu()
        getData()
        iv_head.setOnClickListener {
            // Request code 1 is the one onActivityResult handles. A profile screen that returns
            // RESULT_OK reloads the profile, and one that returns 101 reloads the profile and the
            // menus.
            activity?.startActivityForResult<MyUserInfoActivity>(1)
        }
        tv_name.setOnClickListener {
            activity?.startActivityForResult<MyUserInfoActivity>(1)
        }
        iv_setting.setOnClickListener {
            // Request code 404 has no branch in onActivityResult, so coming back from settings
            // triggers no reload.
            activity?.startActivityForResult<SettingActivity>(404)
        }
        iv_scan.setOnClickListener {
            // The permission is requested on every tap. For a single permission RxPermissions
            // emits one boolean: true opens the scanner with a title extra, and false only shows a
            // toast asking the user to enable the camera in the app's permission settings.
            rxPermissions
                .request(Manifest.permission.CAMERA)  // 请求相机权限
                .subscribe { b ->
                    if (b) {
                        val intent = Intent(context, ScanActivity::class.java)
                        intent.putExtra("title", "扫码")
                        startActivity(intent)
                    } else {
                        myToast("请在应用权限页面开启相机权限")
                    }
                }
        }
        // This first access to myMenuItemAdapter creates it over myMenuData. All grid taps are
        // forwarded to onMenuClick with the tapped Menus entry.
        myMenuItemAdapter.setOnClickCallback(object : WorkMenuItemAdapter.OnClickCallback {
            override fun onItemClick(data: Menus) {
                onMenuClick(data)
            }
        })
        lv_menu.layoutManager = GridLayoutManager(context, 3)
        lv_menu.adapter = myMenuItemAdapter
    }

    /**
     * The list passed to the adapter when it is created. getMenu and getDefaultMenus change it in
     * place with clear, addAll and add, then call notifyDataSetChanged on the same adapter.
     */
    internal var myMenuData = arrayListOf<Menus>()
    private  val myMenuItemAdapter by lazy {
        WorkMenuItemAdapter(myMenuData)
    }

    fun onMenuClick(m: Menus) {
        // A null or empty url fails the first check, so the non-null assertion is only evaluated
        // for a non-empty url. startsWith is case-sensitive, so a url beginning "HTTP" goes to the
        // code dispatch.
        if (m.url?.isNotEmpty() == true && m.url!!.startsWith("http"))
        {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", m.name)
            intent.putExtra("url", m.url)
            startActivity(intent)
        }else{
            when (m.code) {
                "ClassRecord" -> {
                    val intent = Intent(context, MyLessonsActivity::class.java)
                    // This is an integer extra with the value 1, so the receiver must read it as
                    // an Int.
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
                "WebView" -> {
                    // This branch only runs when the url does not start with "http", so
                    // WebViewActivity may receive a null or non-http url here.
                    val intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("url", m.url)
                    startActivity(intent)
                }
                "Assessment" -> {
                    val intent = Intent(context, CheckTypeActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "Evaluate" -> {
                    val intent = Intent(context, EvaluateTypeActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "ArrangeExam" -> {
                    val intent = Intent(context, ArrangeExamActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "ScoreQuery" -> {
                    val intent = Intent(context, MyScoreActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "EvalType_StudentMiniCEX" -> {
                    // The student and teacher Mini-CEX and DOPS entries share
                    // FormativeEvaluateListActivity. The "type" extra selects the form family
                    // (MiniCEX or DOPS) and "formativeEvalCode" carries the exact menu code.
                    val intent = Intent(context, FormativeEvaluateListActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("type", "FormativeEval_MiniCEX")
                    intent.putExtra("formativeEvalCode", "EvalType_StudentMiniCEX")
                    startActivity(intent)
                }
                "SkillExam" -> {
                    val intent = Intent(context, SkillCheckActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "Transferadjust" -> {
                    val intent = Intent(context, ChangeTurnActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "EvalType_StudentDOPS" -> {
                    val intent = Intent(context, FormativeEvaluateListActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("type", "FormativeEval_DOPS")
                    intent.putExtra("formativeEvalCode", "EvalType_StudentDOPS")
                    startActivity(intent)
                }
                "EvalType_StudentMonth","EvalType_StudentCheckOut" -> {
                    if(m.code =="EvalType_StudentMonth") {
                        // The menu code itself is sent as "type", so one list screen serves both
                        // the monthly and the check-out evaluation entries.
                        val intent = Intent(context, TeacherEvaluateListActivity::class.java)
                        intent.putExtra("title", m.name)
                        intent.putExtra("type", m.code)
                        startActivity(intent)
                    }
                    else if(m.code =="EvalType_StudentCheckOut")
                    {
                        val intent = Intent(context, TeacherEvaluateListActivity::class.java)
                        intent.putExtra("title", m.name)
                        intent.putExtra("type", m.code)
                        startActivity(intent)
                    }
                }
                "LeaveRecord" -> {
                    val intent = Intent(context, LeaveCheckListActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "LeaveHospital_Halfway" -> {
                    // This and the following single-title branches differ only in the activity
                    // class they open.
                    val intent = Intent(context, LeaveHospitalListActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "OneToOneTalk" -> {
                    val intent = Intent(context, TalkNoteActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "SuperviseArrange" -> {
                    val intent = Intent(context, SuperviseScheduleActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "tutorTaskArrange" -> {
                    val intent = Intent(context, CheckTasksActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "SectionGroup" -> {
                    val intent = Intent(context, StudentGroupListActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "SuperviseNotice" -> {
                    val intent = Intent(context, SuperviseNoticeActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "QuestionnaireSurvey" -> {
                    val intent = Intent(context, AskPaperActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "MyCourse" -> {
                    val intent = Intent(context, LessonManageActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "TutorApproval" -> {
                    // TutorApproval and TeacherApproval open the same approval screen. They are
                    // told apart only by the typeCode and staffTypeCode string pairs.
                    val intent = Intent(context, TeacherCheckActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("typeCode", "tutor")
                    intent.putExtra("staffTypeCode", "trainQualifiedCertificate")
                    startActivity(intent)
                }
                "LeaderCockpit" -> {
                    val intent = Intent(context, ChooseLeaderStatisticTypeActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "TestExam" -> {
                    val intent = Intent(context, PracticeActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "TeacherApproval" -> {
                    val intent = Intent(context, TeacherCheckActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("typeCode", "teacher")
                    intent.putExtra("staffTypeCode", "TrainingEvidence")
                    startActivity(intent)
                }
                "TeacherAdjust" -> {
                    val intent = Intent(context, StudentTeacherListActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "TeacherTrain" -> {
                    val intent = Intent(context, TeacherTrainActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "WorkloadReport" -> {
                    val intent = Intent(context, WorkListActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "MyStudents" -> {
                    val intent = Intent(context, MyStudentSearchActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "ChooseStudent" -> {
                    val intent = Intent(context, ChooseEachOtherActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "StudentQuery" -> {
                    val intent = Intent(context, StudentSearchActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "TeacherTrainApproval" -> {
                    val intent = Intent(context, TeacherTrainCheckActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "CourseQuery" -> {
                    val intent = Intent(context, CourseSearchActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "StatisticAnalysis" -> {
                    val intent = Intent(context, ChooseStatisticTypeActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "TeacherQuery" -> {
                    // TeacherQuery and TutorQuery share TeacherQueryActivity and differ only in
                    // the typeCode extra, "teacher" or "tutor".
                    val intent = Intent(context, TeacherQueryActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("typeCode", "teacher")
                    startActivity(intent)
                }
                "TutorQuery" -> {
                    val intent = Intent(context, TeacherQueryActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("typeCode", "tutor")
                    startActivity(intent)
                }
                "MyTransferSchedule" -> {
                    val intent = Intent(context, TurnScheduleActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "TransferScheduleQuery" -> {
                    // TransferScheduleQuery sends no "type" extra, while TransferScheduleStudent
                    // below sends the Int 1, so the search screen can tell the two modes apart by
                    // whether the extra is present.
                    val intent = Intent(context, TurnStudentSearchActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "TransferScheduleStudent" -> {
                    val intent = Intent(context, TurnStudentSearchActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
                "TransferAdjustExamine" -> {
                    val intent = Intent(context, TurnReViewActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "TrainPause" -> {
                    val intent = Intent(context, TrainPauseActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "TrainPauseApproval" -> {
                    val intent = Intent(context, StopStudyCheckActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "TeachActivity" -> {
                    val intent = Intent(context, TeachActivityActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "CourseTransferApplication" -> {
                    val intent = Intent(context, LessonChangeListActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "CheckInSection" -> {
                    // Check-in sends no "isOut" extra, so the receiver's default applies.
                    // Check-out and the check-out list send isOut = true to the same activities.
                    val intent = Intent(context, OutInRoomActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "CheckOutSection" -> {
                    val intent = Intent(context, OutInRoomActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("isOut", true)
                    startActivity(intent)
                }
                "CheckInSectionList" -> {
                    val intent = Intent(context, OutInRoomCheckListActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "CheckOutSectionList" -> {
                    val intent = Intent(context, OutInRoomCheckListActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("isOut", true)
                    startActivity(intent)
                }
                "CheckInAudit" -> {
                    val intent = Intent(context, AttendanceRecordExamineActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }

                "EvalType_TeacherMiniCEX" -> {
                    val intent = Intent(context, FormativeEvaluateListActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("type", "FormativeEval_MiniCEX")
                    intent.putExtra("formativeEvalCode", "EvalType_TeacherMiniCEX")
                    startActivity(intent)
                }
                "EvalType_TeacherDOPS" -> {
                    val intent = Intent(context, FormativeEvaluateListActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("type", "FormativeEval_DOPS")
                    intent.putExtra("formativeEvalCode", "EvalType_TeacherDOPS")
                    startActivity(intent)
                }
                "EvalType_StudentMonthApproval" -> {
                    // Both approval entries send their own code as "type", in the same way as the
                    // evaluation list branch above.
                    val intent = Intent(context, TeacherEvaluateApprovalActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("type", m.code)
                    startActivity(intent)
                }
                "EvalType_StudentCheckOutApproval" -> {
                    val intent = Intent(context, TeacherEvaluateApprovalActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("type", m.code)
                    startActivity(intent)
                }
                "GroupNotification" -> {
                    // This branch starts the activity with no extras, not even a title.
                    startActivity(Intent(context, GroupNotifyActivity::class.java))
                }
                "OnlineExam" -> {
                    val intent = Intent(context, OnlineExamActivity::class.java)
                    intent.putExtra("title", m.name)
                    startActivity(intent)
                }
                "CheckOutSectionAssessment" -> {
                    // HuachuangApp.isStudent is read at tap time, so the same menu code opens a
                    // student screen or a staff screen depending on the current role.
                    if(HuachuangApp.isStudent){
                        val intent = Intent(context, CheckOutSectionAssessmentStudentActivity::class.java)
                        intent.putExtra("title", m.name)
                        startActivity(intent)
                    }else{
                        val intent = Intent(context, CheckOutSectionAssessmentActivity::class.java)
                        intent.putExtra("title", m.name)
                        startActivity(intent)
                    }

                }
                "TransferEducation" -> {
                    // Role check again: students get InRoomEduActivity and other users get
                    // TransferEducationActivity.
                    if(HuachuangApp.isStudent){
                        val intent = Intent(context, InRoomEduActivity::class.java)
                        intent.putExtra("title", m.name)
                        startActivity(intent)
                    }else{
                        val intent = Intent(context, TransferEducationActivity::class.java)
                        intent.putExtra("title", m.name)
                        startActivity(intent)
                    }
                }
                "MoreFunction" -> {
                    // The synthetic cell added by the loaders. It uses request code 1, the same as
                    // the profile screen, so a result of RESULT_OK or 101 feeds the reload logic
                    // in onActivityResult.
                    activity?.startActivityForResult<MoreMenusActivity>(1)
                }
                else ->  {
                    // Reached for any code without a branch, including a null code; it shows a
                    // "coming soon" toast.
                    myToast("敬请期待")
                }
            }
        }
    }

    /**
     * The avatar path as returned by the server, without the attachURL prefix. getData sets it and
     * getMenu passes it to the guide dialog under the "head" key.
     */
    private var headImg = ""
    private val language: String? by lazy {
        SPUtils.instance().getString("language")
    }
    private val country: String? by lazy {
        SPUtils.instance().getString("country")
    }

    private fun getData() {
        // Shows a loading dialog before the request. Every callback below dismisses it, whether
        // the result is a list, a single object or an error.
        showDialog("加载中")
        defaultScheduler(HttpManager.getMyUserInfo())
            .subscribe(object : ResultDataSubscriber<UserInfo>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                // The subscriber can deliver a list or a single object. Only the single-object
                // form updates the header; a list response only closes the dialog.
                override fun onSuccess(i: Int, list: ArrayList<UserInfo>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: UserInfo?) {
                    dismissDialog()
                    dismissDialog()
                    if (data != null) {
                        // Joins the staff name and the roleName stored in preferences inside
                        // full-width parentheses. Example: name "X" and roleName "Y" give "X（Y）".
                        // A null staff makes Kotlin interpolate the text "null".
                        tv_name.text =
                            "${data.staff?.name}（${SPUtils.instance().getString("roleName")}）"
                        headImg = data.staff?.avator ?: ""
                        // The image URI is the server attachURL followed by the avatar path.
                        // Example: "base/" plus "a.png" gives "base/a.png"; a missing avatar
                        // leaves only the prefix.
                        iv_head.setImageURI("${data.attachURL}${data.staff?.avator ?: ""}")
                    }
                }

                // super.onError runs the base subscriber's error handling. The session check is an
                // exact string match on the server message: it removes userId from preferences,
                // opens LoginActivity and finishes the main activity held in HuachuangApp. Any
                // other error stops after super.onError.
                override fun onError(code: Int, msg: String) {
                    dismissDialog()
                    super.onError(code, msg)
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        val intent = Intent(context, LoginActivity::class.java)
                        startActivity(intent)
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    /**
     * Loads the user's favourite functions into the grid. A non-empty result becomes the grid plus
     * a trailing MoreFunction cell; an empty result hands over to getDefaultMenus. Example: three
     * favourites give four cells.
     */
    private fun getMenu() {
        showDialog("加载中")
        defaultScheduler(HttpManager.getMyFavoriteFunctions())
            .subscribe(object : ResultDataSubscriber<Menus>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onSuccess(i: Int, list: ArrayList<Menus>) {
                    dismissDialog()
                    dismissDialog()
                    // The list is cleared before the new data is added, so repeated loads (for
                    // example after a 101 result) replace the grid instead of appending to it.
                    myMenuData.clear()
                    // The guide dialog is shown on every successful menu load while the "mine"
                    // preference is false. It receives whatever headImg holds at that moment,
                    // which is its initial value if the profile has not arrived yet. With no
                    // fragmentManager the dialog is skipped.
                    if (!SPUtils.instance().getBoolean("mine")) {
                        val g = MineGuide()
                        g.arguments = bundleOf("head" to headImg)
                        fragmentManager?.let {
                            g.show(it, "mine")
                        }
                    }
                    myMenuData.addAll(list)
                    if (myMenuData.size > 0) {
                        val sign = Menus()
                        sign.code = "MoreFunction"
                        sign.name = "更多功能"
                        myMenuData.add(sign)
                    } else {
                        // In the fallback path myMenuData is still empty when notifyDataSetChanged
                        // runs just below, so the grid stays empty until getDefaultMenus returns
                        // and notifies again.
                        getDefaultMenus()
                    }
                    myMenuItemAdapter.notifyDataSetChanged()
                }

                override fun onSuccess(msg: String?, data: Menus?) {
                    // A single-object response only closes the dialog and leaves the grid
                    // unchanged.
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    dismissDialog()
                    super.onError(code, msg)
                    // The same session-expiry handling as in getData.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        val intent = Intent(context, LoginActivity::class.java)
                        startActivity(intent)
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }


    /**
     * Fallback used when the user has no favourites. It fetches the full function tree, whose
     * top-level entries hold their functions in children, and takes at most eight of them in tree
     * order, followed by MoreFunction. That gives at most nine cells, three full rows of the
     * three-column grid.
     */
    fun getDefaultMenus() {
        showDialog("加载中")
        defaultScheduler(HttpManager.getFunctionsByTree())
            .subscribe(object : ResultDataSubscriber<Menus>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onSuccess(i: Int, list: ArrayList<Menus>) {
                    dismissDialog()
                    dismissDialog()
                    // Functions are taken from the tree only if the list is still empty when the
                    // response arrives. The MoreFunction cell below is appended either way.
                    if (myMenuData.size == 0) {
                        for (type in list) {
                            if (type.children != null) {
                                for (menu in type.children!!) {
                                    // The size check runs for every child, so the loops go through
                                    // the whole tree but stop adding after eight. Example: groups
                                    // with 5 and 6 children give all 5 from the first and 3 from
                                    // the second, then MoreFunction makes 9. Groups with null
                                    // children are skipped.
                                    if (myMenuData.size < 8) {
                                        myMenuData.add(menu)
                                    }
                                }
                            }
                        }
                    }
                    val sign = Menus()
                    sign.code = "MoreFunction"
                    sign.name = "更多功能"
                    myMenuData.add(sign)
                    myMenuItemAdapter.notifyDataSetChanged()
                }

                override fun onSuccess(msg: String?, data: Menus?) {
                    // As in the other loaders, a single-object response only closes the dialog.
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    dismissDialog()
                    super.onError(code, msg)
                    // The same session-expiry handling as in getData.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        val intent = Intent(context, LoginActivity::class.java)
                        startActivity(intent)
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    /**
     * Only request code 1 is handled, which covers the profile screen and the More-functions
     * screen. RESULT_OK refreshes only the profile, and 101 refreshes the profile and the menu
     * grid. Any other request or result code, including 404 from settings, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                getData()
            }
            if (resultCode == 101)
            {
                getData()
                getMenu()
            }
        }
    }

    /**
     * The layout that BaseFragment inflates. The synthetic view references used above (iv_head,
     * tv_name, lv_menu and the others) come from it.
     */
    override fun contentViewId() = R.layout.fragment_my
}
