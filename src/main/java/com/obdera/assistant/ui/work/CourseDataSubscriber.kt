package com.obdera.assistant.ui.work

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber

/**
 * Holds no handling of its own, so everything falls to the base class; workFragment is public so
 * that the detail click listeners can reach it.
 */
class CourseDataSubscriber(private val fragment: BaseFragment, helper: RequestHelper, val workFragment: WorkFragment) : ResultCommonSubscriber(helper) {

}
