/*
 * A DialogFragment that inflates guide_login into a frameless, full-width, centred dialog and
 * closes it when tv_next is tapped. onDismiss writes the "login" flag through SPUtils whenever the
 * dialog is dismissed, by tv_next or any other way.
 */
package com.obdera.assistant.dialog.guide

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.utils.SPUtils
import com.obdera.assistant.R
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Overlay shown on the first login: it points at the hospital choice; tv_next closes it.
 * Dismissing it records the "login" flag, so it shows once.
 */
class LoginGuide : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.guide_login, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog window exists by onActivityCreated, so its size and gravity are set here:
        // full width and as tall as the layout.
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // apply() writes the preference asynchronously.
        SPUtils.instance().put("login", true).apply()
    }
}
