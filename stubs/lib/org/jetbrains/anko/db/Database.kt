// Stand-in for Anko SQLite (org.jetbrains.anko.db): small working replacement of the members this app calls,
// on Android's own SQLite.
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    val cols = columns.joinToString(", ") { "\"${it.first}\" ${it.second.definition}" }
    execSQL("CREATE TABLE $ifNot\"$tableName\" ($cols)")
}

// Deletes every row of the table.
fun SQLiteDatabase.delete(tableName: String): Int = delete(tableName, null, null)

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private val columns = ArrayList<String>()
    private val orderBy = ArrayList<String>()
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun columns(vararg names: String): SelectQueryBuilder {
        columns.addAll(names)
        return this
    }

    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        // A second call replaces the earlier selection, where Anko's builder throws because a
        // selection was already applied.
        selection = select
        selectionArgs = arrayOf(*args)
        return this
    }

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        orderBy.add(if (direction == SqlOrderDirection.DESC) "$value DESC" else value)
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(tableName,
                if (columns.isEmpty()) null else columns.toTypedArray(),
                selection, selectionArgs, null, null,
                if (orderBy.isEmpty()) null else orderBy.joinToString(", "))
        return cursor.use { it.f() }
    }
}

// Each row as an array of its cells (Long, Double, String, ByteArray or null), in column order.
fun <T : Any> SelectQueryBuilder.parseList(parser: RowParser<T>): List<T> = exec {
    val list = ArrayList<T>(count)
    while (moveToNext()) {
        val row = Array<Any?>(columnCount) { i ->
            when (getType(i)) {
                Cursor.FIELD_TYPE_NULL -> null
                Cursor.FIELD_TYPE_INTEGER -> getLong(i)
                Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
                Cursor.FIELD_TYPE_BLOB -> getBlob(i)
                else -> getString(i)
            }
        }
        list.add(parser.parseRow(row))
    }
    list
}
