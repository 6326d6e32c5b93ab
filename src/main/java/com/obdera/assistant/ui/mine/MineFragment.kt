/*
 * Builds the personal "mine" screen: it shows the user's name and avatar, a row of up to three
 * shortcut buttons, and two lists of function entries built from a server menu. On first
 * visibility it loads user info and the menu list together and wires the fixed buttons. Every menu
 * view stores its menu code as its view tag, and onClick picks the screen to open from that tag.
 * When a server error carries the not-logged-in message, either request clears the stored user id
 * and moves to the login screen. Returning from the user info screen reloads user info, or user
 * info and the menu, depending on the result code.
 */
package com.obdera.assistant.ui.mine

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.guide.MineGuide
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Menus
import com.obdera.assistant.network.entity.UserInfo
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.AskPaperActivity
import com.obdera.assistant.ui.work.ChangeTurnActivity
import com.obdera.assistant.ui.work.CheckTasksActivity
import com.obdera.assistant.ui.work.MyLessonsActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.fragment_mine.*
import kotlinx.android.synthetic.main.item_menu.view.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivityForResult

/**
 * Acts as the click listener for every menu view, both the three fixed buttons and each inflated
 * list item, so one tag-based dispatch serves them all.
 */
class MineFragment : BaseFragment(),View.OnClickListener{

    override fun contentViewId(): Int {
        return R.layout.fragment_mine
    }
    /**
     * Built lazily because the fragment's activity is only reachable once the fragment is
     * attached; the cast means the host must be a BaseActivity.
     */
    private val rxPermissions:RxPermissions by lazy {
        RxPermissions(activity as BaseActivity)
    }
    /**
     * Avatar path stored by getData and passed to the guide dialog in getMenu; it stays empty
     * until the user info response has arrived.
     */
    private var headImg = ""
    /**
     * Read from preferences once per fragment instance, so a language change stored later is not
     * seen until the fragment is recreated; country below behaves the same.
     */
    private val language:String by lazy {
        SPUtils.instance().getString("language")
    }
    private val country:String by lazy {
        SPUtils.instance().getString("country")
    }
    /**
     * Runs the setup once. Both network requests start here without waiting for each other, so
     * their responses can arrive in either order.
     */
    override fun onFirstVisibleToUser() {
        // The tutor role hides the scan icon and the top block; getMenu also puts every tutor menu
        // into the lists instead of the fixed buttons.
        when(HuachuangApp.role){
            "tutor"->{
                iv_scan.gone()
                cl_top.gone()
            }
        }
        getData()
        getMenu()
        // Avatar and name open the same screen with request code 1, which onActivityResult
        // handles.
        iv_head.setOnClickListener {
            activity?.startActivityForResult<MyUserInfoActivity>(1)
        }
        tv_name.setOnClickListener {
            activity?.startActivityForResult<MyUserInfoActivity>(1)
        }
        iv_setting.setOnClickListener {
            activity?.startActivityForResult<SettingActivity>(404)
        }
        // The camera permission is requested on every tap; only a grant opens the menu screen, and
        // a denial shows a toast.
        iv_scan.setOnClickListener {
            rxPermissions.request(Manifest.permission.CAMERA)
                .subscribe{b ->
                    if (b) {
                        val intent = Intent(context, MoreMenusActivity::class.java)
                        intent.putExtra("title","更多菜单")
                        startActivity(intent)
                    }else {
                        myToast("请在应用权限页面开启相机权限")
                    }
                }
        }
        // The three fixed buttons get their tags, text and visibility from getMenu; clicking one
        // before the menu loads gives a null tag, which matches no branch.
        menu_1.setOnClickListener(this)
        menu_2.setOnClickListener(this)
        menu_3.setOnClickListener(this)
    }

