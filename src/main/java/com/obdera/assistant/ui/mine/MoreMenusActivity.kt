/*
 * Shows the user's favourite menus above a grouped catalogue, lets the user edit up to eight
 * favourites, and opens the feature behind any tapped menu. Loading is chained: getData fetches
 * saved favourites, and only after that succeeds does getDefaultMenus fetch the catalogue. If no
 * favourites came back, getDefaultMenus moves the first eight catalogue children into the
 * favourites. The favourites grid is a header view inside the group list, and both lists share the
 * edit-mode flag onLongClickFlag. Saving posts myMenuData, then finishes with result code 101, and
 * taps that would open a feature are ignored while editing.
 */
package com.obdera.assistant.ui.mine

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Menus
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.chuxiong.TeacherEvaluateApprovalActivity
import com.obdera.assistant.ui.chuxiong.TeacherEvaluateListActivity
import com.obdera.assistant.ui.chuxiong.WebViewActivity
import com.obdera.assistant.ui.mine.adapter.MenuGroupAdapter
import com.obdera.assistant.ui.mine.adapter.MenuItemAdapter
import com.obdera.assistant.ui.work.AskPaperActivity
import com.obdera.assistant.ui.work.ChangeTurnActivity
import com.obdera.assistant.ui.work.CheckTasksActivity
import com.obdera.assistant.ui.work.LeaveCheckListActivity
import com.obdera.assistant.ui.work.MyLessonsActivity
import com.obdera.assistant.ui.work.OutInRoomCheckListActivity
import com.obdera.assistant.ui.work.TurnScheduleActivity
import com.obdera.assistant.ui.work.WorkListActivity

import kotlinx.android.synthetic.main.activity_more_menus.*
import kotlinx.android.synthetic.main.item_menu_my.view.*

import org.jetbrains.anko.startActivity

class MoreMenusActivity : TransparentStatusBarActivity() {
    /**
     * True while the screen is in edit mode. The title button reads "保存" when it is true and "编辑"
     * when it is false, and onMenuClick returns at once while it is set.
     */
    var onLongClickFlag: Boolean = false

    /**
     * Catalogue groups shown by menuGroupAdapter. The list is handed to the adapter at
     * construction and afterwards only filled in place with addAll, followed by
     * notifyDataSetChanged.
     */
    private var menuData = ArrayList<Menus>()
    private val menuGroupAdapter = MenuGroupAdapter(menuData)

    /**
     * Favourite menus shown in the header grid and sent as-is by saveMyFavoriteMenus. Every path
     * that adds to it, the add callback and the default-filling loop, stops at eight entries.
     */
    private var myMenuData = ArrayList<Menus>()
    /**
     * In this adapter the right button removes an entry, as wired in the callback set in initView.
     */
    private var myMenuAdapter = MenuItemAdapter(myMenuData, "delete")

    /**
     * Inflated against lv_menu without attaching it, so it gets list layout params but is added
     * only when assigned as menuGroupAdapter.headerView. It is created on first access, which
     * happens in initView.
     */
    private val myMenuHeader by lazy { layoutInflater.inflate(R.layout.item_menu_my, lv_menu, false) }


    override fun setContentView() = R.layout.activity_more_menus

    /**
     * Starts the network load chain. No click handlers are registered here.
     */
    override fun initClick() {
        getData()
    }

