/*
 * Edits an existing teaching activity that arrives as a serialized extra under "data". initView
 * copies that activity into the form and starts two server loads: the attachment list and the
 * check-in members. initClick sends each field to a picker dialog or a child screen. Child screens
 * report back through onActivityResult under request codes 1 to 4, which must match the codes used
 * in initClick. teacherId and typeId are the state shared by initView, onActivityResult and the
 * submit handler. Submission checks the fields in screen order, asks for confirmation, then sends
 * everything to updateActivity.
 */
package com.obdera.assistant.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.visible
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateDialog
import com.obdera.assistant.dialog.ChooseTimeDialog
import com.obdera.assistant.dialog.SelectDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckIn
import com.obdera.assistant.network.entity.ClassFile
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.Staff
import com.obdera.assistant.network.entity.TeachActivity
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.ChooseTeacherActivity
import com.obdera.assistant.uitls.resUrl
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.io.File

class EditActivityActivity : TransparentStatusBarActivity() {
    /**
     * Cast once, on first access, from the launching intent; the cast throws if the extra is
     * absent or of another type. Every server call here keys on its id.
     */
    val activityData: TeachActivity by lazy {
        intent.getSerializableExtra("data") as TeachActivity
    }
    /**
     * Seeded from the activity in initView and replaced by a request-code 1 result; submission is
     * refused while it is empty.
     */
    private var teacherId = ""
    /**
     * Same lifecycle as teacherId, but filled from the activity's typeId and replaced by a
     * request-code 2 result.
     */
    private var typeId = ""
    private val teacherList = arrayListOf<Staff>()
    /**
     * Replaced wholesale by each request-code 4 result; it is only read to show the participant
     * count and names.
     */
    private val staffList = arrayListOf<Staff>()

    /**
     * Request codes used here are 1 for teacher, 2 for activity form, 3 for attachment file and 4
     * for participants; onActivityResult branches on the same numbers.
     */
    override fun initClick() {
        findViewById<TextView>(R.id.tv_teacher).setOnClickListener {
            // The picked teacher's name and id come back in branch 1 of onActivityResult.
            startActivityForResult<ChooseTeacherActivity>(1, "type" to 1)
        }
        findViewById<TextView>(R.id.tv_start_date).setOnClickListener {
            val dialog = ChooseDateDialog()
            // Asks the date dialog for a plain date with no duration part.
            dialog.arguments = bundleOf("hasDuration" to false)
            dialog.callback = object : ChooseDateDialog.Callback {
                override fun onOk(s: String) {
                    // The dialog returns a Chinese-formatted date, which is rewritten to dashes,
                    // so "Y年M月D日" becomes "Y-M-D"; digit padding is kept as the dialog produced
                    // it.
                    findViewById<TextView>(R.id.tv_start_date).text = s.replace("年", "-")
                        .replace("月", "-").replace("日", "")
                }
            }
            // The tag "start" is also used by the start-time dialog; tags only identify the
            // fragment in the manager.
            dialog.show(supportFragmentManager, "start")

        }
        findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            val dialog = ChooseTimeDialog()
            dialog.callback = object : ChooseTimeDialog.Callback {
                override fun onOk(s: String) {
                    // The picked time string is shown unchanged and later sent as startTime.
                    this@EditActivityActivity.findViewById<TextView>(R.id.tv_start_time).text = s
                }
            }
            dialog.show(supportFragmentManager, "start")

        }

        findViewById<TextView>(R.id.tv_end_time).setOnClickListener {
            val dialog = ChooseTimeDialog()
            dialog.callback = object : ChooseTimeDialog.Callback {
                override fun onOk(s: String) {
                    this@EditActivityActivity.findViewById<TextView>(R.id.tv_end_time).text = s
                }
            }
            // Mirrors the start-time picker but writes the end-time field, which submission reads
            // as endTime.
            dialog.show(supportFragmentManager, "end")

        }
        findViewById<TextView>(R.id.tv_form).setOnClickListener {
            // The chosen form's name and id come back in branch 2 of onActivityResult.
            startActivityForResult<ChooseActivityFormActivity>(2)
        }
        findViewById<ImageView>(R.id.tv_file).setOnClickListener {
            // Opens the picker in file mode; the chosen local path comes back as "path" in branch
            // 3.
            startActivityForResult<SelectPhotoDialog>(3, "useFile" to true)
        }

