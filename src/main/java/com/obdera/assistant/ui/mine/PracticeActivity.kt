/*
 * Gathers practice settings (mode, question count, libraries, question types) and starts
 * DoPracticeActivity with them. The radio group shows or hides the library and type rows, which
 * initView hides at first. The library and type pickers are opened for a result with the current
 * selection. onActivityResult replaces checkedLib or checkedType with what they return and updates
 * the labels. The start button checks the inputs, then sends type 1 with comma-joined ids for
 * rb_normal, or type 0 with only the count for rb_fault.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Lib
import com.obdera.assistant.network.entity.QuestionType

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class PracticeActivity : TransparentStatusBarActivity() {

    /**
     * These selections are passed back to the pickers as "data", and onActivityResult refills
     * them.
     */
    private val checkedLib = arrayListOf<Lib>()
    private var checkedType = arrayListOf<QuestionType>()

    override fun setContentView(): Int = R.layout.activity_practice

    override fun initClick() {
        // Only rb_normal shows the library and type rows and their separators; any other choice
        // hides them again.
        findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_normal) {
                findViewById<LinearLayout>(R.id.ll_pool).visible()
                findViewById<LinearLayout>(R.id.ll_type).visible()
                findViewById<View>(R.id.line1).visible()
                findViewById<View>(R.id.line2).visible()
            }else {
                findViewById<LinearLayout>(R.id.ll_pool).gone()
                findViewById<LinearLayout>(R.id.ll_type).gone()
                findViewById<View>(R.id.line1).gone()
                findViewById<View>(R.id.line2).gone()
            }
        }
        findViewById<TextView>(R.id.tv_pool).setOnClickListener {
            // Request code 1 sends this result to the library branch of onActivityResult; code 2
            // below goes to the type branch.
            startActivityForResult<LibActivity>(1, "data" to checkedLib)
        }
        findViewById<TextView>(R.id.tv_type).setOnClickListener {
            startActivityForResult<QuestionTypeActivity>(2, "data" to checkedType)
        }
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            val countStr = findViewById<EditText>(R.id.et_count).text.toString()
            // The empty check runs before toInt, so a blank field shows a message and is never
            // parsed.
            if (countStr.isEmpty()) {
                myToast("请输入试题数")
                return@setOnClickListener
            }
            val count = countStr.toIntOrNull() ?: 0
            // A count of zero is rejected before any mode is checked.
            if (count == 0) {
                myToast("试题数不能小于0")
                return@setOnClickListener
            }
            if (findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId == R.id.rb_normal) {
                // Normal mode needs at least one library and one question type.
                if (checkedLib.isEmpty()) {
                    myToast("请选择题库")
                    return@setOnClickListener
                }
                if (checkedType.isEmpty()) {
                    myToast("请选择题型")
                    return@setOnClickListener
                }
                // Ids are joined with commas, so libraries with ids "3" and "7" give libId "3,7".
                startActivity<DoPracticeActivity>(
                    "type" to 1,
                    "total" to count,
                    "libId" to checkedLib.joinToString(",") { it.id },
                    "typeId" to checkedType.joinToString(",") { it.id }
                )
            } else if (findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId == R.id.rb_fault) {
                // This mode sends only type 0 and the count, with no library or type ids.
                startActivity<DoPracticeActivity>(
                    "type" to 0,
                    "total" to count
                )
            } else {
                // Reached when neither radio button is checked.
                myToast("请选择练习类型")
            }
        }
    }

    override fun initView() {
        setTitle("考试练习")
        findViewById<LinearLayout>(R.id.ll_pool).gone()
        findViewById<LinearLayout>(R.id.ll_type).gone()
        findViewById<View>(R.id.line1).gone()
        findViewById<View>(R.id.line2).gone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker or a missing intent leaves the earlier selection and labels
        // unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                // Clearing first means the returned list replaces the old selection rather than
                // merging with it.
                checkedLib.clear()
                checkedLib.addAll(data.getSerializableExtra("data") as ArrayList<Lib>)
                findViewById<TextView>(R.id.tv_pool).text = checkedLib.joinToString(",") { it.name }
            }else if (requestCode == 2) {
                checkedType.clear()
                checkedType.addAll(data.getSerializableExtra("data") as ArrayList<QuestionType>)
                findViewById<TextView>(R.id.tv_type).text = checkedType.joinToString(",") { it.name }
            }
        }
    }
}
