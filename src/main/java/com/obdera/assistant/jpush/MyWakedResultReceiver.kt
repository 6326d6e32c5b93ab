/*
 * Forwards wake callbacks to WakedResultReceiver unchanged.
 */
package com.obdera.assistant.jpush

import cn.jpush.android.service.WakedResultReceiver

class MyWakedResultReceiver : WakedResultReceiver() {
    override fun onWake(i: Int) {
        super.onWake(i)
    }
}
