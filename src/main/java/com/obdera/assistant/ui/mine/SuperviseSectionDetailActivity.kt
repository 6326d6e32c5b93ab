/*
 * Shows one supervision schedule passed in under the "data" extra, copying its date, staff name,
 * address and state into text views when initView runs.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.SuperviseSchedule
import kotlinx.android.synthetic.main.activity_supervise_section_detail.*
import org.jetbrains.anko.setTextColorResource

class SuperviseSectionDetailActivity : TransparentStatusBarActivity() {
    /**
     * Resolved on first use in initView, so the launching intent must carry a SuperviseSchedule
     * under "data" or the cast throws.
     */
    private val data by lazy { intent.getSerializableExtra("data") as SuperviseSchedule }
    override fun setContentView(): Int {
        return R.layout.activity_supervise_section_detail
    }

    override fun initView() {
        setTitle("督导通知")
        tv_time.text = data.acceptDate
        tv_name.text = data.responseStaffName
        tv_address.text = data.acceptAddress
        tv_state.text = data.stateStr
        // stateColor is passed as a color resource id, not as a raw color value.
        tv_state.setTextColorResource(data.stateColor)
    }

    override fun initClick() {
    }
}
