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

class ActivityTeacherAdapter(datas: ArrayList<CheckIn>) : HFRecyclerAdapter<CheckIn>(datas, R.layout.item_outin_room) {

    override fun onBind(holder: ViewHolder, position: Int, data: CheckIn) {
        holder.setText(R.id.tv_student_name, data.teacherName)
        holder.setText(R.id.tv_in_out_time, data.serialNo)
        val tvInOutTime = holder.bind(R.id.tv_in_out_time) as TextView
        // Clearing all four compound drawables leaves the serial number without icons. It is then
        // shown bold in colorDark.
        tvInOutTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        tvInOutTime.textColorResource = R.color.colorDark
        tvInOutTime.typeface = Typeface.DEFAULT_BOLD
        holder.itemView.setOnLongClickListener {
            val vibrator = Protocol.mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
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
            // Calls the callback only when one was set through setOnLongClickCallback.
            // notifyDataSetChanged still runs either way, and true marks the long press as
            // handled.
            longClickCallback?.onLongClick(data)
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
