/*
 * Second step of writing a medical record: the user picks a patient through a chooser screen,
 * ticks which text sections to fill, and moves everything on to the third step. Result code 1
 * brings the patient's details back into the header views and sickId. Result code 2 means the next
 * step finished, so this screen reports success and closes too. sectionId, transferId, teacherId
 * and date come from the launching intent and are passed on unchanged.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.utils.myToast
import com.obdera.assistant.R
import kotlinx.android.synthetic.main.activity_add_sick_note_2.*
import org.jetbrains.anko.startActivityForResult

class AddSickNote2Activity:TransparentStatusBarActivity() {
    /**
     * Read lazily because the intent is only available once the activity exists; the same value
     * goes to both the chooser and the next step.
     */
    private val sectionId by lazy {
        intent.getStringExtra("sectionId")
    }
    /**
     * Stays empty until the chooser returns, and is forwarded as is.
     */
    private var sickId=""

    override fun setContentView(): Int =R.layout.activity_add_sick_note_2

    override fun initClick() {
        tv_sick.setOnClickListener {
            // Request code 1 is matched in onActivityResult to fill in the patient.
            startActivityForResult<ChooseSickerActivity>(1,"sectionId" to sectionId,"type" to 1)
        }
        // The five checkbox listeners each show or hide one edit field and its divider line; GONE
        // frees the space. Hidden text is kept in the field but is not sent on.
        cb_main.setOnCheckedChangeListener { buttonView, isChecked ->
            et_main.visibility = if (isChecked) View.VISIBLE else View.GONE
            line_main.visibility= if (isChecked) View.VISIBLE else View.GONE
        }
        cb_now_sick.setOnCheckedChangeListener { buttonView, isChecked ->
            et_now_sick.visibility = if (isChecked) View.VISIBLE else View.GONE
            line_now.visibility= if (isChecked) View.VISIBLE else View.GONE
        }
        cb_history.setOnCheckedChangeListener { buttonView, isChecked ->
            et_history.visibility = if (isChecked) View.VISIBLE else View.GONE
            line_history.visibility= if (isChecked) View.VISIBLE else View.GONE
        }
        cb_body_check.setOnCheckedChangeListener { buttonView, isChecked ->
            et_body_check.visibility = if (isChecked) View.VISIBLE else View.GONE
            line_body_check.visibility= if (isChecked) View.VISIBLE else View.GONE
        }
        cb_note.setOnCheckedChangeListener { buttonView, isChecked ->
            et_note.visibility = if (isChecked) View.VISIBLE else View.GONE
            line_note.visibility= if (isChecked) View.VISIBLE else View.GONE
        }
        tv_next.setOnClickListener {
            // The patient name is checked rather than sickId, so a chosen patient is required
            // before moving on. Unchecked sections pass empty text along.
            if (tv_sick.text.isEmpty()){
                myToast("请选择病人")
                return@setOnClickListener
            }
            // Request code 2 lets this screen close itself once the next step reports success.
            startActivityForResult<AddSickNote3Activity>(2,
                    "sectionId" to sectionId,"transferId" to intent.getStringExtra("transferId"),
                    "teacherId" to intent.getStringExtra("teacherId"),"date" to intent.getStringExtra("date"),
                    "sickId" to sickId,
                    "main" to if (cb_main.isChecked) et_main.text.toString() else "",
                    "now" to if (cb_now_sick.isChecked) et_now_sick.text.toString() else "",
                    "history" to if (cb_history.isChecked) et_history.text.toString() else "",
                    "body" to if (cb_body_check.isChecked) et_body_check.text.toString() else "",
                    "note" to if (cb_note.isChecked) et_note.text.toString() else "")
        }
    }

    override fun initView() {
        title="书写病历"

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results are ignored, so the previously shown patient stays.
        if (resultCode== RESULT_OK){
            when(requestCode){
                1->{
                    if (data!=null){
                        tv_sick.text=data.getStringExtra("name")
                        tv_num.text=data.getStringExtra("num")
                        tv_sex.text=data.getStringExtra("sex")
                        sickId=data.getStringExtra("id")
                    }
                }
                2->{
                    // Passes success back to the screen that opened this one, unwinding the chain
                    // of steps.
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }
}
