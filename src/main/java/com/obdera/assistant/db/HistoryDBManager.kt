/*
 * Reads and writes chat messages in the two tables that DBHelper creates, and each call borrows
 * the shared database inside Anko's use block. Saving a message appends it to the history table.
 * It then updates or inserts the matching conversation row in the list table, which a separate
 * lookup finds. Reads filter by user ids, order by time and map each row to a ChatMsg by column
 * position.
 */
package com.obdera.assistant.db

import android.content.ContentValues
import android.content.Context
import com.obdera.assistant.network.entity.ChatMsg
import org.jetbrains.anko.db.RowParser
import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

object HistoryDBManager {

    /**
     * Returns one conversation's messages, ordered by string comparison of the TEXT time column,
     * so the order is chronological only if the stored time strings sort that way.
     */
    fun getChatHistory(context: Context,
                       myId: String,
                       otherId: String,
                       table: String = DBHelper.HISTORY_TABLE_NAME): List<ChatMsg> {
        return context.database.use {
            select(table)
                    .whereSimple("my_id=? and other_id=?", myId, otherId)
                    .columns("name", "my_id", "other_id", "direct", "content", "avatar", "time")
                    .orderBy("time", SqlOrderDirection.ASC)
                    .parseList( object : RowParser<ChatMsg>{
                        // Cells are read by position, so the columns() order above must match
                        // these assignments; a NULL cell becomes the string "null" through
                        // toString().
                        override fun parseRow(columns: Array<Any?>): ChatMsg {
                            return ChatMsg().apply {
                                name = columns[0].toString()
                                senderId = columns[1].toString()
                                receiverId = columns[2].toString()
                                direct = columns[3].toString()
                                content = columns[4].toString()
                                avatar = columns[5].toString()
                                time = columns[6].toString()
                            }
                        }
                    })
        }
    }

    /**
     * Returns one user's conversation summaries; direct is not selected, so each ChatMsg keeps its
     * own default for it.
     */
    fun getChatList(context: Context, myId: String, table: String = DBHelper.LIST_TABLE_NAME): List<ChatMsg> {
        return context.database.use {
            select(table)
                    .whereSimple("my_id=?", myId)
                    .columns("name", "my_id", "other_id", "content", "avatar", "time")
                    .orderBy("time", SqlOrderDirection.ASC)
                    .parseList(object : RowParser<ChatMsg> {
                        override fun parseRow(columns: Array<Any?>): ChatMsg {
                            return ChatMsg().apply {
                                name = columns[0].toString()
                                senderId = columns[1].toString()
                                receiverId = columns[2].toString()
                                content = columns[3].toString()
                                avatar = columns[4].toString()
                                time = columns[5].toString()
                            }
                        }
                    })
        }
    }

    /**
     * senderId is stored as my_id and receiverId as other_id, so the conversation key is an
     * ordered pair: a message with the ids swapped finds or creates a different list row.
     */
    fun saveHistory(context: Context, msg: ChatMsg) {
        context.database.use {
            val values = ContentValues().apply {
                put("name", msg.name)
                put("my_id", msg.senderId)
                put("other_id", msg.receiverId)
                put("avatar", msg.avatar)
                put("direct", msg.direct)
                put("content", msg.content)
                put("time", msg.time)
            }
            insert(DBHelper.HISTORY_TABLE_NAME, null, values)
            val listValues = ContentValues().apply {
                put("content", msg.content)
                put("time", msg.time)
                put("name", msg.name)
                put("avatar", msg.avatar)
            }
            // Update the existing conversation row, or create one if there is none yet
            val l = hasSameList(context, msg)
            if (l != -1L) {
                // Only content, time, name and avatar change; the matched my_id and other_id stay
                // as they are.
                update(DBHelper.LIST_TABLE_NAME, listValues, "id=?", arrayOf(l.toString()))
            } else {
                listValues.put("my_id", msg.senderId)
                listValues.put("other_id", msg.receiverId)
                insert(DBHelper.LIST_TABLE_NAME, null, listValues)
            }
        }
    }

    // Returns the id of the conversation row for this sender/receiver pair, or -1 if none exists
    private fun hasSameList(context: Context,
                            msg: ChatMsg,
                            table: String = DBHelper.LIST_TABLE_NAME): Long {
        return context.database.use {
            select(table)
                    .columns("id")
                    .whereSimple("my_id=? and other_id=?", msg.senderId, msg.receiverId)
                    .exec {
                        // If several rows match, only the first row's id is returned.
                        if (moveToFirst()) {
                            getLong(0)
                        } else {
                            -1L
                        }
                    }
        }
    }

    /**
     * With no where clause every row goes; by default only history is cleared and list_table rows
     * stay.
     */
    fun clearHistory(context: Context, table: String = DBHelper.HISTORY_TABLE_NAME) {
        context.database.use {
            delete(table)
        }
    }
}
