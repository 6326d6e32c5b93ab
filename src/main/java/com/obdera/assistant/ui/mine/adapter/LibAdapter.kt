/*
 * Renders a tree of Lib entries in which every row nests a LibAdapter of its own children, shown
 * in an inner RecyclerView. Tapping a name toggles isExpan. On expand, the row loads its children
 * from HttpManager.lib under a progress dialog and rebinds; on collapse, it clears them. Checkbox
 * state is shared through the checked list of the hosting LibActivity and matched by id, so the
 * adapter must run inside that activity.
 */
package com.obdera.assistant.ui.mine.adapter

import android.widget.CheckedTextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Lib
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.LibActivity

import org.jetbrains.anko.startActivity

class LibAdapter(datas: ArrayList<Lib>) : HFRecyclerAdapter<Lib>(datas, R.layout.item_lib) {

    override fun onBind(holder: ViewHolder, position: Int, data: Lib) {
        // A fresh child adapter over data.list is built on every bind. Rebinding the row after the
        // list changes is therefore what makes loaded or cleared children appear.
        val adapter = LibAdapter(data.list)
        holder.setText(R.id.tv_name, data.name)

        val tv_name = holder.bind<CheckedTextView>(R.id.tv_name)
        // The name view's checked state mirrors whether this entry is expanded.
        tv_name.isChecked = data.isExpan

        val cb_check = holder.bind<CheckedTextView>(R.id.cb_check)

        val lv_sublist = holder.bind<RecyclerView>(R.id.lv_sublist)
        lv_sublist.adapter = adapter
        lv_sublist.layoutManager = LinearLayoutManager(context)

        // Checked when any entry in LibActivity.checked has the same id, not the same object. This
        // means a freshly fetched Lib with a selected id still shows as checked.
        cb_check.isChecked = (context as LibActivity).checked
                .map { it.id }.contains(data.id)

        tv_name.setOnClickListener {
            data.isExpan = !data.isExpan//收缩按钮点击事件，更新列表数据并刷新
            if (data.isExpan) {
                //展开时获取子列表数据
                (context as LibActivity).showDialog()
                val activity = context as LibActivity
                // Fetches the children of this entry by its id, with null passed as the second
                // argument.
                HttpManager.lib(data.id, null)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<Lib>(activity) {

                            // Replaces the children in place and rebinds this row, which rebuilds
                            // the inner adapter over the new list. The dialog is dismissed on this
                            // path and also on the plain success and error paths.
                            override fun onSuccess(page: Int, list: ArrayList<Lib>) {
                                data.list.clear()
                                data.list.addAll(list)
                                notifyItemChanged(position)
                                activity.dismissDialog()
                            }

                            override fun onSuccess(msg: String?, result: Lib?) {
                                activity.dismissDialog()
                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }

                            // Runs the inherited error handling first, then always dismisses the
                            // dialog. On the login-expired message, it removes the stored userId,
                            // starts MainActivity and then LoginActivity in that order, and
                            // finishes the main activity held by HuachuangApp.
                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                activity.dismissDialog()
                                if (msg == "未登录或登录失效") {
                                    SPUtils.instance().remove("userId").apply()
                                    activity.startActivity<MainActivity>()
                                    activity.startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }
                        })
            } else {
                // Collapsing drops the children locally, so every later expand fetches them again.
                data.list.clear()
                notifyItemChanged(position)
            }
        }

        cb_check.setOnClickListener {
            // The checkbox is toggled by hand, and LibActivity.checked is then updated to match
            // the new state. Checking adds this entry, while unchecking removes the first entry
            // with the same id.
            cb_check.isChecked = !cb_check.isChecked
            if (cb_check.isChecked) {
                (context as LibActivity).checked.add(data)
            } else {
                val index = (context as LibActivity).checked.map { it.id }.indexOf(data.id)
                (context as LibActivity).checked.remove((context as LibActivity).checked[index])
            }
            // The rebind re-reads the checked list, so the checkbox shows whatever that list now
            // holds.
            notifyItemChanged(position)
        }

    }
}
