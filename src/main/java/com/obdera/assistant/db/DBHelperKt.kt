/*
 * Gives any Context short access to the shared DBHelper singleton.
 */
@file:JvmName("DBHelperKt")

package com.obdera.assistant.db

import android.content.Context

val Context.database: DBHelper get() = DBHelper.getInstance(applicationContext)
