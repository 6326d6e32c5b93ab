/*
 * Lets the user pick shifts for the section whose id arrives as the "sectionId" extra, then
 * returns the picks to the caller. initView sets up the title button and the list, then getData
 * requests the shifts. ChooseShiftRequestSubscriber fills datas and strings in the same order and
 * refreshes the adapter. Taps toggle positions in the adapter's checked collection, and the
 * confirm button uses those positions to index into datas when it builds the result.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Shift
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import java.util.ArrayList

class ChooseShiftActivity : TransparentStatusBarActivity() {

    /**
     * Null when the extra is absent; it is passed unchanged to the shift request.
     */
    private val id: String? by lazy { intent.getStringExtra("sectionId") }

    override fun setContentView(): Int = R.layout.base_recyclerview_layout

    val lvList: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }
    /**
     * Only the subscriber fills this list. Position n here matches label n in strings, so checked
     * positions can index it.
     */
    val datas = ArrayList<Shift>()
    val strings = ArrayList<String>()
    val adapter: CenterTextAdapter by lazy {
        CenterTextAdapter(strings)
    }

    override fun initClick() {
        // Each tap toggles the tapped position: a present position is removed, an absent one is
        // added. The whole list is then redrawn.
        adapter.setOnItemClickListener { view, i ->
            if (adapter.checked.contains(i))
                adapter.checked.remove(i)
            else
                adapter.checked.add(i)
            adapter.notifyDataSetChanged()
        }
    }

    private var chooseOne = false
    override fun initView() {
        setTitle("选择班次")
        chooseOne = intent.getBooleanExtra("chooseOne", false)
        titleBar.addRightButton("确定", View.OnClickListener {
            // The confirm button needs at least two entries in checked. When chooseOne is set, it
            // also allows at most two.
            if (adapter.checked.size < 2) {
                this@ChooseShiftActivity.myToast("请选择班次")
            } else if (chooseOne && adapter.checked.size > 2) {
                this@ChooseShiftActivity.myToast("打卡只能选一个")
            } else {
                val stringBuilder = StringBuilder()
                val idStringBuilder = StringBuilder()
                adapter.checked.forEach {
                    // Entries equal to -1 are skipped, so they add nothing to either string.
                    if (it != -1) {
                        stringBuilder.append(datas[it].name + "(" + datas[it].startTime + "-" + datas[it].endTime + "),")
                        idStringBuilder.append(datas[it].id + ",")
                    }
                }
                // The trailing comma is dropped from both strings. For example, shifts A
                // 08:00-12:00 with id 5 and B 13:00-17:00 with id 7 give the name
                // "A(08:00-12:00),B(13:00-17:00)" and the id "5,7". Both are returned on the
                // launching intent.
                setResult(Activity.RESULT_OK, intent.putExtra("name", stringBuilder.deleteCharAt(stringBuilder.lastIndex).toString())
                        .putExtra("id", idStringBuilder.deleteCharAt(idStringBuilder.lastIndex).toString()))
                this@ChooseShiftActivity.finish()
            }
        })
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.mode = SwipeRefreshRecyclerLayout.Mode.None

        lvList.adapter = adapter

        getData()
    }

    private fun getData() {
        // Results come back through ChooseShiftRequestSubscriber. This activity serves as the
        // dialog owner, the request helper and the activity whose lists get filled.
        HttpManager.shiftList(1, id)
                .defaultScheduler()
                .subscribe(ChooseShiftRequestSubscriber(this, true, this,this))
    }


}
