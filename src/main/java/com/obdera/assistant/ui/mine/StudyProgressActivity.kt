/*
 * Screen for one student's credits and progress in a section. initView calls getData, which does
 * nothing while sectionId is null, and then getSection, whose subscriber picks the first section
 * and calls getData again. Tapping tv_change opens ChooseRoomActivity, and its result sets a new
 * section and reloads. datas and sectionId are public so the subscribers can write them.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler

import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.ui.work.ChooseRoomActivity

import kotlinx.android.synthetic.main.activity_study_progress.*

import org.jetbrains.anko.startActivityForResult

class StudyProgressActivity : TransparentStatusBarActivity() {

    /**
     * Read from the intent on first use; a missing extra gives null.
     */
    private val id by lazy { intent.getStringExtra("studentId") }
    private val staffId by lazy { intent.getStringExtra("staffId") }
    val datas = arrayListOf<Room>()
    var sectionId: String? = null
    override fun initClick() {
        tv_change.setOnClickListener {
            // Request code 1 is not checked in onActivityResult.
            startActivityForResult<ChooseRoomActivity>(1,"staffId" to staffId,"type" to 1)
        }
    }

    override fun initView() {
        setTitle("学习进度")
        // sectionId is still null here, so this call normally fetches nothing.
        getData()
        getSection()

    }

    private fun getSection() {
        HttpManager
                .workingRoomList(1, staffId = staffId)
                .defaultScheduler()
                .subscribe(GetSectionSubscriber(this, true, this, this))
    }

    fun getData() {
        if (sectionId != null) {
            // One dialog covers two requests, and each subscriber dismisses it, so the first
            // response closes it.
            showDialog()
            HttpManager
                    .getScore(id = id, sectionId = sectionId)
                    .defaultScheduler()
                    .subscribe(GetDataCreditSubscriber(this, true, this, this))
            HttpManager
                    .getProgress(id = id, sectionId = sectionId)
                    .defaultScheduler()
                    .subscribe(GetDataProgressSubscriber(this, true, this, this))
        }
    }

    override fun setContentView() = R.layout.activity_study_progress

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick keeps the current section.
        if (resultCode == Activity.RESULT_OK && data!=null){
            tv_office.text = data.getStringExtra("name")
            // A result without "roomId" sets sectionId to null, and getData then skips both
            // requests.
            sectionId = data.getStringExtra("roomId")
            getData()
        }
    }
}
