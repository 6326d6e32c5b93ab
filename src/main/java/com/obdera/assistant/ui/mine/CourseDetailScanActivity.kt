/*
 * Loads one course record through HttpManager.getAndCheck using the "id" extra, fills the detail
 * form, and shows one action button whose label follows the check-in and check-out flags. Tapping
 * the button posts courseCheckIn with fields from the last loaded Course, then reloads the record.
 * The fields `data` and `state` are shared by the two request paths, so the button sends default
 * Course() values until a load has succeeded. Both requests react to one session-expired message
 * by clearing "userId" and reopening the login screen.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Course
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import kotlinx.android.synthetic.main.activity_student_course_detail.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class CourseDetailScanActivity : TransparentStatusBarActivity() {

    /**
     * Read lazily because the intent is only available once the activity exists; it is the key for
     * every reload.
     */
    private val id by lazy {
        intent.getStringExtra("id")
    }
    var state :Int = 0
    /**
     * Replaced on each successful load; the check-in request reads teachRecordId, id, termId and
     * teacherId from it.
     */
    var data :Course = Course()
    override fun setContentView(): Int {
        return R.layout.activity_student_course_detail
    }
    override fun initClick() {
        tv_begin.setOnClickListener {
            // Stops repeat taps while the request is in flight; the single-result success handler
            // and onError re-enable it.
            tv_begin.isEnabled = false
            // A null or empty teachRecordId is sent as null, so an empty string never reaches the
            // server as an id.
            defaultScheduler(
                HttpManager.courseCheckIn(
                    id = (if(data.teachRecordId.isNullOrEmpty())null else data.teachRecordId)
                    ,scheduleListId = data.id
                    ,termId = data.termId
                    ,teacherId = data.teacherId)).subscribe(object : ResultDataSubscriber<JsonNull>(this) {
                override fun onSuccess(code: Int, resultList: ArrayList<JsonNull>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: JsonNull?) {
                    // The success text depends on the state before the update below: 1 gives the
                    // check-in message, any other value gives the check-out message.
                    myToast( if(state==1) "签到成功" else "签退成功")
                    // Lets the calling screen know the record changed.
                    setResult(Activity.RESULT_OK)
                    tv_begin.isEnabled = true
                    // Maps 1 to 2 and every other value to 0, but a successful getData right after
                    // overwrites state with the server's status.
                    state = if(state==1) 2 else 0
                    getData()
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    tv_begin.isEnabled = true
                    dismissDialog()
                    // Session expired: clear the stored user and go back to login
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        // The login screen is started last, so it ends up on top of the new
                        // MainActivity.
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
        }
    }

    override fun initView() {
        getData()

    }

    fun getData(){
        defaultScheduler(HttpManager.getAndCheck(id)).subscribe(object : ResultDataSubscriber<Course>(this) {
            // The list form of the response only closes the loading dialog and leaves the form
            // untouched.
            override fun onSuccess(code: Int, resultList: ArrayList<Course>) {
                dismissDialog()
            }

            override fun onSuccess(msg: String?, data: Course?) {
                // A null record leaves the form and button as they were, but the dialog is still
                // dismissed below.
                data?.let {
                    this@CourseDetailScanActivity.data = data
                    setTitle(data.courseName)
                    state = data.status
                    et_theme.setText(data.courseName)
                    tv_teacher.setText(data.teacherName)
                    et_position.setText(data.place)
                    tv_start_date.setText(data.scheduleDate)
                    tv_start_time.setText(data.fromTime)
                    tv_end_time.setText(data.toTime)
                    tv_year.setText(data.year.toString())
                    tv_major_name.setText(data.majorName)
                    // With neither flag set, the bottom bar is hidden and the server message is
                    // shown in an alert dialog whose dismiss callback does nothing. If both flags
                    // are true, no branch matches and the button keeps its previous visibility and
                    // label.
                    if(!data.canCheckOutFlag && !data.canCheckInFlag)
                    {
                        gone(ll_bottom)
                        TipDialog().apply {
                            arguments = bundleOf(
                                "msg" to msg,
                                "isAlert" to true
                            )
                            setDissmissCallback(object : TipDialog.OnDissmiss {
                                override fun onDismiss() {
                                }
                            })
                        }.show(supportFragmentManager,"alert")
                    }else if (data.canCheckInFlag && !data.canCheckOutFlag) {
                        // Only one of the two actions is ever offered, so the same button serves
                        // for both.
                        visible(ll_bottom)
                        visible(tv_begin)
                        tv_begin.setText("签到")
                    }else if (!data.canCheckInFlag && data.canCheckOutFlag) {
                        visible(ll_bottom)
                        visible(tv_begin)
                        tv_begin.setText("签退")
                    }
                }
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }
            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                dismissDialog()
                // Session expired: clear the stored user and go back to login
                if (msg == "未登录或登录失效") {
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
