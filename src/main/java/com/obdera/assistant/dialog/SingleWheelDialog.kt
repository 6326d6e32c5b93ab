/*
 * Shows a full-width dialog anchored to the bottom of the screen, holding one wheel picker of
 * strings from the "data" argument and a title from "title". When the confirm view is tapped, it
 * passes the selected string to Callback. onCreate sets the frameless style, onActivityCreated
 * sizes and places the window, and onViewCreated fills the wheel and wires the buttons.
 */
package com.obdera.assistant.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.view.WheelView
import com.obdera.assistant.R
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class SingleWheelDialog: DialogFragment(){
    @set:JvmName("assignCallback") var callback: Callback? =null
    private val list= arrayListOf<String>()
    /**
     * Read lazily on first access, so arguments must be set before onViewCreated runs.
     */
    private val data by lazy { arguments?.getStringArrayList("data") }
    private val title by lazy{ arguments?.getString("title") }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_single_wheel, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null or empty "data" falls back to two fixed entries; otherwise every given string is
        // shown in its given order.
        if(data==null || data!!.isEmpty()){
            list.add("\u662F")
            list.add("\u5426")
        }else{
            list.addAll(data!!)
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        requireView().findViewById<WheelView>(R.id.wv_1).setItems(list)
        // Preselects the first entry, so confirming without scrolling returns list[0].
        requireView().findViewById<WheelView>(R.id.wv_1).setSeletion(0)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The callback runs before dismiss; with no callback assigned, the selection is
            // discarded.
            callback?.onOk(requireView().findViewById<WheelView>(R.id.wv_1).seletedItem)
            dismiss()
        }
    }

    fun setCallback(callback: Callback){
        this.callback = callback
    }

    interface Callback{
        fun onOk(data: String)
    }
}
