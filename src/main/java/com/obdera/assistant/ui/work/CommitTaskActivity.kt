/*
 * Checks the trimmed text, then sends it with the task id through HttpManager.commitTask, with a
 * loading dialog shown for the length of the request. Only the single-object success path sets the
 * result and closes the screen. A list reply or an error just closes the dialog and leaves the
 * screen open for another try.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import com.google.gson.JsonObject
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager

/**
 * Hands in the result of a task ("id"). On success it returns RESULT_OK, which the task detail
 * passes on to its caller.
 */
class CommitTaskActivity : TransparentStatusBarActivity() {

    /**
     * A missing "id" becomes an empty string, which is still sent.
     */
    private val id by lazy { intent.getStringExtra("id") ?: "" }

    override fun setContentView() = R.layout.activity_commit_task

    override fun initView() {
        setTitle("提交任务")
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // Trimmed, so text of only whitespace counts as empty, and the sent text has no outer
            // spaces.
            val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
            if (content.isEmpty()) {
                myToast("请填写完成情况")
                return@setOnClickListener
            }
            // The dialog is closed in each of the three subscriber callbacks below.
            showDialog()
            HttpManager.commitTask(id, content, null).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(total: Int, list: ArrayList<JsonObject>) {
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        dismissDialog()
                        myToast("提交成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
        }
    }
}
