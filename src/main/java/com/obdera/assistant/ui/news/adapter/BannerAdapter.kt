/*
 * Declares BannerAdapter as an empty class with no supertype or members.
 */
package com.obdera.assistant.ui.news.adapter

class BannerAdapter
