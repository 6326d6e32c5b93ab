/*
 * Shows a centred single-choice list built from CommonType items passed in the arguments, and
 * reports the chosen item's name, code, id and position through a callback. The "data" and
 * "selectIndex" arguments are read lazily on first use in onViewCreated. The preselected entry
 * seeds the current selection, and each row click replaces it and marks that row as checked. The
 * OK button hands the current selection to the callback without dismissing, while cancel only
 * dismisses.
 */
package com.obdera.assistant.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.utils.screenWidth
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.R
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import org.jetbrains.anko.wrapContent

class SelectDialog : DialogFragment() {
    companion object {
        const val TYPE_ROLE = 0
        const val TYPE_WORK = 2

    }

    private val strings:ArrayList<String> = arrayListOf()
    /**
     * These four fields hold the current selection; any null is turned into an empty string when
     * OK is pressed.
     */
    private var name:String? = ""
    private var code:String? = ""
    private var id_2:String? = ""
    private var index = 0
    private val adapter by lazy { CenterTextAdapter(strings) }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.dialog_select, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    /**
     * The "data" argument must contain CommonType items; it is read once, on first access.
     */
    private val datas by lazy { arguments?.getStringArrayList("data") as ArrayList<CommonType> }
    /**
     * This falls back to 0 when the key is absent, and is null only when there is no arguments
     * bundle.
     */
    private val selectIndex by lazy { arguments?.getInt("selectIndex",0) }
    private val lvList by lazy { requireView().findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setLayout((screenWidth(this) * 0.85).toInt(), wrapContent)
        dialog!!.window!!.setGravity(Gravity.CENTER)
        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lvList.setLayoutManager(LinearLayoutManager(activity))
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        adapter.setOnItemClickListener { _, position ->
            name = datas[position].name
            code = datas[position].code
            id_2 = datas[position].id
            index = position
            // A single-element list keeps exactly one row checked, and notifyDataSetChanged
            // redraws every row so the previously checked row clears.
            adapter.checked = arrayListOf(position)
            adapter.notifyDataSetChanged()
        }
        lvList.setAdapter(adapter)
        // With selectIndex 2, row 2 starts checked and its name, code and id are stored, so
        // pressing OK without clicking reports that item.
        adapter.checked = arrayListOf(selectIndex!!)
        name = datas[selectIndex!!].name
        id_2= datas[selectIndex!!].id
        code= datas[selectIndex!!].code
        index = selectIndex!!
        adapter.notifyDataSetChanged()
        // The row labels are the item names in the same order as datas, so a clicked position
        // indexes both lists.
        datas.forEach {
            strings.add(it.name)
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // Only the callback is invoked here; the dialog stays open unless the callback closes
            // it.
            callback?.let { it.onOk(name=name ?: "",code = code ?: "",id = id_2 ?: "",index = index) }
        }

    }

    interface OnClickCallback {
        fun onOk(name:String,code:String,id:String,index:Int)
    }

    /**
     * JvmName renames the generated setter so that it does not clash on the JVM with setCallback
     * below, which would otherwise have the same signature.
     */
    @set:JvmName("assignCallback") var callback: OnClickCallback? = null
    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }

}
