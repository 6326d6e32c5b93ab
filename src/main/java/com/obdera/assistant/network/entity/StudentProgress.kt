/*
 * Groups six ProgressItem values; each defaults to ProgressItem(), so an instance can be built
 * without arguments.
 */
package com.obdera.assistant.network.entity

data class StudentProgress(
    val courese: ProgressItem = ProgressItem(),
    val workloadcommunication: ProgressItem = ProgressItem(),
    val workloadlist: ProgressItem = ProgressItem(),
    val workloadmanagement: ProgressItem = ProgressItem(),
    val workloadreading: ProgressItem = ProgressItem(),
    val workloadteaching: ProgressItem = ProgressItem()
)
