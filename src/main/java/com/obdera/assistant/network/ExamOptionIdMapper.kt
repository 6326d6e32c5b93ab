/*
 * Turns an exam option into its id string, as a reusable function object.
 */
package com.obdera.assistant.network

import com.obdera.assistant.network.entity.ExamOption

internal object ExamOptionIdMapper : (ExamOption) -> String {
    override fun invoke(it: ExamOption): String = it.id
}
