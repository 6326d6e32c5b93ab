/*
 * Click handler for the empty leave-hospital card; it only writes a log line.
 */
package com.obdera.assistant.ui.work

import android.util.Log
import android.view.View

internal object LeaveHospitalEmptyClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        Log.e("te","2222")
    }
}
