/*
 * No-op click handler for the lesson-change review card when nothing awaits review.
 */
package com.obdera.assistant.ui.work

import android.view.View

internal object ChangeLessonCheckEmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }

}
