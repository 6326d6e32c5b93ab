/*
 * One shared, mutable, nullable user info value, null until assigned.
 */
@file:JvmName("ConstKt")

package com.obdera.assistant.uitls

import com.obdera.assistant.network.entity.UserInfo

var userInfo: UserInfo? = null
