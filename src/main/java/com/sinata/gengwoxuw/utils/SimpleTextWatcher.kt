package com.sinata.gengwoxuw.utils

import android.text.Editable
import android.text.TextWatcher

// TextWatcher whose subclasses only override afterTextChang (spelt as the callers spell it).
open class SimpleTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        afterTextChang(s)
    }

    open fun afterTextChang(s: Editable?) {
    }
}
