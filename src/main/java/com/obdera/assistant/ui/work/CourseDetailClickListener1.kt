package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View
import com.obdera.assistant.network.entity.Course

/**
 * Opens the course detail screen for this course, launched from the subscriber's workFragment.
 */
internal class CourseDetailClickListener1(private val evaluate: Course, private val subscriber: CourseDataSubscriber) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(subscriber.workFragment.context, CourseDetailActivity::class.java)
        // Course is Serializable, so it goes in as a Serializable extra; the receiver reads the
        // course under the "data" key.
        intent.putExtra("data", evaluate)
        subscriber.workFragment.startActivity(intent)
    }
}
