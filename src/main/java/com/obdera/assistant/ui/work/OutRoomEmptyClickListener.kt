/*
 * A click handler whose onClick does nothing, used to neutralise the out-of-department card.
 */
package com.obdera.assistant.ui.work

import android.view.View

/**
 * 无待审核数据时的空点击
 */
internal object OutRoomEmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
