/*
 * Lists check-in records as rows in the item_outin_room layout, each showing the student name with
 * an evaluation label and an in/out time pair. A long press vibrates for 100 ms, hands the row's
 * CheckIn to a callback that is set separately, then rebinds every row. The callback is held in a
 * nullable field, so long presses still vibrate and refresh when no callback is registered.
 */
package com.obdera.assistant.ui.mine.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.TextView
import cn.jiguang.dy.Protocol
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.CheckIn
import java.util.ArrayList
import org.jetbrains.anko.textColorResource

class ActivitySignAdapter(datas: ArrayList<CheckIn>) : HFRecyclerAdapter<CheckIn>(datas, R.layout.item_outin_room) {

    override fun onBind(holder: ViewHolder, position: Int, data: CheckIn) {
        // The label after the name is chosen by evalId: a null or empty evalId gives "A(未评价)" for
        // studentName "A", and any other value gives "A(已评价)".
        val name = String.format(
            "%s(%s)", data.studentName, if (data.evalId.isNullOrEmpty()) "未评价" else "已评价"
        )
        holder.setText(R.id.tv_student_name, name)
        // Times are cut to the first 16 characters; a value shorter than 16 characters shows a
        // dash.
        val startTime =
            if (data.checkTime.length >= 16) data.checkTime.substring(0, 16) else "——"
        val endTime =
            if (data.outTime.length >= 16) data.outTime.substring(0, 16) else "——"
        holder.setText(R.id.tv_in_out_time, String.format("%s/%s", startTime, endTime))
        val tvInOutTime = holder.bind(R.id.tv_in_out_time) as TextView
        // Passing 0 for all four sides removes any compound drawable, so the time text shows
        // without icons.
        tvInOutTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        tvInOutTime.textColorResource = R.color.colorDark
        tvInOutTime.typeface = Typeface.DEFAULT_BOLD
        tvInOutTime.textSize = 12f
        holder.itemView.setOnLongClickListener {
            val vibrator = Protocol.mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // vibrate(long) is the call for versions below API 26. createOneShot needs API 26, and
            // its amplitude argument of 1 is the lowest non-zero value in the 1 to 255 range.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                vibrator.vibrate(100)
            } else {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        100,
                        1
                    )
                )
            }
            longClickCallback?.onLongClick(data)
            // Runs after the callback, so every row is rebound with whatever the callback changed
            // in the list. Returning true consumes the long press.
            notifyDataSetChanged()
            true
        }
    }

    fun setOnLongClickCallback(longClickCallback: OnLongClickCallback?) {
        this.longClickCallback = longClickCallback
    }

    private var longClickCallback: OnLongClickCallback? = null

    interface OnLongClickCallback {
        fun onLongClick(data: CheckIn)
    }
}
