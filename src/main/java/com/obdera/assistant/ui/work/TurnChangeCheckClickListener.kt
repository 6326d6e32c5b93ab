/*
 * Singleton click handler that only writes one fixed log entry at error level.
 */
package com.obdera.assistant.ui.work

import android.util.Log
import android.view.View

object TurnChangeCheckClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Log.e("te","2222")
    }

}
