/*
 * Pairs a total with a StatisticItem list that defaults to empty.
 */
package com.obdera.assistant.network.entity

data class YearStatistic(
        val total:Int,
        val data:List<StatisticItem> = arrayListOf()
)
