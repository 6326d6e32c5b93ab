/*
 * Collects doctor–patient communication entries for a daily work record and submits them with the
 * work data that the launching screen passed in its intent. The user picks a communication type
 * and an admission in two picker screens, and onActivityResult stores each result in a field.
 * Adding an entry copies those fields into a Communication and appends it to the list shown in
 * lv_list. Submitting asks for confirmation in a TipDialog, then sends the intent values and the
 * collected list through HttpManager.commitWork.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.google.gson.JsonObject
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Communication
import com.obdera.assistant.network.entity.Skill
import com.obdera.assistant.ui.work.adapter.WorkCommunicationAdapter

import kotlinx.android.synthetic.main.activity_add_daily_work_3.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AddDailyWork3Activity : TransparentStatusBarActivity() {

    /**
     * Each intent value is read lazily on first use, so it stays fixed for the life of the
     * activity.
     */
    private val skillDatas by lazy { intent.getSerializableExtra("datas") as ArrayList<Skill> }
    private val sectionId by lazy { intent.getStringExtra("sectionId") }
    private val transferId by lazy { intent.getStringExtra("transferId") }
    private val shiftId by lazy { intent.getStringExtra("shiftId") }
    private val teacherId by lazy { intent.getStringExtra("teacherId") }
    private val workDate by lazy { intent.getStringExtra("workDate") }
    private val score by lazy { intent.getDoubleExtra("score", 0.0) }
    private val studentToTeacherFlag by lazy { intent.getBooleanExtra("studentToTeacherFlag", false) }
    /**
     * When the launcher sends no externFlag, 1 is submitted.
     */
    private val externFlag by lazy { intent.getIntExtra("externFlag", 1) }
    /**
     * The adapter and commitWork use this same list instance, so an added entry is both drawn and
     * submitted without copying.
     */
    private var communicationDatas = ArrayList<Communication>()
    private val content by lazy { intent.getStringExtra("content") }
    /**
     * These hold the latest picker selection. They stay empty until the matching picker returns,
     * which is what the add button checks.
     */
    private var admId = ""
    private var admNo = ""
    private var typeId = ""
    private var illnessName = ""
    private var sickerName=""
    private val communicationAdapter by lazy { WorkCommunicationAdapter(communicationDatas) }
    override fun initClick() {

        tv_action.setOnClickListener {
            TipDialog().apply {
                arguments = bundleOf("msg" to "是否提交日常工作量？")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {

                        // The progress dialog opened here is dismissed in onSuccess before the
                        // response is read.
                        this@AddDailyWork3Activity.showDialog()
                        HttpManager.commitWork(studentToTeacherFlag, score,
                                content, transferId, sectionId, shiftId, teacherId,
                                workDate, skillDatas,
                                communicationDatas, externFlag).defaultScheduler().subscribe(object : ResultCommonSubscriber<JsonObject>(this@AddDailyWork3Activity) {
                            override fun onSuccess(t: JsonObject?) {
                                this@AddDailyWork3Activity.dismissDialog()
                                t?.run {
                                    // If the server replies with success false, its msg text is
                                    // shown. A null response only dismisses the progress dialog.
                                    if (optBoolean("success")) {
                                        this@AddDailyWork3Activity.myToast("提交成功")
                                        this@AddDailyWork3Activity.startActivity<WorkListActivity>()
                                    } else {
                                        this@AddDailyWork3Activity.myToast(optString("msg"))
                                    }
                                }
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                            }
                        })
                    }

                    override fun onCancel() {

                    }
                })
            }.show(supportFragmentManager, "tip")

        }

        tv_type.setOnClickListener {
            // Request code 1 marks this as the type picker in onActivityResult. typeCode tells the
            // picker which dictionary to list.
            startActivityForResult<ChooseDictionaryActivity>(1,
                    "title" to "沟通类型",
                    "typeCode" to "CommunicationType")
        }

        tv_admNo.setOnClickListener {
            // Request code 2 routes the picked admission into the admission fields in
            // onActivityResult.
            startActivityForResult<ChooseSickerActivity>(2, "sectionId" to sectionId, "type" to 1)

        }

        tv_add_action.setOnClickListener {
            // The type is checked first, so if both selections are missing only the type prompt
            // appears.
            when {
                typeId.isEmpty() -> {
                    myToast("请选择沟通类型")
                    return@setOnClickListener
                }
                admId.isEmpty() -> {
                    myToast("请选择住院号")
                    return@setOnClickListener
                }
            }
            val communication = Communication()
            (tv_type.text as String).apply {
                // The type name comes from the label that the type picker result wrote into
                // tv_type.
                communication.typeName = this
            }
                    communication.admNo = admNo
                    communication.admId = admId
                    communication.typeId = typeId
                    communication.illnessName = illnessName
                    communication.sickerName = sickerName
            // Same communication type for the same admission may only be added once
            communicationDatas.forEach {
                // An entry is rejected only when both its type and its admission match an existing
                // entry. For example, type A with admission X and type B with admission X can both
                // be added, but a second A with X is refused.
                if (it.typeId == communication.typeId && it.admId==communication.admId) {
                    myToast("已有该类型和该住院号！")
                    return@setOnClickListener
                }
            }
            communicationDatas.add(communication)
            // The whole list is redrawn, because the entry is appended at the end with no position
            // tracking.
            communicationAdapter.notifyDataSetChanged()

        }
    }

    override fun initView() {
        title = "医患沟通"
        // Mode.None is used because the list is built locally and has nothing to refresh or page.
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_list.layoutManager = LinearLayoutManager(this)
        lv_list.adapter = communicationAdapter

    }

    /**
     * Only RESULT_OK results are handled. Any other result leaves the current selections
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                data.run {
                    when (requestCode) {
                        1 -> {
                            tv_type.text = getStringExtra("name")
                            typeId = getStringExtra("id")
                        }
                        2 -> {
                            // The picker's name extra is used both as the label and as sickerName,
                            // while the admission number is kept separately in admNo.
                            tv_admNo.text = getStringExtra("name")
                            sickerName=getStringExtra("name")
                            admNo = getStringExtra("num")
                            illnessName = getStringExtra("illnessName")
                            admId = getStringExtra("id")
                        }
                    }
                }
            } else if (requestCode == 4) {
                // A successful result with no data under request code 4 closes this screen and
                // passes RESULT_OK back to the caller.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun setContentView(): Int = R.layout.activity_add_daily_work_3
}
