/*
 * Shows a bottom-sheet style dialog listing exam items in a seven-column grid so the user can jump
 * to a question or confirm. The item list comes from the "data" argument and feeds the adapter
 * lazily. Taps go to a Callback registered through setCallback, and the dialog dismisses itself
 * after each one. On resume, a header shows the host activity's count against the number of items.
 */
package com.obdera.assistant.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.ExamItem
import com.obdera.assistant.ui.mine.DoExamActivity
import com.obdera.assistant.ui.mine.adapter.ExamSortAdapter
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ChangeQuestionDialog : DialogFragment() {
    /**
     * Reads the serialized list from the "data" argument on first access, so it must be set
     * through arguments before the view is built.
     */
    private val datas by lazy { this.arguments?.getSerializable("data") as ArrayList<ExamItem> }
    private val adapter by lazy { ExamSortAdapter(datas) }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_change_question, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the dialog exists: it stretches the window to full width and wrap-content
        // height, pins it to the bottom, and lets an outside touch dismiss it.
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Seven cells per row; the adapter receives the same lazy list.
        this.requireView().findViewById<RecyclerView>(R.id.rv_sort).layoutManager =
            GridLayoutManager(
                activity,
                7
            )
        this.requireView().findViewById<RecyclerView>(R.id.rv_sort).adapter = adapter
        // Passes the tapped grid position to the callback, then closes the dialog. With no
        // callback set, the tap only closes it.
        adapter.setOnItemClickListener { _, position ->
            callback?.onChange(position)
            this.dismiss()
        }
        this.requireView().findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            callback?.onOk()
            this.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        val tv_sort = this.requireView().findViewById<TextView>(R.id.tv_sort)
        // Casts the host to DoExamActivity, so the dialog must be shown from that activity. With
        // count 3 and 20 items, the header reads "3/20".
        tv_sort.text = String.format("%d/%d", (this.activity as DoExamActivity).count, datas.size)
    }

    interface Callback {
        fun onChange(position: Int)
        fun onOk()
    }

    private var callback: Callback? = null
    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
