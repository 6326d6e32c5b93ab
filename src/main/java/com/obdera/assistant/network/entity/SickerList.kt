/*
 * Holds a total count and a list of SickerData rows; defaults are zero and empty.
 */
package com.obdera.assistant.network.entity

data class SickerList(
    val total:Int=0,
    val rows:List<SickerData> =ArrayList()
)
