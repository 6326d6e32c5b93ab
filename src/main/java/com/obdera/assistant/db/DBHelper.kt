/*
 * Defines the app's SQLite database through Anko's managed helper. It holds a history table with
 * every message and a list table with one summary row per conversation, and both are created on
 * first open. A synchronized singleton hands out one shared helper.
 */
package com.obdera.assistant.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable

class DBHelper(ctx: Context)
    : ManagedSQLiteOpenHelper(ctx, "HC_db") {

    override fun onCreate(db: SQLiteDatabase?) {
        // Both tables pass ifNotExists, and id is an integer primary key, so inserts that omit it
        // get a new rowid.
        db?.createTable(HISTORY_TABLE_NAME, true,
                "id" to INTEGER + PRIMARY_KEY,
                "my_id" to TEXT,
                "other_id" to TEXT,
                "direct" to TEXT,
                "name" to TEXT,
                "content" to TEXT,
                "time" to TEXT,
                "avatar" to TEXT)

        db?.createTable(LIST_TABLE_NAME, true,
                "id" to INTEGER + PRIMARY_KEY,
                "name" to TEXT,
                "other_id" to TEXT,
                "my_id" to TEXT,
                "content" to TEXT,
                "time" to TEXT,
                "avatar" to TEXT)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    companion object {
        private var instance: DBHelper? = null
        const val HISTORY_TABLE_NAME = "history_table"
        const val LIST_TABLE_NAME = "list_table"

        @Synchronized
        fun getInstance(ctx: Context): DBHelper {
            if (instance == null) {
                // Keeps only the application context, so no Activity is held; later calls ignore
                // the ctx they pass.
                instance = DBHelper(ctx.applicationContext)
            }
            return instance ?: throw NullPointerException()
        }
    }
}
