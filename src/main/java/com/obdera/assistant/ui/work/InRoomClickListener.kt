/*
 * Opens InRoomCheckActivity for a single pending entry record, passing it as the "data" extra and
 * starting from the subscriber's workFragment.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View
import com.obdera.assistant.network.entity.OutInRoom

class InRoomClickListener(private val outInRoom: OutInRoom, private val subscriber: InRoomSubscriber) :View.OnClickListener{

    override fun onClick(view: View?) {
        val intent = Intent(subscriber.workFragment.context, InRoomCheckActivity::class.java)
        intent.putExtra("data", outInRoom)
        subscriber.workFragment.startActivity(intent)
    }

}
