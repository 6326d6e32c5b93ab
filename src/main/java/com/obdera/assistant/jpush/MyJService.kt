/*
 * Subclasses JCommonService and inherits all of its behaviour unchanged.
 */
package com.obdera.assistant.jpush

import cn.jpush.android.service.JCommonService

class MyJService : JCommonService()
