/*
 * Click handler that does nothing, installed when no pending entry exists.
 */
package com.obdera.assistant.ui.work

import android.view.View

object InRoomEmptyClickListener :View.OnClickListener{

    override fun onClick(view: View?) {

    }

}
