/*
 * Collects one literature-reading entry and submits it to the server. The user first picks a
 * rotation room through ChooseRoomActivity, then a teacher for that room's section through
 * ChooseTeacherActivity. onActivityResult stores the returned ids in the three fields that the
 * click handlers check, and picking a new room clears the teacher, so the room must be chosen
 * before the teacher. After the fields pass their checks and the user confirms in TipDialog,
 * HttpManager.commitRead runs. On success the screen returns RESULT_OK to its caller and closes.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_add_read.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AddReadActivity :  TransparentStatusBarActivity(){

    override fun setContentView() = R.layout.activity_add_read

    /**轮转id*/
    private var transferId = ""
    /**科室id*/
    private var sectionId = ""
    /**带教id*/
    private var teacherId = ""

    /**
     * The submit checks run in a fixed order and stop at the first missing value, so each tap
     * shows at most one toast.
     */
    override fun initClick() {
        tv_room.setOnClickListener {
            // Request code 1 sends the result to the room branch of onActivityResult.
            startActivityForResult<ChooseRoomActivity>(1,"type" to 1)
        }
        tv_teacher.setOnClickListener {
            // The teacher list is asked for by sectionId, which only a room result sets, so the
            // teacher picker stays closed until a room is chosen.
            if(sectionId.isEmpty()){
                myToast("请选择轮转科室")
                return@setOnClickListener
            }
            startActivityForResult<ChooseTeacherActivity>(2,"sectionId" to sectionId)
        }
        tv_action.setOnClickListener {
            if(sectionId.isEmpty()){
                myToast("请选择轮转科室")
                return@setOnClickListener
            }
            if(teacherId.isEmpty()){
                myToast("请选择带教老师")
                return@setOnClickListener
            }
            // Each text field is only checked for emptiness, so text made only of spaces still
            // passes.
            val name = et_name.text.toString()
            if(name.isEmpty()){
                myToast("请填写文献名称")
                return@setOnClickListener
            }
            val editor = et_editor.text.toString()
            if(editor.isEmpty()){
                myToast("请填写主编")
                return@setOnClickListener
            }
            val publish = et_publish.text.toString()
            if(publish.isEmpty()){
                myToast("请填写出版社")
                return@setOnClickListener
            }
            val note = et_note.text.toString()
            if(note.isEmpty()){
                myToast("请填写心得体会")
                return@setOnClickListener
            }
            // Nothing is sent until the user presses OK in this dialog; onCancel does nothing and
            // leaves the form as it is.
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否提交文献阅读？")
            dialog.callback = object :TipDialog.OnClickCallback{
                override fun onOk() {
                    // The loading dialog shown here is hidden again in whichever result callback
                    // runs.
                    showDialog()
                    // The arguments go in the order commitRead takes them, with name last, not in
                    // the order the form shows them.
                    HttpManager.commitRead(transferId,sectionId,editor, publish,
                            note, teacherId, name)
                            .defaultScheduler().subscribe(object :ResultDataSubscriber<String>(this@AddReadActivity){
                        // The list form of success only hides the loading dialog; it neither sets
                        // a result nor closes the screen.
                        override fun onSuccess(code: Int, list: ArrayList<String>) {
                            dismissDialog()
                        }

                        override fun onSuccess(msg: String?, data: String?) {
                            dismissDialog()
                            myToast("提交成功")
                            // The result is set before finish() so the calling screen receives
                            // RESULT_OK.
                            setResult(Activity.RESULT_OK)
                            finish()
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            // The base subscriber's error handling runs first, before the loading
                            // dialog is hidden.
                            super.onError(code, msg)
                            dismissDialog()
                            dismissDialog()
                            // Session expired: clear the stored user and send the user back to login
                            if (msg == "未登录或登录失效") {
                                SPUtils.instance().remove("userId").apply()
                                // MainActivity is started first and LoginActivity second, so the
                                // login screen ends up on top. The activity held in
                                // HuachuangApp.mainActivity is then finished, if one is set.
                                startActivity<MainActivity>()
                                startActivity<LoginActivity>()
                                HuachuangApp.mainActivity?.finish()
                            }
                        }
                    })
                }

                override fun onCancel() {

                }
            }
            dialog.show(supportFragmentManager, "tip")
        }
    }

    override fun initView() {
        setTitle("文献阅读")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick or a result without data changes nothing. For example, backing out of
        // the teacher list keeps the earlier teacher.
        if(resultCode == Activity.RESULT_OK && data != null){
            when(requestCode){
                1->{
                    tv_room.text = data.getStringExtra("name")
                    transferId = data.getStringExtra("id")
                    sectionId = data.getStringExtra("roomId")
                    // A teacher belongs to the previous section, so picking a new room clears the
                    // teacher, and the user must choose one again before submitting.
                    teacherId = ""
                    tv_teacher.text = ""
                }
                2->{
                    tv_teacher.text = data.getStringExtra("name")
                    teacherId = data.getStringExtra("id")
                }
            }
        }
    }
}
