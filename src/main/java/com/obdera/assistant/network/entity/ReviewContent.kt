/*
 * Pairs a required title string with content that may be null.
 */
package com.obdera.assistant.network.entity

data class ReviewContent(val title: String, val content: String?)
