/*
 * Shows the first pending room-entry record in the work screen's check card, or clears the card
 * when none is returned. Every callback closes the fragment's dialog. The card's click listener is
 * replaced on every list response, so taps always follow the latest result. Login-expired errors
 * are handled the same way as in the profile request.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.OutInRoom
import com.obdera.assistant.ui.accout.LoginActivity
import org.jetbrains.anko.setTextColorResource

class InRoomSubscriber(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper,val workFragment: WorkFragment
) : ResultDataSubscriber<OutInRoom>(helper) {


    override fun onSuccess(count: Int, list: ArrayList<OutInRoom>) {
        fragment.dismissDialog()
        // Both a nonzero count and a non-empty list are required. Only list[0] is shown, so with
        // count 3 and three records the other two are ignored.
        if(count!=0&&list.size>0){
            val room = list[0] as OutInRoom
            // The yellow colour is set only here; the empty branch clears the texts but leaves the
            // colour as it was.
            workFragment.requireView().findViewById<TextView>(R.id.tv_in_state).text = "待确认"
            workFragment.requireView().findViewById<TextView>(R.id.tv_in_state).setTextColorResource(R.color.colorYellow)
            workFragment.requireView().findViewById<TextView>(R.id.tv_in_name).text = String.format("入科学生：%s",room.studentName)
            workFragment.requireView().findViewById<TextView>(R.id.tv_in_num).text = String.format("胸牌号：%s",room.serialNo)
            workFragment.requireView().findViewById<TextView>(R.id.tv_in_section).text = String.format("科室：%s",room.sectionName)
            // The listener captures this record, so tapping opens the record that was shown; a
            // later empty response swaps in the no-op listener.
            workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_in_check).setOnClickListener(InRoomClickListener(room,this))
        }else{
            workFragment.requireView().findViewById<TextView>(R.id.tv_in_name).text = "暂无待审核数据"
            workFragment.requireView().findViewById<TextView>(R.id.tv_in_state).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_in_num).text = ""
            workFragment.requireView().findViewById<TextView>(R.id.tv_in_section).text = ""
            workFragment.requireView().findViewById<ConstraintLayout>(R.id.cl_in_check).setOnClickListener(InRoomEmptyClickListener)
        }
    }

    /**
     * The single-object form of the response carries nothing to display and only closes the
     * dialog.
     */
    override fun onSuccess(msg: String?, data: OutInRoom?) {
        fragment.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }
    /**
     * The dialog is closed first. On the exact login-expired message, the stored "userId" is
     * removed, LoginActivity is started and mainActivity is finished if it is set.
     */
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
