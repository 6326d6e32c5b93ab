/*
 * Opens StudentDetailActivity for the bound student, putting staffId under "studentId" and
 * starting it from the StudentsSubscriber's workFragment.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View

import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.mine.StudentDetailActivity

/**
 * 实习生进入个人详情点击
 */
internal class StudentDetailClickListener2(private val student: Student, private val subscriber: StudentsSubscriber) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The fragment supplies both the Intent's context and the launch call, so it must still be
        // attached.
        val intent = Intent(subscriber.workFragment.context, StudentDetailActivity::class.java)
        intent.putExtra("studentId", student.staffId)
        subscriber.workFragment.startActivity(intent)
    }
}
