/*
 * Starts StudentDetailActivity for the clicked row's Student: its staffId is sent as the studentId
 * extra, and the launch uses the context and startActivity of subscriber.workFragment.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View

import com.obdera.assistant.network.entity.Student
import com.obdera.assistant.ui.mine.StudentDetailActivity

class TurnDataStudentClick3(private val evaluate: Student, private val subscriber: TurnDataSubscriber):View.OnClickListener{
    override fun onClick(v: View?) {
        val intent = Intent(subscriber.workFragment.context,StudentDetailActivity::class.java)
        intent.putExtra("studentId",evaluate.staffId)
        subscriber.workFragment.startActivity(intent)
        
    }

}
