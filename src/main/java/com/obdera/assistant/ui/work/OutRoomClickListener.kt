/*
 * On click, opens ReviewActivity in its TYPE_OUT_CHECK mode with the captured OutInRoom as the
 * data extra, started from the owner's workFragment.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View
import com.obdera.assistant.network.entity.OutInRoom
import com.obdera.assistant.ui.mine.ReviewActivity

internal class OutRoomClickListener(
    private val outInRoom: OutInRoom,
    private val owner: OutRoomSubscriber
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val intent =
            Intent(owner.workFragment.context, ReviewActivity::class.java)
        intent.putExtra("type", ReviewActivity.TYPE_OUT_CHECK)
        intent.putExtra("data", outInRoom)
        owner.workFragment.startActivity(intent)
    }
}
