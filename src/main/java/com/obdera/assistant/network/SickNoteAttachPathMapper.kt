/*
 * Maps an attachment to its path string, as a separate reusable function object.
 */
package com.obdera.assistant.network

import com.obdera.assistant.network.entity.AttachFile

internal object SickNoteAttachPathMapper : (AttachFile) -> String {
    override fun invoke(it: AttachFile): String = it.path
}
