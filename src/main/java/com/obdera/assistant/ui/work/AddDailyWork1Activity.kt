/*
 * Collects the first page of a daily workload entry (rotation room, teacher, shift, work date and,
 * when the config enables it, a score and evaluation text) and passes it to AddDailyWork2Activity.
 * On start it loads the student evaluation config, which decides whether the rating fields show,
 * and loads the working room list to preselect the first room. Room, teacher and shift picks
 * return through onActivityResult under request codes 1, 2 and 3. Picking a room clears the
 * teacher and shift and reloads shifts, whose first entry is then preselected. The next page runs
 * under code 4, and this screen finishes when that page returns RESULT_OK with no intent.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.toTime
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseRangeDateDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.network.entity.Shift
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_add_daily_work_1.*
import org.json.JSONObject
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AddDailyWork1Activity : TransparentStatusBarActivity(){
    /**
     * Set from the evaluation config, where only the value "1" makes it true; while true, the next
     * button also requires a nonzero score and evaluation text.
     */
    var studentToTeacherFlag = false
    var sectionId = ""
    private var teacherId = ""
    var startDate = ""
    var endDate = ""
    var shiftId = ""
    /**
     * Fed by the rating bar; 0.0 is read as "not rated yet" by the next-button check.
     */
    var score = 0.0
    private var standardSectionId = ""
    private var transferId = ""
    /**
     * Nullable because it comes straight from the room result extra; it is forwarded to
     * ChooseTeacherActivity unchanged.
     */
    private var concertId: String? = null

    override fun setContentView(): Int = R.layout.activity_add_daily_work_1

    /**
     * Defaults to 1, which is also the fallback when a room result carries no externFlag extra.
     */
    private var externFlag : Int = 1
    override fun initView() {
        setTitle("日常工作量")
        rating_score.setOnRatingChangeListener { score = it.toDouble() }
        // Runs before the room preselection in initClick, so the rating fields may still be
        // visible until the config reply hides them.
        getEvaluateConfig()
    }

    override fun initClick() {
        // Preselect the first working room as if it had been chosen
        HttpManager.workingRoomList(1)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Room>(this){
                // List overload: only this branch preselects a room; the progress dialog is
                // dismissed whether or not the list was empty.
                override fun onSuccess(isSuccess: Int, data: ArrayList<Room>) {
                    val intent = Intent()
                    if (!data.isEmpty()){
                        intent.run {
                            putExtra("name", data[0].sectionName).putExtra("startTime", data[0].startDate)
                                    .putExtra("endTime", data[0].endDate).putExtra("id", data[0].id).putExtra("month", data[0].months)
                                .putExtra("roomId", data[0].sectionId)
                                .putExtra("startDate",data[0].startDate)
                                .putExtra("endDate", data[0].endDate)
                                .putExtra("externFlag", data[0].externFlag)
                                .putExtra("concertId",data[0].concertId)
                        }
                    }
                    // Feeds the first room through the same path as a manual pick under request
                    // code 1, so preselection also resets the teacher and loads shifts. With an
                    // empty list nothing is preselected.
                    if (!data.isEmpty()) onActivityResult(1, android.app.Activity.RESULT_OK, intent)
                    dismissDialog()
                }

                // Single-object overload; it carries no room to apply and only closes the progress
                // dialog.
                override fun onSuccess(msg: String, data: Room?) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // Session-expired message: clears the stored userId, opens MainActivity and
                    // then LoginActivity so login ends up on top, and finishes the main activity
                    // held by HuachuangApp.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }

            })

        tv_room.setOnClickListener {
            startActivityForResult<ChooseRoomActivity>(1,
                    "type" to 1)
        }
        // A teacher list depends on the chosen room, so the room's sectionId, externFlag and
        // concertId are forwarded.
        tv_teacher.setOnClickListener {
            if (sectionId.isEmpty()){
                myToast("请选择轮转科室")
            }else{
                startActivityForResult<ChooseTeacherActivity>(2,
                        "sectionId" to sectionId,
                        "externFlag" to externFlag,
                        "concertId" to concertId)
            }
        }
        tv_schedule.setOnClickListener {
            if (sectionId.isEmpty()){
                myToast("请选择轮转科室")
            }else{
                startActivityForResult<ChooseShiftActivity>(3,
                        "sectionId" to sectionId)
            }
        }
        tv_date.setOnClickListener {
            if (sectionId.isEmpty()){
                myToast("请选择轮转科室")
            }else{
                // The dialog is seeded with the room's range, whose endDate was already stretched
                // to 23:59:59; the picked date is written only to tv_date, not to startDate or
                // endDate.
                ChooseRangeDateDialog().apply {
                    arguments = bundleOf("startDate" to this@AddDailyWork1Activity.startDate,
                            "endDate" to this@AddDailyWork1Activity.endDate)
                    setCallback(object : ChooseRangeDateDialog.Callback {
                        override fun onOk(date: String) {
                            this@AddDailyWork1Activity.tv_date.text = date
                        }

                    })
                }.show(supportFragmentManager, "range")
            }
        }
        // Checks run in the order room, teacher, shift, then score and text only when evaluation
        // is enabled; the first failure shows a toast and stops.
        tv_next.setOnClickListener {
            if (sectionId.isEmpty()){
                myToast("请选择轮转科室")
                return@setOnClickListener
            }
            if (teacherId.isEmpty()){
                myToast("请选择带教老师")
                return@setOnClickListener
            }
            if (tv_schedule.text.isEmpty()){
                myToast("请选择班次")
                return@setOnClickListener
            }
            if (studentToTeacherFlag){
                if (score == 0.0){
                    myToast("请打分")
                    return@setOnClickListener
                }
                if (et_content.text.isEmpty()){
                    myToast("请输入评价内容")
                    return@setOnClickListener
                }
            }
            if (tv_schedule.text.isEmpty()){
                myToast("请选择班次")
                return@setOnClickListener
            }
            // workDate joins the yyyy-MM-dd text in tv_date with " 00:00:00", giving "yyyy-MM-dd
            // 00:00:00" for the next page.
            startActivityForResult<AddDailyWork2Activity>(4,
                    "studentToTeacherFlag" to studentToTeacherFlag,
                    "score" to score,
                    "content" to et_content.text.toString(),
                    "sectionId" to sectionId,
                    "transferId" to transferId,
                    "shiftId" to shiftId,
                        "teacherId" to teacherId,
                        "workDate" to (tv_date.text.toString() + " 00:00:00"),
                    "externFlag" to externFlag)
        }
    }

    /**
     * Called after each room pick, once tv_schedule and teacherId have been cleared. If the list
     * is empty, tv_schedule stays blank, so the next button keeps asking for a shift until one is
     * chosen manually.
     */
    private fun getShiftData(){
        HttpManager.shiftList(1,sectionId)
            .defaultScheduler()
            .subscribe(object: ResultDataSubscriber<Shift>(this) {
                override fun onSuccess(code: Int, it: ArrayList<Shift>) {
                    if (it.size > 0) {
                        tv_schedule.text = it[0].name
                        shiftId = it[0].id
                    }
                    dismissDialog()
                }

                override fun onSuccess(msg: String, data: Shift?) {
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true
                // Same handling as the room request: the base class shows the error, then the
                // session-expired message sends the user back to login.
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
            })
    }

    /**
     * Reads the "studentEvaluateConfig" parameter. The progress dialog shown here is closed only
     * on success.
     */
    private fun getEvaluateConfig() {
        showDialog()
        HttpManager.getConfigParamsByCode("studentEvaluateConfig")
            .defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<ResultData<String>>(this) {
                override fun onSuccess(data: ResultData<String>?) {
                    dismissDialog()
                    // The response body is itself a JSON string; its cfgValue wins when non-empty,
                    // otherwise the "defalutValue" key is used.
                    val configValue = JSONObject(data?.data)
                    val value =
                            if (configValue.optString("cfgValue").isEmpty()) configValue.optString("defalutValue") else configValue.optString(
                                    "cfgValue")
                    studentToTeacherFlag = value == "1"
                    // When evaluation is off, the rating bar, its titles and the text box are
                    // hidden, and the next button skips their checks.
                    if (!studentToTeacherFlag) {
                        rating_score.gone()
                        tv_title_score.gone()
                        tv_title_1.gone()
                        et_content.gone()
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    /**
     * Each result is applied only when it comes back with RESULT_OK and an intent; request codes
     * other than 1 to 3 carrying an intent are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (data != null) {
                when (requestCode) {
                    1 -> {
                        tv_room.text = data.getStringExtra("name")
                        concertId = data.getStringExtra("concertId")
                        externFlag = data.getIntExtra("externFlag",1)
                        transferId = data.getStringExtra("id")
                        sectionId = data.getStringExtra("roomId")
                        startDate = data.getStringExtra("startDate")
                        // Keeps the first 11 characters (the date and its separator) and appends
                        // 23:59:59, so a room ending on a given day stays open through that whole
                        // day.
                        endDate = data.getStringExtra("endDate").substring(0,11) + "23:59:59"
                        // If the current time falls strictly inside the room's range, today's date
                        // is shown; otherwise the first 10 characters of startDate are used.
                        if (System.currentTimeMillis() > startDate.parserTime() && System.currentTimeMillis() < endDate.parserTime()) {
                            tv_date.text =
                                System.currentTimeMillis().toTime("yyyy-MM-dd")
                        } else {
                            tv_date.text = startDate?.substring(0, 10)
                        }
                        // Teacher and shift belong to the previous room, so they are cleared
                        // before getShiftData preselects a shift for the new one.
                        teacherId = ""
                        tv_teacher.text = ""
                        tv_schedule.text = ""
                        getShiftData()
                    }
                    2 -> {
                        tv_teacher.text = data.getStringExtra("name")
                        teacherId = data.getStringExtra("id")
                    }
                    3 -> {
                        tv_schedule.text = data.getStringExtra("name")
                        shiftId = data.getStringExtra("id")
                    }
                    else -> {
                    }
                }
            }else if (requestCode == 4) {
                // Reached only when request 4 returns RESULT_OK without an intent; this page
                // passes the success on to its own caller and closes.
                setResult(android.app.Activity.RESULT_OK)
                finish()
            }
        }
    }
}
