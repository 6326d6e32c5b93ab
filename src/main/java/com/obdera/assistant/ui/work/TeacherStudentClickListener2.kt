/*
 * Opens StudentDetailActivity from the work fragment for the bound student, using the same intent
 * as the first listener.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View

import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.mine.StudentDetailActivity

internal class TeacherStudentClickListener2(
    private val student: Student,
    private val subscriber: TeacherStudentSubscriber
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(subscriber.workFragment.context, StudentDetailActivity::class.java)
        // The "studentId" key carries student.staffId, not a separate student id field.
        intent.putExtra("studentId", student.staffId)
        subscriber.workFragment.startActivity(intent)
    }
}
