/*
 * Shows the active tutor's name in the work screen's teacher field from a tutor-list result.
 */
package com.obdera.assistant.ui.work

import android.widget.TextView

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TutorList

class TutorListSubscriber(
        private val fragment: BaseFragment,
        helper: RequestHelper?,
        private val workFragment: WorkFragment
) : ResultCommonSubscriber<Any?>(helper) {
    override fun onSuccess(data: Any?) {
        val tutorList = data as TutorList?
        tutorList?.rows?.forEach {
            // Each row with status true overwrites the text, so when several rows are active the
            // last one wins; null data or null rows leave the field unchanged.
            if (it.status)
                workFragment.requireView().findViewById<TextView>(R.id.tv_teacher).text = it.teacherName
        }
    }
}
