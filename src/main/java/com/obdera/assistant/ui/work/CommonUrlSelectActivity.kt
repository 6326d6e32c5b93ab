/*
 * Lets the user pick one entry from a list loaded from the endpoint named by the "url" extra, and
 * returns the pick to the caller. initView sets up the list and fires the first load, and a search
 * action on the keyboard stores the typed filter and reloads. CommonSelectSubscriber fills datas
 * and strings and refreshes the adapter, so both lists are public and must stay index-aligned. A
 * tap sets RESULT_OK with "name" and "id" added to the launching intent and closes the screen.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Context
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import kotlinx.android.synthetic.main.base_recyclerview_layout.*

class CommonUrlSelectActivity: TransparentStatusBarActivity() {
    companion object {
        const val TYPE_WORK = "ToUndertakeWork"
        const val TYPE_TRAIN = "trainType"
        const val TYPE_LEAVE_HOSPITAL_TRACE = "LeaveTraceType"
        const val TYPE_STUDENT = "StudentType"//学生
        const val TYPE_SUPERVISE = "SupervisionType"//监督
    }

    val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }//列表
    private val titleName by lazy { intent.getStringExtra("title") }
    private val url by lazy { intent.getStringExtra("url") }
    val datas = ArrayList<CommonType>()//列表
    val strings = ArrayList<String>()
    val adapter by lazy { CenterTextAdapter(strings) }
    // Search filter: it starts as an empty string for the first load, then is null whenever the
    // search box is empty.
    private var name: String? = ""
    private val type by lazy { intent.getStringExtra("type") }
    override fun setContentView() = R.layout.base_recyclerview_layout

    override fun initClick() {
        adapter.onItemClickListener = { _, pos ->
            setResult(
                Activity.RESULT_OK,
                intent.putExtra("name", strings[pos]).putExtra("id", datas[pos].id)
            )
            finish()
        }
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val inputManager =
                    et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    currentFocus.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                et_search.text.toString().run { name = if (isNotEmpty()) this else null }

                showDialog()
                getData()
            }
            // Returning false leaves the editor action unconsumed, so default handling still runs.
            false
        }
    }

    override fun initView() {
        setTitle(titleName)
        et_search.visible()
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.adapter = adapter
        getData()
    }

    // Requests page 1 with size 1000 in one call. This activity serves as dialog owner,
    // RequestHelper and list owner, and a missing "url" extra makes url!! throw.
    private fun getData() {
        HttpManager.getCommonSelectData(
            1,
            1000,
            name,
            url!!
        )
            .defaultScheduler()
            .subscribe(CommonSelectSubscriber(this, true, this, this))

    }
}
