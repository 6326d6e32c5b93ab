/*
 * Is the first step of writing a case record: it collects the rotation room, the teacher and a
 * date, then hands them to AddSickNote2Activity under request code 4. Room and teacher are picked
 * the same way as in AddReadActivity, and a new room clears the chosen teacher. The date lives
 * only in the text of tv_date. When step two returns RESULT_OK without data, this screen also
 * returns RESULT_OK and closes, so both steps leave together.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.utils.myToast

import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateRangeDialog

import kotlinx.android.synthetic.main.activity_add_sick_note_1.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivityForResult

class AddSickNote1Activity: TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_add_sick_note_1

    private var transferId = ""
    private var sectionId = ""
    private var teacherId = ""

    override fun initClick() {
        tv_room.setOnClickListener {
            startActivityForResult<ChooseRoomActivity>(1,"type" to 1)
        }
        tv_teacher.setOnClickListener {
            if(sectionId.isEmpty()){
                myToast("请选择轮转科室")
                return@setOnClickListener
            }
            startActivityForResult<ChooseTeacherActivity>(2,"sectionId" to sectionId)
        }
        tv_date.setOnClickListener {
            val dialog = ChooseDateRangeDialog()
            // The dialog is opened with hasDuration set to false.
            dialog.arguments = bundleOf("hasDuration" to false)
            dialog.callback = object :ChooseDateRangeDialog.Callback{
                override fun onOk(s: String) {
                    // The string the dialog returns is kept only as the view's text, and the next
                    // button reads it back from there.
                    tv_date.text = s
                }
            }
            dialog.show(supportFragmentManager, "start")
        }
        tv_next.setOnClickListener {
            if(sectionId.isEmpty()){
                myToast("请选择轮转科室")
                return@setOnClickListener
            }
            if(teacherId.isEmpty()){
                myToast("请选择带教老师")
                return@setOnClickListener
            }
            if(tv_date.text.isEmpty()){
                myToast("请选择日期")
                return@setOnClickListener
            }
            // A time of midnight is added to the chosen day, so a date string d is sent as "d
            // 00:00:00".
            startActivityForResult<AddSickNote2Activity>(4,
                    "sectionId" to sectionId,
            "transferId" to transferId, "teacherId" to teacherId,
            "date" to tv_date.text.toString() + " 00:00:00")
        }
    }

    override fun initView() {
        setTitle("书写病历")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK){
            // Room and teacher results need data; a RESULT_OK that carries no data is acted on
            // only for request 4.
            if(data != null){
                when(requestCode){
                    1->{
                        tv_room.text = data.getStringExtra("name")
                        transferId = data.getStringExtra("id")
                        sectionId = data.getStringExtra("roomId")
                        teacherId = ""
                        tv_teacher.text = ""
                    }
                    2->{
                        tv_teacher.text = data.getStringExtra("name")
                        teacherId = data.getStringExtra("id")
                    }
                }
            }else{
                if(requestCode == 4){
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }
}
