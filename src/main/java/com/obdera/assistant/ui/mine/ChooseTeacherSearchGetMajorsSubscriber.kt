/*
 * Appends the majors from the reply to the activity's `majors` list, which the first filter reads
 * when it opens. A null reply or a null `rows` adds nothing.
 */
package com.obdera.assistant.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.MajorList

class ChooseTeacherSearchGetMajorsSubscriber(activity: BaseActivity,
                                             helper: RequestHelper,
                                             internal var owner: ChooseTeacherSearchActivity)
    : ResultCommonSubscriber<MajorList>(helper) {

    override fun onSuccess(t: MajorList?) {
        val rows= t?.rows?:ArrayList<Major>()
        owner.majors.addAll(rows)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }
}