        //选择参与学员
        findViewById<TextView>(R.id.tv_student).setOnClickListener {
            // Offers a two-entry role choice; only the code of the picked entry decides which
            // participant screen opens.
            val dialog = SelectDialog()
            val list = ArrayList<CommonType>()
            val type1 = CommonType()
            type1.code = "student"
            type1.id = "id1"
            type1.name = "学生"

            val type2 = CommonType()
            type2.code = "teacher"
            type2.id = "id2"
            type2.name = "老师"
            list.add(type1)
            list.add(type2)
            // selectIndex 0 preselects the first entry, the student choice.
            dialog.arguments = bundleOf("data" to list, "selectIndex" to 0)
            dialog.callback = object : SelectDialog.OnClickCallback {
                // The dialog is closed before launching. Teachers open the participant screen with
                // type "1", and anything else with type "0". Both use request code 4, so either
                // result replaces staffList.
                override fun onOk(name: String, code: String, id: String, index: Int) {
                    dialog.dismiss()
                    if (code == "teacher") {
                        startActivityForResult<ChoosedStudentActivity>(
                            4,
                            "type" to "1",
                            "title" to "参与老师",
                            "id" to activityData.id
                        )
                    } else
                        startActivityForResult<ChoosedStudentActivity>(
                            4,
                            "type" to "0",
                            "title" to "参与学员",
                            "id" to activityData.id
                        )
                }
            }
            dialog.show(supportFragmentManager, "role")
        }


