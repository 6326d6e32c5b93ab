/*
 * Loads the section's skill list once into datas, which the adapter shows. The tap handler and the
 * result handler change datas in place. A tap toggles a row's isCheck. The adapter's
 * select-patient callback records which row asked and opens ChooseSickerActivity with request code
 * 2. The returned patients are then stored on that row, and the row is ticked. The confirm button
 * copies the ticked rows into a new list for the result.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Skill
import com.obdera.assistant.ui.work.adapter.SkillAdapter
import org.jetbrains.anko.startActivityForResult

/**
 * Picks the skills (diseases / operations) of a section for the daily workload. A row is ticked
 * by a tap; its patients are chosen through ChooseSickerActivity. "确定" returns the ticked skills
 * as "data".
 */
class ChooseSkillActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.base_recyclerview_layout

    private val sectionId by lazy { intent.getStringExtra("sectionId") ?: "" }
    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    internal val datas = arrayListOf<Skill>()
    /**
     * Index of the row whose patients are being chosen. It is -1 until the adapter's callback sets
     * it, and it is checked against datas.indices when the result comes back.
     */
    private var sickerPosition = -1
    internal val adapter by lazy {
        SkillAdapter(datas, object : SkillAdapter.OnSelectSicker {
            override fun onSelectSicker(position: Int) {
                sickerPosition = position
                // Request code 2 is the code onActivityResult matches.
                startActivityForResult<ChooseSickerActivity>(2, "sectionId" to sectionId, "type" to 1)
            }
        })
    }

    override fun initView() {
        setTitle("选择技能")
        titleBar.addRightButton("确定") {
            // The ticked rows are copied into an ArrayList so the intent can carry them as a
            // Serializable. With nothing ticked, a toast appears and the screen stays open.
            val checked = ArrayList(datas.filter { it.isCheck })
            if (checked.isEmpty()) {
                myToast("请选择技能")
            } else {
                setResult(Activity.RESULT_OK, Intent().putExtra("data", checked))
                finish()
            }
        }
        lvList.setLayoutManager(LinearLayoutManager(this))
        // No refresh or load-more mode: getData runs only from initView.
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.setAdapter(adapter)
        showDialog()
        getData()
    }

    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            datas[position].isCheck = !datas[position].isCheck
            adapter.notifyDataSetChanged()
        }
    }

    private fun getData() {
        // Only page 1 is requested, and sectionId fills two of the arguments.
        HttpManager.skillList(1, sectionId, sectionId, 0, null).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Skill>(this) {
                override fun onSuccess(total: Int, list: ArrayList<Skill>) {
                    dismissDialog()
                    datas.clear()
                    list.forEach {
                        // Rows that come with id and name instead of skillId and skillName get
                        // them copied across. For example, skillId "" with id "7" ends with
                        // skillId "7", so later code can read skillId and skillName whichever pair
                        // the server filled.
                        if (it.skillId.isEmpty()) it.skillId = it.id
                        if (it.skillName.isEmpty()) it.skillName = it.name
                    }
                    datas.addAll(list)
                    // An empty result shows "暂无数据" in the footer instead of rows.
                    if (datas.isEmpty()) lvList.setLoadMoreText("暂无数据")
                    adapter.notifyDataSetChanged()
                }

                // A single-object reply only closes the loading dialog. The list stays as it was.
                override fun onSuccess(msg: String?, data: Skill?) {
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled results, other request codes and a position outside the list, for
        // example -1 before any patient choice.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null && sickerPosition in datas.indices) {
            @Suppress("UNCHECKED_CAST")
            val chosen = data.getSerializableExtra("chooseData") as? ArrayList<Skill> ?: return
            datas[sickerPosition].chooseData = chosen
            // Choosing patients also ticks the row, so the row is returned on confirm.
            datas[sickerPosition].isCheck = true
            adapter.notifyDataSetChanged()
        }
    }
}
