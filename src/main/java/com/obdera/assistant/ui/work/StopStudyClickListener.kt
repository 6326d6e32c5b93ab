/*
 * On click, opens LeaveHospitalDetailActivity for the StopStudy captured at construction, passing
 * type 0 and the item as the data extra, started from the owning subscriber's workFragment.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View
import com.obdera.assistant.network.entity.StopStudy
import com.obdera.assistant.ui.mine.LeaveHospitalDetailActivity

internal class StopStudyClickListener(
    private val data: StopStudy,
    private val owner: LeaveHospitalCheckSubscriber
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val intent =
            Intent(owner.workFragment.context, LeaveHospitalDetailActivity::class.java)
        intent.putExtra("type", 0)
        intent.putExtra("data", data)
        owner.workFragment.startActivity(intent)
    }
}
