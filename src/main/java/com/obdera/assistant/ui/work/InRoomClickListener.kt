package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View
import com.obdera.assistant.network.entity.OutInRoom
import java.io.Serializable

/**
 * Opens InRoomCheckActivity for the pending entry it was created with.
 */
class InRoomClickListener(private val outInRoom: OutInRoom, private val subscriber: InRoomSubscriber) :View.OnClickListener{

    override fun onClick(view: View?) {
        val intent3 = Intent(subscriber.workFragment.context, InRoomCheckActivity::class.java)
        // OutInRoom is passed as a Serializable extra, so the receiving activity must read it back
        // with that same type.
        intent3.putExtra("data", outInRoom as Serializable)
        subscriber.workFragment.startActivity(intent3)
    }

}