        // Checks the required fields in screen order and stops at the first empty one with a
        // toast. Theme, presenter, location, date, start time, end time, form and content are all
        // required, while the remark is optional.
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            val theme = findViewById<EditText>(R.id.et_theme).text.toString()
            if (theme.isEmpty()) {
                myToast("请输入活动主题")
                return@setOnClickListener
            }
            if (teacherId.isEmpty()) {
                myToast("请选择主讲人")
                return@setOnClickListener
            }
            val position = findViewById<EditText>(R.id.et_position).text.toString()
            if (position.isEmpty()) {
                myToast("请输入活动地址")
                return@setOnClickListener
            }
            val startDate = findViewById<TextView>(R.id.tv_start_date).text.toString()
            if (startDate.isEmpty()) {
                myToast("请选择活动日期")
                return@setOnClickListener
            }
            val startTime = findViewById<TextView>(R.id.tv_start_time).text.toString()
            if (startTime.isEmpty()) {
                myToast("请选择开始时间")
                return@setOnClickListener
            }
            val endTime = findViewById<TextView>(R.id.tv_end_time).text.toString()
            if (endTime.isEmpty()) {
                myToast("请选择结束时间")
                return@setOnClickListener
            }
            if (typeId.isEmpty()) {
                myToast("请选择活动形式")
                return@setOnClickListener
            }
            val content = findViewById<EditText>(R.id.et_content).text.toString()
            if (content.isEmpty()) {
                myToast("请填写活动内容")
                return@setOnClickListener
            }
            // Nothing is sent until the user confirms; cancelling leaves the form as it is.
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否确认提交？")
            dialog.callback = object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // The remark is read only at confirmation time and may be empty.
                    val remark = findViewById<EditText>(R.id.et_remark).text.toString()
                    // Sends the activity id first, then the form values in the order
                    // updateActivity takes them, with date and times last.
                    HttpManager.updateActivity(
                        activityData.id,
                        theme, teacherId, position, typeId, content, remark,
                        startDate, startTime, endTime
                    ).defaultScheduler().subscribe(object :
                        ResultDataSubscriber<JsonNull>(this@EditActivityActivity) {
                        override fun isShowToast(): Boolean {
                            return true
                        }

                        // The list-shaped success only closes the progress dialog; the
                        // single-object overload below handles the real result.
                        override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                            dismissDialog()
                        }

                        // Marks the result OK for whichever screen started this one and opens the
                        // activity list screen. This screen is not finished here.
                        override fun onSuccess(msg: String?, data: JsonNull?) {
                            myToast("操作成功")
                            setResult(Activity.RESULT_OK)
                            startActivity<TeachActivityActivity>()
                            dismissDialog()
                        }

                        // After the base handling, a message equal to the server's login-expired
                        // text triggers a logout. The stored userId is removed, the main screen
                        // and then the login screen are started so login ends up on top, and the
                        // previously recorded main activity is finished.
                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                            // 登录失效时清除用户并跳转登录
                            if (msg == "未登录或登录失效") {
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
            }
            dialog.show(supportFragmentManager, "commit")
        }
    }

    /**
     * Fills every field from the passed activity. teacherId and typeId are seeded as well, so an
     * untouched form can be submitted without re-picking.
     */
    override fun initView() {
        setTitle("编辑教学活动")
        teacherId = activityData.teacherId
        typeId = activityData.typeId
        findViewById<TextView>(R.id.tv_teacher).text = activityData.teacherName
        findViewById<EditText>(R.id.et_theme).setText(activityData.subject)
        findViewById<EditText>(R.id.et_position).setText(activityData.location)
        // Keeps the first ten characters, so a value like "yyyy-MM-dd HH:mm:ss" shows as
        // "yyyy-MM-dd". A null date leaves the field empty, and a non-null one must be at least
        // ten characters long.
        findViewById<TextView>(R.id.tv_start_date).text = activityData.startDate?.substring(0, 10)
        findViewById<TextView>(R.id.tv_start_time).text = activityData.startTime
        findViewById<TextView>(R.id.tv_end_time).text = activityData.endTime
        findViewById<EditText>(R.id.et_content).setText(activityData.content)
        findViewById<TextView>(R.id.tv_form).text = activityData.typeName

        // The two loads run independently, and each closes the progress dialog when it finishes.
        getFiles()
        getMembers()
    }

    /**
     * Fetches the activity's attachments and rebuilds the attachment rows from scratch. It runs
     * again after a delete and after createAttach, so the list always reflects the server.
     */
    fun getFiles() {
        HttpManager.classFile(activityData.id).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<ClassFile>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onSuccess(code: Int, list: ArrayList<ClassFile>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: ClassFile?) {
                    // Rows are cleared first so repeated calls do not stack duplicates. If the
                    // response has no list, the rows stay cleared and the title keeps its current
                    // visibility.
                    findViewById<LinearLayout>(R.id.ll_file).removeAllViews()
                    data?.list?.let {
                        if (it.isEmpty()) {
                            this@EditActivityActivity.findViewById<TextView>(R.id.tv_title_1).gone()
                        } else {
                            this@EditActivityActivity.findViewById<TextView>(R.id.tv_title_1)
                                .visible()
                            // Each attachment gets its own inflated row. Its long press deletes
                            // and its tap previews, and both capture this iteration's f.
                            for (f in it) {
                                val v = layoutInflater.inflate(R.layout.item_res, null)
                                v.findViewById<TextView>(R.id.tv_name).text = f.name
                                findViewById<LinearLayout>(R.id.ll_file).addView(v)
                                // A long press opens a delete confirmation; returning true
                                // consumes the gesture so the tap handler does not fire as well.
                                v.setOnLongClickListener(object : View.OnLongClickListener {
                                    override fun onLongClick(v: View?): Boolean {
                                        val dialog = TipDialog()
                                        dialog.arguments = bundleOf("msg" to "是否确认删除该附件？")
                                        dialog.callback = object : TipDialog.OnClickCallback {
                                            override fun onOk() {
                                                //删除附件
                                                HttpManager.deleteAttachFile(
                                                    f.id,
                                                    f.attachPath
                                                )
                                                    .defaultScheduler()
                                                    .subscribe(object :
                                                        ResultDataSubscriber<JsonNull>(this@EditActivityActivity) {
                                                        override fun isShowToast(): Boolean {
                                                            return true
                                                        }

                                                        override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                                                            dismissDialog()
                                                        }

                                                        override fun onSuccess(msg: String?, data: JsonNull?) {
                                                            // A successful delete reloads the whole list rather
                                                            // than removing the single row.
                                                            getFiles()
                                                            dismissDialog()
                                                        }

                                                        override fun onError(code: Int, msg: String) {
                                                            super.onError(code, msg)
                                                            dismissDialog()
                                                            // 登录失效时清除用户并跳转登录
                                                            if (msg == "未登录或登录失效") {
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
                                        }
                                        dialog.show(supportFragmentManager, "del")
                                        return true
                                    }
                                })
                                v.setOnClickListener {
                                    // Both storage permissions are requested on every tap; the
                                    // subscriber gets true only when all of them are granted.
                                    RxPermissions(this@EditActivityActivity).request(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                    )
                                        .subscribe {
                                            if (it) {
                                                // A path starting with "http" is used as is, while
                                                // any other path is appended to HuachuangApp.path (resUrl),
                                                // so "x/a.pdf" becomes that base plus "x/a.pdf".
                                                // Names ending in "pdf" in any case open with type 2 and
                                                // everything else with type 1.
                                                startActivity<PreViewActivity>(
                                                    "url" to f.attachPath.resUrl(),
                                                    "type" to if (f.name.endsWith("pdf", true)) PreViewActivity.TYPE_PDF else PreViewActivity.TYPE_IMG,
                                                    "title" to "附件详情"
                                                )
                                            } else {
                                                myToast("请在应用设置中打开文件读写权限")
                                            }
                                        }
                                }
                            }
                        }
                    }

                    // Runs whether or not the list was present, so the progress dialog always
                    // closes on success.
                    dismissDialog()
                }

                // Same login-expired handling as in the submit request.
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // 登录失效时清除用户并跳转登录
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
     * Second step of an upload: it registers an already uploaded server path against this
     * activity. On success it reloads the attachment list, which closes the progress dialog. On
     * failure it closes the dialog and shows the server message if there is one.
     */
    fun createAttach(name: String, id: String, url: String, typeCode: String) {
        HttpManager.createActivityFile(name, id, url, typeCode).defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<ResultData<JsonObject>?>(this) {
                override fun onSuccess(t: ResultData<JsonObject>?) {
                    t?.let {
                        if (it.success) {
                            getFiles()
                        } else {
                            dismissDialog()
                            it.msg?.let { msg -> myToast(msg) }
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    //获得参与人数
    private fun getMembers() {

        // Loads the check-in records for this activity, passing null as the second filter
        // argument, to prefill the participant count and names.
        HttpManager.signDetail(activityData.id, null)
            .defaultScheduler().subscribe(object : ResultDataSubscriber<ArrayList<CheckIn>>(this) {
                override fun isShowToast(): Boolean =true

                override fun onSuccess(code: Int, list: ArrayList<ArrayList<CheckIn>>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: ArrayList<CheckIn>?) {
                    data?.let { list ->
                        if (list.isNotEmpty()) {
                            // Views change only when there is at least one record. Three records
                            // show "3人" plus the three student names joined by commas, with a
                            // missing name written as empty.
                            findViewById<TextView>(R.id.tv_student).text = list.size.toString() + "人"
                            findViewById<EditText>(R.id.et_student_choose).setText(list.joinToString(",") {
                                it.studentName.orEmpty()
                            })
                        }
                    }
                    dismissDialog()
                }

                // Same login-expired handling as in the submit request.
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // 登录失效时清除用户并跳转登录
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
     * Cancelled screens or a missing intent change nothing; every branch reads its values from the
     * returned intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    val name = data.getStringExtra("name")
                    findViewById<TextView>(R.id.tv_teacher).text = name
                    // This id is what submission sends as the presenter, replacing the one seeded
                    // from the activity.
                    teacherId = data.getStringExtra("id")
                }
                2 -> {
                    val name = data.getStringExtra("name")
                    findViewById<TextView>(R.id.tv_form).text = name
                    // Replaces typeId, which submission sends as the activity form.
                    typeId = data.getStringExtra("id")
                }
                // Uploads in two steps. The local file is uploaded first to get a server path,
                // then createAttach links that path to this activity, using the local file name as
                // the attachment name.
                3 -> {
                    val path = data.getStringExtra("path")
                    val file = File(path)
                    // The progress dialog cannot be cancelled, so the user waits until the upload
                    // settles.
                    showDialog("附件上传中...", false)
                    HttpManager.uploadFile(file).defaultScheduler()
                        .subscribe(object : ResultCommonSubscriber<JsonObject>(this) {
                            override fun onSuccess(t: JsonObject?) {
                                // The upload reply is read as a JSON object carrying success, path
                                // and msg fields.
                                val pt = t as JsonObject?
                                dismissDialog()
                                if (pt != null && pt.optBoolean("success")) {
                                    // The type code is passed as a fixed literal for every
                                    // attachment.
                                    createAttach(
                                        file.name,
                                        activityData.id,
                                        pt.optString("path"),
                                        "somedata"
                                    )
                                } else {
                                    dismissDialog()
                                    myToast(pt?.optString("msg") ?: "附件上传失败")
                                }
                            }

                            override fun onError(t: Throwable) {
                                super.onError(t)
                            }
                        })

                }
                // The participant screen returns the full selection, so the list is replaced
                // rather than merged. For example, two picks show "2人" and their names joined by
                // commas.
                4 -> {
                    staffList.clear()
                    staffList.addAll(data.getSerializableExtra("data") as ArrayList<Staff>)
                    findViewById<TextView>(R.id.tv_student).text = staffList.size.toString() + "人"
                    findViewById<EditText>(R.id.et_student_choose).setText(staffList.joinToString(",") { it.name.orEmpty() })
                }
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_add_activity
    }
}