    /**
     * Dispatches on the menu code held in the view's tag. A tag that matches no branch does
     * nothing. Branches that cast v to TextView reuse the shown menu name as the next screen's
     * title.
     */
    override fun onClick(v: View) {
        when(v.tag){
            "TransferScheduleQuery"->{//转岗课表查询
                startActivity(Intent(context,TurnStudentSearchActivity::class.java))
            }
            "TransferAdjustExamine"->{//调课审核
                startActivity(Intent(context,TurnReViewActivity::class.java))
            }
            "TransferScheduleStudent"->{//转岗课表查询（学生课程安排）
                // Same search screen as the schedule query above, told apart only by this type
                // extra.
                val intent = Intent(context,TurnStudentSearchActivity::class.java)
                intent.putExtra("type",2)
                startActivity(intent)
            }
            "CheckInSection"->{//入室
                startActivity(Intent(context,OutInRoomActivity::class.java))
            }
            "TransferEducation"->{//转岗教育
                startActivity(Intent(context,InRoomEduActivity::class.java))
            }
            "CheckOutSection"->{//出室
                // Check-in and check-out share one screen; this flag picks the check-out mode.
                val intent = Intent(context,OutInRoomActivity::class.java)
                intent.putExtra("isOut",true)
                startActivity(intent)
            }
            "Evaluate"->{//评价
                val intent = Intent(context,EvaluateTypeActivity::class.java)
                intent.putExtra("title",(v as TextView).text.toString())
                startActivity(intent)
            }
            "ClassRecord"->{//授课记录
                // The lessons screen opened with type 1 for the teaching record entry.
                val intent = Intent(context,MyLessonsActivity::class.java)
                intent.putExtra("type",1)
                startActivity(intent)
            }
            "CourseTransferApplication"->{//调课申请
                startActivity(Intent(context,LessonChangeListActivity::class.java))
            }
            "MyCourse"->{//我的课程
                startActivity(Intent(context,LessonManageActivity::class.java))
            }
            "CourseQuery"->{//课程查询
                val intent = Intent(context,CourseSearchActivity::class.java)
                intent.putExtra("title",(v as TextView).text.toString())
                startActivity(intent)
            }
            "ScoreQuery"->{//成绩查询
                startActivity(Intent(context,MyScoreActivity::class.java))
            }
            "QuestionnaireSurvey"->{//问卷调查
                startActivity(Intent(context,AskPaperActivity::class.java))
            }
            "TeachActivity"->{//教研活动
                startActivity(Intent(context,TeachActivityActivity::class.java))
            }
            "TestExam"->{//模拟考试
                startActivity(Intent(context,PracticeActivity::class.java))
            }
            "OnlineExam"->{//在线考试
                startActivity(Intent(context,OnlineExamActivity::class.java))
            }
            "ArrangeExam"->{//安排考试
                startActivity(Intent(context,ArrangeExamActivity::class.java))
            }
            "Assessment"->{//考核
                startActivity(Intent(context,CheckTypeActivity::class.java))
            }
            "SkillExam"->{//技术考试
                startActivity(Intent(context,SkillCheckActivity::class.java))
            }
            "SuperviseNotice"->{//督导通知
                startActivity(Intent(context,SuperviseNoticeActivity::class.java))
            }
            "SuperviseArrange"->{//督导安排
                startActivity(Intent(context,SuperviseScheduleActivity::class.java))
            }
            "TrainPause"->{//培训停学
                startActivity(Intent(context,TrainPauseActivity::class.java))
            }
            "TrainPauseApproval"->{//培训停学审核
                startActivity(Intent(context,StopStudyCheckActivity::class.java))
            }
            "TeacherApproval"->{//请假审核
                startActivity(Intent(context,TeacherCheckActivity::class.java))
            }
            "TeacherTrain"->{//业务学习
                startActivity(Intent(context,TeacherTrainActivity::class.java))
            }
            "TeacherTrainApproval"->{//业务学习审核
                startActivity(Intent(context,TeacherTrainCheckActivity::class.java))
            }
            "TeacherQuery"->{//教师查询
                startActivity(Intent(context,TeacherQueryActivity::class.java))
            }
            "TeacherQuery"->{//教师查询
                val intent = Intent(context,TeacherQueryActivity::class.java)
                // The teacher and class-tutor queries share one screen and differ only by this
                // typeCode extra.
                intent.putExtra("typeCode","teacher")
                startActivity(intent)
            }
            "TutorQuery"->{//班主任查询
                val intent = Intent(context,TeacherQueryActivity::class.java)
                intent.putExtra("typeCode","tutor")
                startActivity(intent)
            }
            "GroupNotification"->{//人群通知
                startActivity(Intent(context,GroupNotifyActivity::class.java))
            }
            "StatisticAnalysis"->{//统计分析
                val intent = Intent(context,ChooseStatisticTypeActivity::class.java)
                intent.putExtra("title",(v as TextView).text.toString())
                startActivity(intent)
            }
            "LeaderCockpit"->{//领导驾驶舱
                val intent = Intent(context,ChooseLeaderStatisticTypeActivity::class.java)
                intent.putExtra("title",(v as TextView).text.toString())
                startActivity(intent)
            }
            "MyStudents"->{//我的学生
                val intent = Intent(context,MyStudentSearchActivity::class.java)
                intent.putExtra("title",(v as TextView).text.toString())
                startActivity(intent)
            }
            "ChooseStudent"->{//相互选课
                val intent = Intent(context,ChooseEachOtherActivity::class.java)
                intent.putExtra("title",(v as TextView).text.toString())
                startActivity(intent)
            }
            "tutorTaskArrange"->{//任务安排
                val intent = Intent(context,CheckTasksActivity::class.java)
                intent.putExtra("title",(v as TextView).text.toString())
                startActivity(intent)
            }
            "MyStudents"->{//我的学生
                val intent = Intent(context,MyStudentSearchActivity::class.java)
                intent.putExtra("title",(v as TextView).text.toString())
                startActivity(intent)
            }
            "Transferadjust"->{//调岗申请
                startActivity(Intent(context,ChangeTurnActivity::class.java))
            }
        }
    }

