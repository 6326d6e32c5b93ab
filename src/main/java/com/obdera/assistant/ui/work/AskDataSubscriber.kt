/*
 * Fills the third list on the work screen with up to three Evaluate entries from a response and
 * makes each row clickable. A click opens DoAskPaperActivity with that entry. It does so only when
 * the entry's status is 0 and its now date falls between its publish and expire dates. Errors
 * close the dialog, run the base handling and, on the not-logged-in message, clear the stored
 * userId, open the login screen and finish the main activity.
 */
package com.obdera.assistant.ui.work

import android.content.Intent
import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Evaluate
import com.obdera.assistant.ui.accout.LoginActivity

class AskDataSubscriber (private val fragment: BaseFragment,
                         private val showToast:Boolean,
                         private val requestHelper: RequestHelper,
                         private val workFragment: WorkFragment) : ResultDataSubscriber<Evaluate>(requestHelper) {
    override fun onSuccess(count: Int, list: ArrayList<Evaluate>) {
        fragment.dismissDialog()
        // All three rows and their separator lines are hidden first, so rows from an earlier
        // response do not stay visible when the new list is shorter. For example, a one-item list
        // leaves rows 2 and 3 hidden.
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_1).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_2).gone()
        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_3).gone()
        workFragment.requireView().findViewById<View>(R.id.line_1_list_3).gone()
        workFragment.requireView().findViewById<View>(R.id.line_2_list_3).gone()
        workFragment.requireView().findViewById<View>(R.id.line_3_list_3).gone()
        // An empty list leaves all three rows hidden.
        if (list.isNotEmpty()) {
            // Only indexes 0, 1 and 2 have a row. Entries from index 3 on match no branch and are
            // not shown.
            list.forEachIndexed { index, any ->
                val evaluate = any as Evaluate
                when(index){
                    // The first entry shows line_1 and item_1, sets its volume name and replaces
                    // any click listener set by an earlier response.
                    0->{
                        workFragment.requireView().findViewById<View>(R.id.line_1_list_3).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_1).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_1).text = evaluate.volumeName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_1).setOnClickListener(object :View.OnClickListener{
                            override fun onClick(view: View?) {
                                // Entries with any status other than 0 ignore the click and show
                                // no message.
                                if (evaluate.status == 0) {
                                    // The first 10 characters of expireDate and publishDate are
                                    // parsed as yyyy-MM-dd and compared with nowDate. The row
                                    // opens only when publish ≤ now ≤ expire, both ends inclusive,
                                    // so a now date equal to the expire date still opens.
                                    if (parserTime(evaluate.nowDate,"yyyy-MM-dd") <= parserTime(evaluate.expireDate?.substring(0, 10),"yyyy-MM-dd") && parserTime(evaluate.nowDate,"yyyy-MM-dd") >= parserTime(evaluate.publishDate?.substring(0, 10),"yyyy-MM-dd")) {
                                        val intent = Intent(workFragment.context, DoAskPaperActivity::class.java)
                                        // The whole entry is passed under the extra key "data".
                                        intent.putExtra("data", evaluate)
                                        workFragment.startActivity(intent)
                                    } else {
                                        // Outside the date window, a toast reports the time
                                        // mismatch and no screen opens.
                                        workFragment.myToast("填写时间不匹配")
                                    }
                                }
                            }

                        })
                    }
                    // The second entry repeats the index-0 logic with line_2 and item_2.
                    1->{
                        workFragment.requireView().findViewById<View>(R.id.line_2_list_3).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_2).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_2).text = evaluate.volumeName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_2).setOnClickListener(object :View.OnClickListener{
                            override fun onClick(view: View?) {
                                if (evaluate.status == 0) {
                                    if (parserTime(evaluate.nowDate,"yyyy-MM-dd") <= parserTime(evaluate.expireDate?.substring(0, 10),"yyyy-MM-dd") && parserTime(evaluate.nowDate,"yyyy-MM-dd") >= parserTime(evaluate.publishDate?.substring(0, 10),"yyyy-MM-dd")) {
                                        val intent = Intent(workFragment.context, DoAskPaperActivity::class.java)
                                        intent.putExtra("data", evaluate)
                                        workFragment.startActivity(intent)
                                    } else {
                                        workFragment.myToast("填写时间不匹配")
                                    }
                                }
                            }

                        })
                    }
                    // The third entry repeats the same logic with line_3 and item_3.
                    2->{
                        workFragment.requireView().findViewById<View>(R.id.line_3_list_3).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_3).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_3).text = evaluate.volumeName
                        workFragment.requireView().findViewById<TextView>(R.id.tv_list_3_item_3).setOnClickListener(object :View.OnClickListener{
                            override fun onClick(view: View?) {
                                if (evaluate.status == 0) {
                                    if (parserTime(evaluate.nowDate,"yyyy-MM-dd") <= parserTime(evaluate.expireDate?.substring(0, 10),"yyyy-MM-dd") && parserTime(evaluate.nowDate,"yyyy-MM-dd") >= parserTime(evaluate.publishDate?.substring(0, 10),"yyyy-MM-dd")) {
                                        val intent = Intent(workFragment.context, DoAskPaperActivity::class.java)
                                        intent.putExtra("data", evaluate)
                                        workFragment.startActivity(intent)
                                    } else {
                                        workFragment.myToast("填写时间不匹配")
                                    }
                                }
                            }

                        })
                    }
                }
            }
        }
    }
    /**
     * A single-item result only closes the dialog; its data is not used.
     */
    override fun onSuccess(msg: String?, data: Evaluate?) {
        fragment.dismissDialog()
        (data as Evaluate?) ?: return
    }

    override fun isShowToast(): Boolean {
        return showToast
    }
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
        // Only this exact message triggers the logout steps below.
        if ("未登录或登录失效"== msg){
            SPUtils.instance().remove("userId").apply()
            val intent = Intent(fragment.context, LoginActivity::class.java)
            fragment.startActivity(intent)
            HuachuangApp.mainActivity?.finish()
        }
    }
}
