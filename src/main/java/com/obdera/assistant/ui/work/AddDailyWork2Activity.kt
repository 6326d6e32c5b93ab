/*
 * Second step of adding daily work, where the user builds a list of disease and skill entries
 * before moving to the third step. Extras from the first step are read lazily from the intent.
 * They are forwarded unchanged to AddDailyWork3Activity along with the collected list. The "添加"
 * button opens ChooseSkillActivity, and its result is appended to the shared list shown by the
 * adapter.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Skill
import com.obdera.assistant.ui.work.adapter.SkillSickerAdapter

import kotlinx.android.synthetic.main.activity_add_daily_work_2.*

import org.jetbrains.anko.startActivityForResult

class AddDailyWork2Activity : TransparentStatusBarActivity() {
    /**
     * The adapter and the next step both use this same list, so it is changed in place rather than
     * replaced.
     */
    private val datas = ArrayList<Skill>()
    private val adapter by lazy { SkillSickerAdapter(datas) }
    override fun setContentView() = R.layout.activity_add_daily_work_2
    private val sectionId by lazy { intent.getStringExtra("sectionId") }
    private val transferId by lazy { intent.getStringExtra("transferId") }
    private val shiftId by lazy { intent.getStringExtra("shiftId") }
    private val teacherId by lazy { intent.getStringExtra("teacherId") }
    private val workDate by lazy { intent.getStringExtra("workDate") }
    /**
     * Extras that are missing fall back to score 0.0, studentToTeacherFlag false and externFlag 1.
     */
    private val score by lazy { intent.getDoubleExtra("score", 0.0) }
    private val studentToTeacherFlag by lazy { intent.getBooleanExtra("studentToTeacherFlag", false) }
    private val externFlag by lazy { intent.getIntExtra("externFlag", 1) }
    private val content by lazy { intent.getStringExtra("content") }
    override fun initView() {
        title = "病种及技能操作"
        titleBar.addRightButton("添加") {
            // The chosen section limits the skill picker, and request code 1 sends its result to
            // onActivityResult.
            startActivityForResult<ChooseSkillActivity>(1,
                    "sectionId" to sectionId)
        }
        lv_list.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.adapter = adapter
    }

    override fun initClick() {
        tv_next_step2.setOnClickListener {
            // Every extra received is passed on, plus the current skill list; that list is an
            // ArrayList, so it can travel in the intent.
            startActivityForResult<AddDailyWork3Activity>(1,
                    "studentToTeacherFlag" to studentToTeacherFlag,
                    "score" to score,
                    "content" to content,
                    "sectionId" to sectionId,
                    "transferId" to transferId,
                    "shiftId" to shiftId,
                    "teacherId" to teacherId,
                    "workDate" to workDate,
                    "externFlag" to externFlag,
                    "datas" to datas
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // New selections are added after the existing ones and are not de-duplicated, so choosing
        // the same skill twice shows two rows.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val data1 = data.getSerializableExtra("data") as ArrayList<Skill>
            datas.addAll(data1)
            adapter.notifyDataSetChanged()
        }
    }
}