    /**
     * Loads the user's own profile. Only the single-object success overload uses the data; the
     * list overload just closes the loading dialog.
     */
    private fun getData(){
        HttpManager.getMyUserInfo()
            .defaultScheduler()
            .subscribe(object :ResultDataSubscriber<UserInfo>(this@MineFragment){

                override fun onSuccess(i: Int, list: ArrayList<UserInfo>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String, data: UserInfo?) {
                    dismissDialog()
                    data?.run {
                        // staff can be null, which leaves the name empty and builds the image URL
                        // from attachURL alone.
                        tv_name.text = staff?.name
                        headImg = staff?.avator ?: ""
                        iv_head.setImageURI("${attachURL}${staff?.avator ?: ""}")
                    }
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                // super.onError runs first, so the usual error handling, including the toast
                // enabled by isShowToast, still happens before the login redirect.
                override fun onError(code: Int, msg: String) {
                    dismissDialog()
                    super.onError(code, msg)
                    // Only an exact match on this message text triggers the logout path; any other
                    // error leaves the user on this screen.
                    if (msg == "未登录或登录失效"){
                        // Removing userId from preferences before opening login, then finishing
                        // the main activity, keeps the user from going back to the logged-in
                        // screens.
                        SPUtils.instance().remove("userId").apply()
                        val intent2 = Intent(context, LoginActivity::class.java)
                        startActivity(intent2)
                        HuachuangApp.mainActivity?.finish()
                    }
                }

            })
    }
    /**
     * Loads the user's function menu and rebuilds every menu view on each call, so it can be
     * called again, as onActivityResult does with result 101.
     */
    private fun getMenu(){
        HttpManager.getMyFunctions()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Menus>(this@MineFragment){
                override fun onSuccess(i: Int, list: ArrayList<Menus>) {
                    dismissDialog()
                    // The guide is shown while the "mine" flag is false; headImg holds whatever
                    // getData has stored by then, and is empty if this response came first.
                    if (!SPUtils.instance().getBoolean("mine")){
                        val mineGuide = MineGuide()
                        val bundle = bundleOf("head" to headImg)
                        mineGuide.arguments = bundle
                        fragmentManager?.run {
                            mineGuide.show(this,"mine")
                        }
                    }
                    val list1 = list as ArrayList<Menus>
                    // Resets the fixed buttons and clears both lists so a reload does not keep old
                    // entries; menu_1 is INVISIBLE, keeping its space, while the other two are
                    // GONE.
                    menu_1.visibility = View.INVISIBLE
                    menu_2.visibility = View.GONE
                    menu_3.visibility = View.GONE
                    ll_menu_1.removeAllViews()
                    ll_menu_2.removeAllViews()
                    // For example, with ten menus and a non-tutor role, indexes 0 to 2 fill menu_1
                    // to menu_3, 3 to 6 go into ll_menu_1, and 7 to 9 go into ll_menu_2. For a
                    // tutor, 0 to 6 go into ll_menu_1 and 7 to 9 into ll_menu_2.
                    for (index in 0 until list1.size){
                        val menu = list1[index]
                        if (index == 0 && HuachuangApp.role != "tutor"){
                            menu_1.text = menu.getName(language,country)
                            menu_1.tag = menu.code
                            // English names get a 12sp text size; other languages keep the
                            // layout's size.
                            if (language == "en"){
                                menu_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                            }
                            menu_1.visible()
                        }else if (index==1 && HuachuangApp.role != "tutor"){
                            menu_2.text = menu.getName(language,country)
                            menu_2.tag = menu.code
                            if (language == "en"){
                                menu_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                            }
                            menu_2.visible()
                        }else if (index == 2 && HuachuangApp.role != "tutor"){
                            menu_3.text = menu.getName(language,country)
                            menu_3.tag = menu.code
                            if (language == "en"){
                                menu_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                            }
                            menu_3.visible()
                        }else{
                            // Each list item gets the menu's icon on its left and this fragment as
                            // its click listener, like the fixed buttons.
                            val item = layoutInflater.inflate(R.layout.item_menu,null)
                            item.tv_name.text = menu.getName(language,country)
                            item.tv_name.tag = menu.code
                            item.tv_name.setCompoundDrawablesWithIntrinsicBounds(menu.icon,0,0,0)
                            item.tv_name.setOnClickListener(this@MineFragment)
                            // Index 7 is the first item put into ll_menu_2, whatever the role.
                            if (index<7){
                                ll_menu_1.addView(item)
                            }else{
                                ll_menu_2.addView(item)
                            }
                            // Hides the divider on the last item of the first list (index 6) and
                            // on the overall last item. With only five menus, index 4 is the last,
                            // so its divider is hidden too.
                            if (index == 6||index == list1.lastIndex){
                                item.line.gone()
                            }
                        }
                    }
                }

                // Menus come through the list overload; this single-object one only closes the
                // loading dialog.
                override fun onSuccess(msg: String, data: Menus?) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    dismissDialog()
                    super.onError(code, msg)
                    if (msg == "未登录或登录失效"){
                        SPUtils.instance().remove("userId").apply()
                        val intent2 = Intent(context, LoginActivity::class.java)
                        startActivity(intent2)
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    /**
     * Only request code 1, from the user info screen, is handled here. RESULT_OK reloads user info
     * only, and 101 reloads both user info and the menu.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            1->{
                if (resultCode == RESULT_OK){
                    getData()
                }
                if (resultCode == 101){
                    getData()
                    getMenu()
                }
            }
        }
    }
}
