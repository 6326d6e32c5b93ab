/*
 * Click handler whose empty body leaves the empty leave card inert.
 */
package com.obdera.assistant.ui.work

import android.view.View

internal class NoLeaveClickListener : View.OnClickListener{
    override fun onClick(v: View?) {

    }

}
