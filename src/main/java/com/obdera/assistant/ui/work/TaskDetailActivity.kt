/*
 * Shows one task passed in by the caller and, depending on its status and on whether the server's
 * current date falls within the task's start and end dates, offers a button that opens
 * CommitTaskActivity. For tasks that are no longer at status 0 it reveals the state and result
 * section and requests the attachment list, which AttachFileSubscriber then renders into this
 * screen's views. A successful result from the commit screen is passed back to this screen's own
 * caller, and the screen closes.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.visible
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Task
import kotlinx.android.synthetic.main.activity_task_description.*
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivityForResult

class TaskDetailActivity : TransparentStatusBarActivity() {

    /**
     * The caller must put a Task under the "data" key; a missing or other-typed extra makes the
     * cast throw on first access.
     */
    private val data by lazy {
        intent.getSerializableExtra("data") as Task
    }

    override fun setContentView(): Int {
        return R.layout.activity_task_description
    }

    override fun initView() {
        // Keeps only the first ten characters of nowTime, the date part, so it can be compared
        // against startDate and endDate parsed with the same pattern; both range ends are
        // inclusive.
        val nowTime = parserTime((data.nowTime as String).substring(0, 10), "yyyy-MM-dd")

        // The action button is only offered while today lies within the task's date range
        if (data.status == 0 && nowTime <= parserTime(data.endDate, "yyyy-MM-dd") && nowTime >= parserTime(data.startDate, "yyyy-MM-dd")) {
            visible(tv_action)
            setTitle("提交任务")
        } else {
            // A status-1 task inside the date range also gets the button, but keeps the detail
            // title.
            if (data.status == 1 && nowTime <= parserTime(data.endDate, "yyyy-MM-dd") && nowTime >= parserTime(data.startDate, "yyyy-MM-dd")) {
                visible(tv_action)
            } else {
                gone(tv_action)
            }
            setTitle("任务详情")
        }

        tv_description.text = data.typeName
        tv_require.text = data.content
        // Any status other than 0 is treated as having a result to show, so only these tasks load
        // attachments.
        if (data.status != 0) {
            visible(cl_content)
            visible(ll_state)
            tv_state.text = data.stateStr
            tv_state.setTextColorResource(data.stateColor)
            tv_content.text = data.doneResult
            // Attachment rows are added asynchronously by AttachFileSubscriber after the views
            // above are filled.
            getAttach()
        }

    }


    private fun getAttach() {
        HttpManager.taskAttachFile(data.id)
            .defaultScheduler()
            .subscribe(AttachFileSubscriber(this, true, this, this))
    }


    override fun initClick() {
        tv_action.setOnClickListener {
            // Request code 1 is not checked when the result comes back; any request returning
            // RESULT_OK is handled the same way.
            startActivityForResult<CommitTaskActivity>(1, "id" to data.id)
        }
    }

    /**
     * On RESULT_OK, the commit screen's result and intent are forwarded unchanged to whoever
     * started this screen, which then closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data)
            finish()
        }
    }
}
