/*
 * Click listener that opens LessonChangeDetailActivity for one CourseChange, passing it under the
 * extra key "data" and starting the activity from the subscriber's work fragment and its context.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View

import com.obdera.assistant.network.entity.CourseChange
import com.obdera.assistant.ui.mine.LessonChangeDetailActivity

class ChangeLessonCheckClickListener(private val leave: CourseChange,
                               private val subscriber: ChangeLessonCheckSubscriber) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(subscriber.workFragment.context, LessonChangeDetailActivity::class.java)
        intent.putExtra("data", leave)
        subscriber.workFragment.startActivity(intent)
    }
}
