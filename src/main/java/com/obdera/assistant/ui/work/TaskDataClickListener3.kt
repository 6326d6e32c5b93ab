/*
 * Attached by TaskDataSubscriber to the third task row. It starts TaskDetailActivity from the work
 * fragment and passes the bound task under the "data" extra.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View

import com.obdera.assistant.network.entity.Task

internal class TaskDataClickListener3(private val task: Task, private val subscriber: TaskDataSubscriber) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(subscriber.workFragment.context, TaskDetailActivity::class.java)
        intent.putExtra("data", task)
        subscriber.workFragment.startActivity(intent)
    }
}
