/*
 * Lets the user pick a department (room) from a server-loaded list and returns the choice to the
 * calling screen. initView sets up the list and calls getData, which picks one of two requests
 * based on the "type" extra and fills two parallel lists: datas holds the Room objects and strings
 * holds their section names for the adapter. A tap in initClick reads datas at the tapped index,
 * copies its fields into the result intent and finishes. A login-failure error clears the stored
 * user and restarts at the login screen.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.network.entity.RoomData
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import org.jetbrains.anko.startActivity

class ChooseRoomActivity : TransparentStatusBarActivity() {
    companion object {
        /**
         * Any "type" other than 0, including a missing extra, falls through to the else branch of
         * getData, so TYPE_ADD_WORK is not checked directly.
         */
        const val TYPE_TURN = 0;
        const val TYPE_ADD_WORK = 1;
    }

    /**
     * A value of 0.0 means no cycle limit. When it is non-zero, a room is accepted only if its
     * months value is equal to it.
     */
    private val month: Double by lazy { intent.getDoubleExtra("month", 0.0) }

    override fun initClick() {
        adapter.setOnItemClickListener { view, i ->
            if (month != 0.0 && month != datas[i].months) {
                myToast("新科室轮转周期必须原科室相同！")
                return@setOnItemClickListener
            }
            // putExtra changes the incoming intent and returns it, so the result also carries the
            // original extras, such as type and staffId, plus the room fields.
            setResult(
                Activity.RESULT_OK,
                intent.putExtra("name", datas[i].sectionName)
                    .putExtra("startTime", datas[i].startDate).putExtra("endTime", datas[i].endDate)
                    .putExtra("id", datas[i].id)
                    .putExtra("month", datas[i].months)
                    .putExtra("roomId", datas[i].sectionId)
                    .putExtra("startDate", datas[i].startDate)
                    .putExtra("endDate", datas[i].endDate)
                    .putExtra("externFlag", datas[i].externFlag)
                    .putExtra("concertId", datas[i].concertId)

            )
            finish()
        }
    }

    private val lvList: SwipeRefreshRecyclerLayout by lazy {
        findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList)
    }
    /**
     * Kept in step with strings: getData clears and fills both together, so adapter position i
     * points to datas[i].
     */
    internal val datas = arrayListOf<Room>()
    internal val strings = arrayListOf<String>()
    internal val adapter: CenterTextAdapter by lazy {
        CenterTextAdapter(strings)
    }
    override fun setContentView(): Int = R.layout.base_recyclerview_layout

    override fun initView() {
        setTitle("选择科室")
        lvList.layoutManager = LinearLayoutManager(this)
        lvList.mode = SwipeRefreshRecyclerLayout.Mode.None
        lvList.adapter = adapter
        getData()
    }

    private val id by lazy { intent.getStringExtra("id") }
    private val roomId by lazy {
        intent.getStringExtra("roomId")
    }
    private val type by lazy { intent.getIntExtra("type", 0) }
    /**
     * Set only in the add-work branch of getData; it stays null in the turn branch.
     */
    private var staffId: String? = null

    private fun getData() {
        if (type == TYPE_TURN) {
            HttpManager.roomList(1, id, 1000)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<RoomData>(this) {
                    // The list form of the callback is not used for this request; it only closes
                    // the dialog.
                    override fun onSuccess(code: Int, data: ArrayList<RoomData>) {
                        dismissDialog()
                    }

                    // The rooms arrive wrapped in RoomData.list. A null payload leaves the old
                    // list as it is but still closes the dialog.
                    override fun onSuccess(msg: String, data: RoomData?) {
                        if (data != null) {
                            datas.clear()
                            strings.clear()
                            datas.addAll(data.list)
                            strings.addAll(data.list.map {
                                it.sectionName
                            })
                            adapter.notifyDataSetChanged()
                            // An empty result shows a text saying there are no departments to
                            // adjust, in place of a blank list.
                            if (datas.isEmpty()) {
                                lvList.setLoadMoreText("没有可调整的科室")
                            }
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // Matched on exact message text, so other errors only get the default
                        // handling from super.onError.
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            // MainActivity is started before LoginActivity, so the login screen
                            // sits on top and MainActivity is underneath once login finishes.
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
        } else {
            staffId = intent.getStringExtra("staffId")
            HttpManager.workingRoomList(1, staffId = staffId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Room>(this) {
                    // Here the server returns a plain list of Room, so the list form of the
                    // callback does the work.
                    override fun onSuccess(code: Int, data: ArrayList<Room>) {
                        datas.clear()
                        strings.clear()
                        datas.addAll(data)
                        strings.addAll(data.map {
                            it.sectionName
                        })
                        adapter.notifyDataSetChanged()
                        if (datas.isEmpty()) {
                            lvList.setLoadMoreText("没有可选科室")
                        }
                        dismissDialog()
                    }

                    // The single-object callback is not used for this request; it only closes the
                    // dialog.
                    override fun onSuccess(msg: String, data: Room?) {
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
        }
    }
}
