// Stand-in for Anko SQLite (org.jetbrains.anko.db): small working replacement of the members this app calls.
package org.jetbrains.anko.db

class SqlType(val definition: String) {
    operator fun plus(modifier: SqlTypeModifier): SqlType = SqlType("$definition ${modifier.definition}")
}

class SqlTypeModifier(val definition: String)

val INTEGER: SqlType = SqlType("INTEGER")
val TEXT: SqlType = SqlType("TEXT")
val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifier("PRIMARY KEY")

enum class SqlOrderDirection { ASC, DESC }

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}
