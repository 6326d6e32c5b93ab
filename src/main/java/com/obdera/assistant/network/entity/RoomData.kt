/*
 * Holds one page of Room results with its paging counters and navigation flags.
 */
package com.obdera.assistant.network.entity

/**
 * Every parameter has a default, so it can be built without arguments; the default orderBy is a
 * fresh Any(), so two default-built instances are never equal.
 */
data class RoomData(
    val endRow: Int = 0,
    val firstPage: Int = 0,
    val hasNextPage: Boolean = false,
    val hasPreviousPage: Boolean = false,
    val isFirstPage: Boolean = false,
    val isLastPage: Boolean = false,
    val lastPage: Int = 0,
    val list: List<Room> = emptyList(),
    val navigateFirstPage: Int = 0,
    val navigateLastPage: Int = 0,
    val navigatePages: Int = 0,
    val nextPage: Int = 0,
    val orderBy: Any = Any(),
    val pageNum: Int = 0,
    val pageSize: Int = 0,
    val pages: Int = 0,
    val prePage: Int = 0,
    val size: Int = 0,
    val startRow: Int = 0,
    val total: Int = 0
)
