/*
 * Opens the detail screen that matches the work type of the subscriber that built this listener,
 * and passes the clicked work along.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View

import com.obdera.assistant.network.entity.Work

/**
 * Reads type and workFragment from the subscriber, so both must stay public on
 * WorkCheckSubscriber.
 */
internal class WorkCheckClickListener(
        private val work: Work,
        private val subscriber: WorkCheckSubscriber
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Each of the five type labels maps to one detail activity; any other label falls to the
        // empty branch, and the click does nothing.
        when(subscriber.type){
            "日常工作量" -> {
                val intent = Intent(subscriber.workFragment.context, WorkDetailActivity::class.java)
                // Every branch passes the work under the same data extra key, so each detail
                // activity reads it the same way.
                intent.putExtra("data", work)
                subscriber.workFragment.startActivity(intent)
            }
            "书写病历" -> {
                val intent = Intent(subscriber.workFragment.context, WritingDetailActivity::class.java)
                intent.putExtra("data", work)
                subscriber.workFragment.startActivity(intent)
            }
            "临床带教" -> {
                val intent = Intent(subscriber.workFragment.context, TeachDetailActivity::class.java)
                intent.putExtra("data", work)
                subscriber.workFragment.startActivity(intent)
            }
            "阅读文献" -> {
                val intent = Intent(subscriber.workFragment.context, ReadingDetailActivity::class.java)
                intent.putExtra("data", work)
                subscriber.workFragment.startActivity(intent)
            }
            "医疗管理工作" -> {
                val intent = Intent(subscriber.workFragment.context, ManageDetailActivity::class.java)
                intent.putExtra("data", work)
                subscriber.workFragment.startActivity(intent)
            }
            else -> {}
        }
    }
}
