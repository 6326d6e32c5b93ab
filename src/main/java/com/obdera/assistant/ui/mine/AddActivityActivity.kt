/*
 * Collects the fields for a new teaching activity: each text view opens either a dialog whose
 * callback writes straight back into that view, or a picker activity started with a request code
 * from 1 to 5. onActivityResult routes each code's result into the matching view and into state
 * fields (teacherId, typeId, the student list or the teacher list). Codes 4 and 5 then call
 * changeUI, which rebuilds the combined participant list from both lists. An attachment result
 * starts an upload while a progress dialog is shown. SubmitSubscriber holds a reference to this
 * activity and finishes it with RESULT_OK.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.activity.SelectPhotoDialog
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateDialog
import com.obdera.assistant.dialog.ChooseTimeDialog
import com.obdera.assistant.dialog.SelectDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.AttachFile
import com.obdera.assistant.network.entity.CheckIn
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.Staff
import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.network.entity.TeacherData
import com.obdera.assistant.ui.work.ChooseTeacherActivity
import java.io.File
import kotlinx.android.synthetic.main.activity_add_activity.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivityForResult

class AddActivityActivity :TransparentStatusBarActivity(){
    /**
     * Id returned by the teacher picker for request 1; it stays empty until a teacher is picked.
     */
    var teacherId:String = ""
    /**
     * Id of the chosen activity form, set from the result of request 2.
     */
    var typeId:String = ""
    val files =  arrayListOf<AttachFile>()
    /**
     * Chosen students and teachers; the result of request 4 or 5 replaces each list as a whole,
     * and changeUI reads both.
     */
    private var stuList =  arrayListOf<Student>()
    private var teaList =  arrayListOf<TeacherData>()
    /**
     * Merged participant list derived from teaList and stuList; only changeUI writes it.
     */
    var staffList =  arrayListOf<CheckIn>()
    var teacherList =  arrayListOf<Staff>()
    override fun setContentView(): Int {
        return R.layout.activity_add_activity
    }

    override fun initView() {
        setTitle("添加教学活动")
    }

    override fun initClick() {
        tv_teacher.setOnClickListener {
            // Request code 1 is read back in onActivityResult to fill tv_teacher and teacherId.
            startActivityForResult<ChooseTeacherActivity>(1,Pair("type",1))
        }
        tv_start_date.setOnClickListener {
            val chooseDateDialog = ChooseDateDialog()
            chooseDateDialog.arguments = bundleOf("hasDuration" to false)
            chooseDateDialog.apply {
                callback = object : ChooseDateDialog.Callback {
                    override fun onOk(date: String ) {
                        // The dialog returns the date with Chinese year, month and day markers;
                        // the first two become hyphens and the day marker is dropped, giving a
                        // hyphen-separated year-month-day form.
                        this@AddActivityActivity.tv_start_date.text = date.replace("年","-").replace("月","-").replace("日","")
                    }
                }
            }.show(supportFragmentManager,"start")
        }
        tv_start_time.setOnClickListener {
            val chooseTimeDialog = ChooseTimeDialog()
            chooseTimeDialog.apply {
                callback =  object : ChooseTimeDialog.Callback{
                    override fun onOk(time: String) {
                        this@AddActivityActivity.tv_start_time.text = time
                    }
                }
            }
            chooseTimeDialog.show(supportFragmentManager,"start")
        }
        tv_end_time.setOnClickListener {
            val chooseTimeDialog = ChooseTimeDialog()
            chooseTimeDialog.apply {
                callback =  object : ChooseTimeDialog.Callback{
                    override fun onOk(time: String) {
                        this@AddActivityActivity.tv_end_time.text = time
                    }
                }
            }
            chooseTimeDialog.show(supportFragmentManager,"end")
        }
        tv_form.setOnClickListener {
            startActivityForResult<ChooseActivityFormActivity>(2)
        }
        tv_file.setOnClickListener {
            // Request 3: onActivityResult uploads the returned path as a file.
            startActivityForResult<SelectPhotoDialog>(3,Pair("useFile",true))
        }
        // Asks first whether to pick students or teachers; both options are built inline with code
        // as the deciding key, and index 0 (students) is preselected.
        tv_student.setOnClickListener {
            val selectDialog = SelectDialog()
            var dataList = arrayListOf<CommonType>()
            var type1 = CommonType()
            type1.apply {
                code = "student"
                id = "id1"
                name = "学生"
            }
            var type2 = CommonType()
            type2.apply {
                code = "teacher"
                id = "id2"
                name = "老师"
            }
            dataList.add(type1)
            dataList.add(type2)
            selectDialog.arguments = bundleOf("data" to dataList, "selectIndex" to 0)
            selectDialog.callback = object : SelectDialog.OnClickCallback {
                override fun onOk(name: String, code: String, id: String , index: Int){
                    selectDialog.dismiss()
                    // The choice is routed by code, not by name, so any code other than teacher
                    // opens the student picker. The current list is sent along as data, and the
                    // returned result (request 4 or 5) replaces it.
                    if(code == "teacher"){
                        var dataList = arrayListOf<TeacherData>()
                        teaList.mapTo(dataList){TeacherData().apply { teacherName = it.name }}
                        startActivityForResult<ChooseTeacherSearchActivity>(5,Pair("title","参与老师选择"),Pair("data",teaList),Pair("type","add"))
                    }else{
                        startActivityForResult<ChooseStudentSearchActivity>(4,Pair("title","参与学生选择"),Pair("data",stuList),Pair("type","add"))
                    }
                }
            }
            selectDialog.show(supportFragmentManager, "role")
        }
        tv_action.setOnClickListener(AddActivityCommitClickListener(this))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks and results without an Intent are ignored, so earlier selections stay as
        // they were.
        if(resultCode == Activity.RESULT_OK && data != null){
            when(requestCode){
                1 ->{
                    tv_teacher.text = data.getStringExtra("name")
                    teacherId = data.getStringExtra("id")
                }
                2 -> {
                    tv_form.text = data.getStringExtra("name")
                    typeId = data.getStringExtra("id")
                }
                3 ->{
                    // Inside apply, this is the returned path string, so the outer activity has to
                    // be named as this@AddActivityActivity.
                    data.getStringExtra("path").apply {
                        File(this).let { file ->
                            showDialog("附件上传中...", false)
                            HttpManager.uploadFile(file).defaultScheduler().subscribe(AttachFileUploadSubscriber(this@AddActivityActivity, this@AddActivityActivity, this@AddActivityActivity, file))
                        }
                    }

                }
                4 -> {
                    val temp = data.getSerializableExtra("data") as ArrayList<Student>
                    stuList.apply {
                        // Clearing and then adding keeps the same list object while replacing its
                        // whole content with the picker's result.
                        clear()
                        addAll(temp)
                    }
                    changeUI()
                }
                5 -> {
                    val temp = data.getSerializableExtra("data") as ArrayList<TeacherData>
                    teaList.apply {
                        clear()
                        addAll(temp)
                    }
                    changeUI()
                }
            }
        }
    }

    /**
     * Teachers are added before students, so the names appear in that order; for example, two
     * teachers and three students give 5人 and five names joined by commas.
     */
    fun changeUI(){
        staffList.clear()
        teaList.forEach { staff ->
            staffList.add(CheckIn().apply {
                // toString turns these fields into text; a null value would become the literal
                // text null.
                staffId = staff.teacherId.toString()
                studentName = staff.teacherName.toString()
            })
        }
        stuList.forEach { stu ->
            staffList.add(CheckIn().apply {
                staffId = stu.staffId
                studentName = stu.studentName
            })
        }

        tv_student.text = staffList.size.toString() + "人"
        et_student_choose.setText(staffList.joinToString(",") { it.studentName })
    }

}
