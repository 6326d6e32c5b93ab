/*
 * Lets the user pick question banks (Lib) from a server list, optionally filtered by a name typed
 * into the search box, and returns the picks to the caller. The caller's earlier picks arrive as
 * the "data" extra and seed checked. The confirm button sends checked back the same way. getData
 * fills datas and refreshes the adapter. It runs once at startup and again on each search.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Lib
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.LibAdapter

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

import cn.sinata.xldutils.utils.SPUtils

class LibActivity : TransparentStatusBarActivity() {

    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    /**
     * Holds the rows currently shown. Each successful load replaces the contents entirely.
     */
    internal val datas = arrayListOf<Lib>()
    /**
     * The selection returned on confirm. It starts as a copy of the incoming list, so earlier
     * picks survive a reload.
     */
    val checked = arrayListOf<Lib>()
    internal val adapter by lazy { LibAdapter(datas) }
    /**
     * Cast without a check. A missing or wrong-typed extra fails on first access in initView.
     */
    private val checkedLib by lazy { intent.getSerializableExtra("data") as ArrayList<Lib> }

    /**
     * Null means no name filter is sent to HttpManager.lib.
     */
    private var name: String? = null

    override fun initView() {
        setTitle("选择题库")
        titleBar.addRightButton("确定") {
            // An empty selection is refused with a toast and the screen stays open.
            if (checked.isEmpty()) {
                myToast("请选择题库")
            } else {
                // Reuses the launching intent, so its "data" extra is overwritten with the current
                // selection.
                setResult(Activity.RESULT_OK, intent.putExtra("data", checked))
                finish()
            }
        }
        with(find<View>(R.id.view)) {
            visible()
        }
        with(find<EditText>(R.id.et_search)) {
            visible()
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    // Empty text becomes null, so clearing the box and searching drops the filter.
                    name = text.toString().let {
                        if (it.isNotEmpty()) it else null
                    }
                    showDialog()
                    getData()
                }
                // Returning false leaves the editor's default action handling in place.
                false
            }
        }

        checked.addAll(checkedLib)
        lvList.layoutManager = LinearLayoutManager(this)
        // Refresh modes are off, so the list reloads only at startup or on search.
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.adapter = adapter
        getData()
    }

    private fun getData() {
        HttpManager.lib(null, name).defaultScheduler()
                .subscribe(
                        object : ResultDataSubscriber<Lib>(this@LibActivity) {
                            // The single-object callback only closes the dialog. The list arrives
                            // through the other onSuccess.
                            override fun onSuccess(msg: String, data: Lib?) {
                                dismissDialog()
                            }

                            override fun onSuccess(count: Int, list: ArrayList<Lib>) {
                                datas.clear()
                                datas.addAll(list)
                                adapter.notifyDataSetChanged()
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                                // On an expired session the stored userId is removed, then
                                // MainActivity and LoginActivity are started in that order,
                                // leaving login on top. After that the main activity held by
                                // HuachuangApp is finished.
                                if (msg == "未登录或登录失效") {
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }
                        }
                )
    }

    override fun initClick() {
    }

    override fun setContentView(): Int = R.layout.base_recyclerview_layout
}
