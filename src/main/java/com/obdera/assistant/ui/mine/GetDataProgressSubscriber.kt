/*
 * Fills the six progress bars (study, work, read, write, teach, manage) from the first
 * StudentProgress in the list result, each with a percentage and a "done/need" label. The
 * single-object callback and the error path only close the dialog, plus the same session-expired
 * logout that the other subscribers here use.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.network.entity.ProgressItem
import com.obdera.assistant.network.entity.StudentProgress
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import kotlinx.android.synthetic.main.activity_study_progress.*

import org.jetbrains.anko.startActivity

class GetDataProgressSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper,
                               private val host: StudyProgressActivity) : ResultDataSubscriber<StudentProgress>(helper = helper) {
    override fun isShowToast() = showToast

    /**
     * Only list[0] is read, and an empty list leaves every bar as it was.
     */
    override fun onSuccess(i: Int, list: ArrayList<StudentProgress>) {
        if(list.isNotEmpty()){
            val data = list[0] as StudentProgress
            // Percent uses integer division, truncating: done 7, need 9 gives 77. A need of 0
            // shows 0, and done above need gives more than 100.
            host.progress_study.setProgress(
                    progress = percent(data.courese),
                    text = "${data.courese.done}/${data.courese.need}")
            host.progress_work.setProgress(
                    progress = percent(data.workloadlist),
                    text = "${data.workloadlist.done}/${data.workloadlist.need}")
            host.progress_read.setProgress(
                    progress = percent(data.workloadreading),
                    text = "${data.workloadreading.done}/${data.workloadreading.need}")
            host.progress_write.setProgress(
                    progress = percent(data.workloadcommunication),
                    text = "${data.workloadcommunication.done}/${data.workloadcommunication.need}")
            host.progress_teach.setProgress(
                    progress = percent(data.workloadteaching),
                    text = "${data.workloadteaching.done}/${data.workloadteaching.need}")
            host.progress_manage.setProgress(
                    progress = percent(data.workloadmanagement),
                    text = "${data.workloadmanagement.done}/${data.workloadmanagement.need}")
        }
        // Runs whether or not the list had data, so the dialog closes even on an empty result.
        activity.dismissDialog()

    }

    /**
     * The zero check stops Int division by zero from throwing. Multiplying before dividing keeps
     * precision: done 1 and need 3 give 100 / 3 = 33, while done / need * 100 would give 0.
     */
    private fun percent(item: ProgressItem) = if (item.need == 0) 0 else item.done * 100 / item.need

    /**
     * Progress arrives only in list form, so this callback has nothing to show.
     */
    override fun onSuccess(msg: String, data: StudentProgress?) {
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
        // Session expired: clear the stored user and go back to login
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            // LoginActivity is started after MainActivity, so it sits on top.
            activity.startActivity<MainActivity>()
            activity.startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

}
