/*
 * Binds each TeachActivity record into an item_in_room_edu row of a header/footer recycler
 * adapter, showing the subject, teacher, study time, address and an attendance status. The row's
 * sign button asks for the camera permission through RxPermissions when tapped. It opens
 * ScanActivity only if that permission is granted.
 */
package com.obdera.assistant.ui.mine.adapter

import android.Manifest
import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.myToast

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.TeachActivity
import com.obdera.assistant.ui.mine.ScanActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class InRoomEduAdapter(data: ArrayList<TeachActivity>) : HFRecyclerAdapter<TeachActivity>(data, R.layout.item_in_room_edu) {

    /**
     * Created on first use from the adapter's context, which must be a BaseActivity or the cast
     * throws. One instance then serves every row.
     */
    private val rxPermissions by lazy { RxPermissions(context as BaseActivity) }

    override fun onBind(holder: ViewHolder, position: Int, data: TeachActivity) {
        holder.setText(R.id.tv_subject, data.subject)
        holder.setText(R.id.tv_teacher, "讲师：" + data.teacherName)
        // Joins the first 11 characters of startDate directly to startTime. Because of the safe
        // call, a null startDate appears in the text as null.
        holder.setText(R.id.tv_date, "学习时间：${data.startDate?.substring(0, 11)}${data.startTime}")
        holder.setText(R.id.tv_address, "学习地址：${data.location}")
        // Only stuActStatus 0 counts as not attended, and any other value shows as attended. The
        // colour on the next line uses the same test, dark for 0 and green otherwise.
        holder.setText(R.id.tv_status, if (data.stuActStatus == 0) "未参加" else "已参加")
        holder.bind<TextView>(R.id.tv_status).setTextColorResource(if (data.stuActStatus == 0) R.color.colorDark else R.color.colorGreen)
        val sign_btn = holder.bind<View>(R.id.btn_sign)
        // Both action buttons are hidden on every bind, whatever the record holds.
        sign_btn.gone()
        holder.bind<View>(R.id.btn_leave).gone()
        sign_btn.setOnClickListener {
            // The permission result arrives as a Boolean. True opens ScanActivity with a title
            // extra, while false only shows a toast asking the user to enable the camera in the
            // app's permission page.
            rxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe {
                        if (it) {
                            context.startActivity<ScanActivity>("title" to "签到扫码")
                        } else {
                            context.myToast("请在应用权限页面开启相机权限")
                        }
                    }
        }
    }
}