    override fun initView() {
        setTitle("更多功能")
        lv_menu.setLayoutManager(LinearLayoutManager(this))
        // Pull-to-refresh is disabled, so getData runs only from initClick and there is no reload
        // that would append duplicates to the lists.
        lv_menu.setMode(SwipeRefreshRecyclerLayout.Mode.None)//不需要下拉刷新
        lv_menu.setAdapter(menuGroupAdapter)
        // The button's own label carries the state. When it already reads "保存", a tap saves.
        // Otherwise the tap enters edit mode, shows delete buttons in both adapters and redraws
        // them. Leaving edit mode without saving happens only through the long-press callback or
        // setDelVisible(false).
        titleBar.addRightButton("编辑", onClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (titleBar.getRightButton(0)?.text == "保存") {
                    saveMyFavoriteMenus()
                } else {
                    titleBar.getRightButton(0)?.text = "保存"
                    onLongClickFlag = true
                    myMenuAdapter.setDelVisible(onLongClickFlag)
                    myMenuAdapter.notifyDataSetChanged()
                    menuGroupAdapter.headerView = myMenuHeader
                    menuGroupAdapter.setDelVisible(onLongClickFlag)
                    menuGroupAdapter.notifyDataSetChanged()
                }
            }
        })
        // The synthetic lv_menu here is the RecyclerView inside the header layout, not the
        // activity's list. With four columns, the eight-item cap fills at most two rows.
        myMenuHeader.lv_menu.layoutManager = GridLayoutManager(this, 4)
        myMenuHeader.lv_menu.adapter = myMenuAdapter


        myMenuAdapter.onClickCallback = object : MenuItemAdapter.OnClickCallback {
            override fun onItemClick(data: Menus) {
                onMenuClick(data)
            }
        }
        // Deleting a favourite removes the first element of myMenuData equal to data and redraws
        // the grid. The change reaches the server only when saving.
        myMenuAdapter.onRightBtnClickCallback = object : MenuItemAdapter.OnRightBtnClickCallback {
            override fun onRightBtnClickCallback(data: Menus, type: String) {
                myMenuData.remove(data)
                myMenuAdapter.notifyDataSetChanged()
            }
        }
        // A long press on a favourite flips edit mode and keeps the title label in step with it.
        // Because the label is updated here, the next title-button tap either saves or enters edit
        // mode to match.
        myMenuAdapter.longClickCallback = object : MenuItemAdapter.OnLongClickCallback {
            override fun onLongClick() {
                onLongClickFlag = !onLongClickFlag
                if (onLongClickFlag) {
                    titleBar.getRightButton(0)?.text = "保存"
                } else {
                    titleBar.getRightButton(0)?.text = "编辑"
                }
                menuGroupAdapter.setDelVisible(onLongClickFlag)
                myMenuAdapter.notifyDataSetChanged()
            }
        }

        menuGroupAdapter.headerView = myMenuHeader
        // Adds a catalogue entry to the favourites. With 8 favourites it only toasts "最多八个哦！".
        // With fewer, it compares ids: if favourites hold ids 3 and 5 and the tapped entry has id
        // 5, it toasts "已存在！" and adds nothing. The loop does not break early, but ids cannot
        // repeat through this path, so at most one toast appears. Saved favourites had id replaced
        // by functionId in getData, so the check compares their functionId with the catalogue
        // entry's id.
        menuGroupAdapter.setRightBtnClickCallBack(object : MenuItemAdapter.OnRightBtnClickCallback {
            override fun onRightBtnClickCallback(data: Menus, type: String) {
                if (myMenuData.size < 8) {
                    var isExist = false
                    for (item in myMenuData) {
                        if (item.id == data.id) {
                            myToast("已存在！")
                            isExist = true
                        }
                    }
                    if (!isExist) {
                        myMenuData.add(data)
                    }
                    myMenuAdapter.notifyDataSetChanged()
                } else {
                    myToast("最多八个哦！")
                }
            }

        })
        // Catalogue taps go through the same onMenuClick as favourites, so they too are ignored in
        // edit mode.
        menuGroupAdapter.setItemClickCallBack(object : MenuItemAdapter.OnClickCallback {
            override fun onItemClick(data: Menus) {
                onMenuClick(data)
            }
        })

    }

    /**
     * Fetches the saved favourites with a loading dialog. On success it copies functionId into id,
     * appends the results and only then calls getDefaultMenus. This order matters because the
     * default-filling step checks whether myMenuData is still empty. On failure the catalogue is
     * never requested.
     */
    fun getData() {
        showDialog("加载中")
        HttpManager.getMyFavoriteFunctions()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Menus>(this) {
                    override fun isShowToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // On this exact error message the stored userId is removed and
                        // MainActivity then LoginActivity are started, so login sits above a fresh
                        // main screen. The instance held in HuachuangApp.mainActivity is finished,
                        // if one is set.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                    // The list overload is the one that fills data. The single-object overload
                    // below only closes the dialog.
                    override fun onSuccess(code: Int, result: ArrayList<Menus>) {
                        dismissDialog()
                        result.forEach {
                            it.id = it.functionId
                        }
                        myMenuData.addAll(result)
                        getDefaultMenus()
                        myMenuAdapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, t: Menus?) {
                        dismissDialog()
                    }

                })
    }

    /**
     * Loads the catalogue tree and decides which groups to show. Example with no saved favourites:
     * group A has 5 children and group B has 6. All of A moves to the favourites with sequence
     * 0..4, and B's first 3 move with sequence 0..2. B keeps its last 3 children, and A, now
     * empty, is not shown. If favourites already exist, every group is kept unchanged apart from
     * the empty-group filter.
     */
    fun getDefaultMenus() {
        val needShowData = ArrayList<Menus>()
        showDialog("加载中")
        HttpManager.getFunctionsByTree()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Menus>(this) {
                    override fun isShowToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }

                    override fun onSuccess(code: Int, result: ArrayList<Menus>) {
                        dismissDialog()
                        // Defaults are taken only when the server returned no favourites, so a
                        // saved selection is never topped up from the catalogue.
                        if (myMenuData.size == 0) {
                            result.forEach {
                                if (it.children != null) {
                                    val others = ArrayList<Menus>()
                                    it.children.forEachIndexed { index: Int, t: Menus ->
                                        if (myMenuData.size < 8) {
                                            // sequence is the child's index within its group's
                                            // original children list, not its position among the
                                            // favourites.
                                            t.sequence = index
                                            myMenuData.add(t)
                                        } else {
                                            others.add(t)
                                        }
                                    }
                                    // Replacing children with the leftovers keeps a moved entry
                                    // from appearing both in the grid and in its group. Groups
                                    // after the cap is reached get an identical copy of their
                                    // children.
                                    it.children = others
                                }
                            }
                        }
                        // Groups with null or empty children are dropped from display.
                        result.forEach {
                            if (it.children != null && !it.children.isEmpty()) {
                                needShowData.add(it)
                            }
                        }
                        menuData.addAll(needShowData)
                        menuGroupAdapter.notifyDataSetChanged()
                        myMenuAdapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, t: Menus?) {
                        dismissDialog()
                    }

                })
    }

    /**
     * Sets edit mode from outside the title-button path: it updates the flag, the button label,
     * the favourites adapter's delete buttons and its redraw, and reattaches the header.
     * menuGroupAdapter is not redrawn here.
     */
    fun setDelVisible(visible: Boolean) {
        onLongClickFlag = visible
        if (onLongClickFlag) {
            titleBar.getRightButton(0)?.text = "保存"
        } else {
            titleBar.getRightButton(0)?.text = "编辑"
        }
        myMenuAdapter.setDelVisible(onLongClickFlag)
        myMenuAdapter.notifyDataSetChanged()
        menuGroupAdapter.headerView = myMenuHeader
    }


    /**
     * Posts the current favourites in their list order. The reply's "success" flag decides the
     * outcome: when true it toasts, sets result code 101 and finishes; when false it toasts the
     * reply's "message". A null body only closes the dialog.
     */
    fun saveMyFavoriteMenus() {
        showDialog("加载中")
        HttpManager.addMyFavoriteMenus(myMenuData)
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }

                    override fun onSuccess(data: JsonObject?) {
                        dismissDialog()
                        data?.let {
                            if (it.optBoolean("success")) {
                                myToast("提交成功")
                                setResult(101)
                                finish()
                            } else {
                                myToast(it.optString("message"))
                            }
                        }

                    }
                })
    }

    /**
     * Opens the feature for a menu. A url beginning with "http" takes priority and opens
     * WebViewActivity with the name as title; any other url, null or empty falls through to the
     * code mapping.
     */
    fun onMenuClick(m: Menus) {
        if (onLongClickFlag) return
        if (!m.url.isNullOrEmpty() && m.url.startsWith("http")) startActivity<WebViewActivity>("title" to m.name, "url" to m.url)
        else {
            // Most codes map to one screen, with extras picking a variant. For example,
            // CheckOutSectionList opens OutInRoomCheckListActivity with isOut true, while
            // CheckInSectionList opens it without isOut. CheckOutSectionAssessment and
            // TransferEducation choose the screen by HuachuangApp.isStudent. MoreFunction starts
            // another instance of this activity, and any unknown code only shows the "敬请期待" toast.
            when (m.code) {
                "Assessment" -> startActivity<CheckTypeActivity>()
                "StudentQuery" -> startActivity<StudentSearchActivity>("title" to m.name)
                "TrainPause" -> startActivity<TrainPauseActivity>()
                "TeacherTrainApproval" -> startActivity<TeacherTrainCheckActivity>()
                "TrainPauseApproval" -> startActivity<StopStudyCheckActivity>()
                "TeacherTrain" -> startActivity<TeacherTrainActivity>()
                "LeaveRecord" -> startActivity<LeaveCheckListActivity>("title" to m.name)
                "LeaveHospital_Halfway" -> startActivity<LeaveHospitalListActivity>("title" to m.name)
                "TeachActivity" -> startActivity<TeachActivityActivity>()
                "CheckInSection" -> startActivity<OutInRoomActivity>()
                "CheckInSectionList" -> startActivity<OutInRoomCheckListActivity>("title" to m.name)
                "CheckOutSection" -> startActivity<OutInRoomActivity>("isOut" to true)
                "CheckOutSectionList" -> startActivity<OutInRoomCheckListActivity>("title" to m.name, "isOut" to true)
                "CheckOutSectionAssessment" -> if (HuachuangApp.isStudent) startActivity<CheckOutSectionAssessmentStudentActivity>("title" to m.name) else startActivity<CheckOutSectionAssessmentActivity>("title" to m.name)
                "CheckInAudit" -> startActivity<AttendanceRecordExamineActivity>()
                "MyCourse" -> startActivity<LessonManageActivity>()
                "WorkloadReport" -> startActivity<WorkListActivity>()
                "WorkloadAudit" -> startActivity<WorkListActivity>("title" to m.name)
                "tutorTaskArrange" -> startActivity<CheckTasksActivity>("title" to m.name)
                "TeacherApproval" -> startActivity<TeacherCheckActivity>("title" to m.name, "typeCode" to "teacher", "staffTypeCode" to "TrainingEvidence")
                "TutorApproval" -> startActivity<TeacherCheckActivity>("title" to m.name, "typeCode" to "tutor", "staffTypeCode" to "trainQualifiedCertificate")
                "SkillExam" -> startActivity<SkillCheckActivity>()
                "TestExam" -> startActivity<PracticeActivity>()

                "TutorQuery" -> startActivity<TeacherQueryActivity>("title" to m.name, "typeCode" to "tutor")         //师傅查询
                "TeacherQuery" -> startActivity<TeacherQueryActivity>("title" to m.name, "typeCode" to "teacher")
                "Evaluate" -> startActivity<EvaluateTypeActivity>("title" to m.name)  //评价
                "MoreFunction" -> startActivity<MoreMenusActivity>("title" to "更多菜单")
                "EvalType_StudentMiniCEX" -> startActivity<FormativeEvaluateListActivity>("title" to m.name, "type" to "FormativeEval_MiniCEX", "formativeEvalCode" to "EvalType_StudentMiniCEX")
                "EvalType_TeacherMiniCEX" -> startActivity<FormativeEvaluateListActivity>("title" to m.name, "type" to "FormativeEval_MiniCEX", "formativeEvalCode" to "EvalType_TeacherMiniCEX")
                "EvalType_StudentDOPS", "EvalType_StudentDOPS" -> startActivity<FormativeEvaluateListActivity>("title" to m.name, "type" to "FormativeEval_DOPS", "formativeEvalCode" to "EvalType_StudentDOPS")
                "EvalType_TeacherDOPS" -> startActivity<FormativeEvaluateListActivity>("title" to m.name, "type" to "FormativeEval_DOPS", "formativeEvalCode" to "EvalType_TeacherDOPS")
                "OnlineExam" -> startActivity<OnlineExamActivity>()
                "ClassRecord" -> startActivity<MyLessonsActivity>("type" to 1)
                "MyStudents" -> startActivity<MyStudentSearchActivity>("title" to m.name)
                "MyTransferSchedule" -> startActivity<TurnScheduleActivity>()
                "TransferScheduleQuery" -> startActivity<TurnStudentSearchActivity>()
                "TransferScheduleStudent" -> startActivity<TurnStudentSearchActivity>("type" to 1)
                "Transferadjust" -> startActivity<ChangeTurnActivity>()
                "TransferAdjustExamine" -> startActivity<TurnReViewActivity>()
                "TransferEducation" -> if (HuachuangApp.isStudent) startActivity<InRoomEduActivity>() else startActivity<TransferEducationActivity>()
                "ArrangeExam" -> startActivity<ArrangeExamActivity>()
                "LeaderCockpit" -> startActivity<ChooseLeaderStatisticTypeActivity>("title" to m.name)
                "SuperviseArrange" -> startActivity<SuperviseScheduleActivity>()
                "SuperviseNotice" -> startActivity<SuperviseNoticeActivity>()
                "SectionGroup" -> startActivity<StudentGroupListActivity>("title" to m.name)
                "TeacherAdjust" -> startActivity<StudentTeacherListActivity>("title" to m.name)
                "ChooseStudent" -> startActivity<ChooseEachOtherActivity>("title" to m.name)
                "GroupNotification" -> startActivity<GroupNotifyActivity>()
                "QuestionnaireSurvey" -> startActivity<AskPaperActivity>()
                "StatisticAnalysis" -> startActivity<ChooseStatisticTypeActivity>("title" to m.name)
                "ScoreQuery" -> startActivity<MyScoreActivity>()
                "EvalType_StudentMonth" -> startActivity<TeacherEvaluateListActivity>("title" to m.name, "type" to m.code)
                "EvalType_StudentCheckOut" -> startActivity<TeacherEvaluateListActivity>("title" to m.name, "type" to m.code)
                "EvalType_StudentMonthApproval" -> startActivity<TeacherEvaluateApprovalActivity>("title" to m.name, "type" to m.code)
                "EvalType_StudentCheckOutApproval" -> startActivity<TeacherEvaluateApprovalActivity>("title" to m.name, "type" to m.code)
                "CourseTransferApplication" -> startActivity<LessonChangeListActivity>()
                "OneToOneTalk" -> startActivity<TalkNoteActivity>("title" to m.name)
                "CourseQuery" -> startActivity<CourseSearchActivity>("title" to m.name)

                else -> myToast("敬请期待")
            }
        }
    }
}
