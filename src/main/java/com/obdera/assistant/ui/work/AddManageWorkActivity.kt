/*
 * Collects one medical management work record through pickers and submits it to the server. The
 * room, teacher and work pickers return their choices to onActivityResult under request codes 1 to
 * 3, which stores the chosen ids in the fields. The date fields are filled by dialog callbacks. A
 * department must be chosen before a teacher, and a start date before an end date. The submit
 * button checks every choice, asks for confirmation, calls HttpManager.commitManage, and on
 * success finishes with RESULT_OK.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateDialog
import com.obdera.assistant.dialog.ChooseDateRangeDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_add_manage.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import cn.sinata.xldutils.utils.SPUtils

class AddManageWorkActivity : TransparentStatusBarActivity() {
    private var transferId=""//轮转科室id
    /**
     * Empty means no department has been chosen yet; the teacher picker and the submit check both
     * test this.
     */
    private var sectionId=""//科室id
    private var teacherId=""//带教老师id
    private var workId=""//承担工作id

    override fun setContentView(): Int {
        return R.layout.activity_add_manage
    }

    override fun initView() {
        setTitle("医疗管理工作")
    }

    override fun initClick() {
        tv_room.setOnClickListener {
            // Request code 1 is handled by the first branch of onActivityResult, which sets
            // transferId, sectionId and the room label together.
            startActivityForResult<ChooseRoomActivity>(1,"type" to 1)
        }
        tv_teacher.setOnClickListener {
            // The teacher picker is given sectionId, so it cannot open until a department has been
            // chosen.
            if (sectionId.isEmpty()){
                myToast("请选择轮转科室")
            }else{
                startActivityForResult<ChooseTeacherActivity>(2,"sectionId" to sectionId)
            }
        }
        tv_start_date.setOnClickListener {
            ChooseDateRangeDialog().apply {
                // hasDuration is false, so the dialog is asked for a single start date only.
                arguments= bundleOf("hasDuration" to false)
                setCallback(object : ChooseDateRangeDialog.Callback {
                    override fun onOk(date: String) {
                        this@AddManageWorkActivity.tv_start_date.text=date
                    }

                })
            }.show(supportFragmentManager,"start")
        }
        tv_end_date.setOnClickListener {
            val startDate=tv_start_date.text
            // The end dialog is handed the start date as startTime, so the start date must be
            // chosen first.
            if (startDate.isEmpty()){
                myToast("请选择开始时间")
            }else{
                ChooseDateDialog().apply {
                    arguments= bundleOf(
                            "startTime" to this@AddManageWorkActivity.tv_start_date.text.toString()
                    )
                    setCallback(object : ChooseDateDialog.Callback {
                        override fun onOk(date: String) {
                            // Replaces 年 and 月 with hyphens and drops 日, so X年Y月Z日 becomes X-Y-Z.
                            this@AddManageWorkActivity.tv_end_date.text=date.replace("年","-").replace("月","-").replace("日","")
                        }

                    })
                }.show(supportFragmentManager,"end")
            }
        }
        tv_work.setOnClickListener {
            // Request code 3 opens the common type picker with the ToUndertakeWork type; its
            // result fills workId.
            startActivityForResult<ChooseCommonTypeActivity>(3,"type" to "ToUndertakeWork")
        }
        tv_action.setOnClickListener {
            // Checks run in form order and stop at the first missing choice, so only one toast
            // shows. transferId is not checked on its own because it is set together with
            // sectionId.
            if (sectionId.isEmpty()){
                myToast("请选择轮转科室")
                return@setOnClickListener
            }
            if (teacherId.isEmpty()){
                myToast("请选择带教老师")
                return@setOnClickListener
            }
            if (tv_start_date.text.isEmpty()){
                myToast("请选择开始时间")
                return@setOnClickListener
            }
            if (tv_end_date.text.isEmpty()){
                myToast("请选择结束时间")
                return@setOnClickListener
            }
            if (workId.isEmpty()){
                myToast("请选择承担工作")
                return@setOnClickListener
            }
            TipDialog().apply {
                arguments= bundleOf(
                        "msg" to "是否提交医疗管理工作？"
                )
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // Shows the progress dialog before the request; each callback below
                        // dismisses it.
                        showDialog()

                        HttpManager
                                .commitManage(transferId,sectionId,teacherId,this@AddManageWorkActivity.tv_start_date.text.toString()+" 00:00:00",this@AddManageWorkActivity.tv_end_date.text.toString()+" 00:00:00",workId)
                                .defaultScheduler()
                                .subscribe(object : ResultDataSubscriber<String>(this@AddManageWorkActivity) {
                                    // The list form of success only closes the progress dialog and
                                    // leaves the screen open.
                                    override fun onSuccess(code: Int, list: ArrayList<String>) {
                                        dismissDialog()
                                    }

                                    override fun onSuccess(msg: String, entity: String) {
                                        dismissDialog()
                                        myToast("提交成功")
                                        // Sets RESULT_OK for the launching screen and then closes
                                        // this one.
                                        setResult(Activity.RESULT_OK)
                                        finish()
                                        dismissDialog()
                                    }

                                    override fun isShowToast(): Boolean {
                                        return true
                                    }

                                    override fun onError(code: Int, msg: String) {
                                        super.onError(code, msg)
                                        dismissDialog()
                                        dismissDialog()
                                        // For this session-expired message, the stored userId is
                                        // removed. MainActivity is started and then LoginActivity,
                                        // so the login screen ends up on top, and the MainActivity
                                        // instance held by the app is finished.
                                        if(msg=="未登录或登录失效"){
                                            SPUtils.instance().remove("userId").apply()
                                            startActivity<MainActivity>()
                                            startActivity<LoginActivity>()
                                            HuachuangApp.mainActivity?.finish()
                                        }
                                    }

                                })
                    }

                    override fun onCancel() {

                    }

                })
            }.show(supportFragmentManager,"tip")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks and results with no data are ignored, which keeps the earlier choices.
        if(resultCode== Activity.RESULT_OK&&data!=null){
            when(requestCode){
                1->{
                    tv_room.text=data.getStringExtra("name")
                    transferId=data.getStringExtra("id")
                    sectionId=data.getStringExtra("roomId")
                    // A new department makes the earlier teacher invalid, so the teacher id and
                    // label are cleared and the user must pick again.
                    teacherId=""
                    tv_teacher.text=""
                }
                2->{
                    tv_teacher.text=data.getStringExtra("name")
                    // Only teacherId is updated here; the department fields are left as they were.
                    teacherId=data.getStringExtra("id")
                }
                3->{
                    tv_work.text=data.getStringExtra("name")
                    workId=data.getStringExtra("id")
                }
            }
        }
    }

}
