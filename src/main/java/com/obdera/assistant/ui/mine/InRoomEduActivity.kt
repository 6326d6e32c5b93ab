/*
 * Shows a paged, filterable list of TeachActivity records with pull-to-refresh and load-more.
 * initView sets up both lists, loads page one and fetches the rooms once, while initClick makes
 * the two filter checkboxes exclusive so they share one option list. Its contents switch between
 * room names and the two states. Picking an option, searching or refreshing resets page to 1
 * before getData, which replaces datas on page 1 and appends on later pages. Both requests remove
 * the stored userId and send the user to login when the error message matches the expired-login
 * text.
 */
package com.obdera.assistant.ui.mine

import android.content.Context
import android.graphics.Typeface
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Room
import com.obdera.assistant.network.entity.TeachActivity
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.InRoomEduAdapter
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import kotlinx.android.synthetic.main.activity_in_room_edu.*

import org.jetbrains.anko.startActivity

class InRoomEduActivity : TransparentStatusBarActivity() {
	override fun initClick() {
		cb_room.setOnCheckedChangeListener { buttonView, isChecked ->
			if (isChecked) {
				cb_room.typeface = Typeface.DEFAULT_BOLD
				// Unchecking the other box fires its listener, which keeps lv_filter visible
				// because cb_room is already checked, so only one option set fills strings at a
				// time.
				cb_state.isChecked = false
				lv_filter.visible()
				strings.clear()
				strings.addAll(rooms.map { it.sectionName })
				filterAdapter.notifyDataSetChanged()
			} else {
				cb_room.typeface = Typeface.DEFAULT
				// The filter list stays open while the other box is checked.
				if (!cb_state.isChecked) lv_filter.gone()
			}
		}
		cb_state.setOnCheckedChangeListener { buttonView, isChecked ->
			if (isChecked) {
				cb_state.typeface = Typeface.DEFAULT_BOLD
				cb_room.isChecked = false
				lv_filter.visible()
				strings.clear()
				strings.addAll(states)
				filterAdapter.notifyDataSetChanged()
			} else {
				cb_state.typeface = Typeface.DEFAULT
				if (!cb_room.isChecked) lv_filter.gone()
			}
		}
		// position indexes strings, whose contents depend on which box is checked; unchecking the
		// box afterwards closes the filter through its listener.
		filterAdapter.setOnItemClickListener { view, position ->
			if (cb_state.isChecked) {
				cb_state.text = strings[position]
				cb_state.isChecked = false
				// The first state sends status 0 and any other text sends 1.
				status = if (cb_state.text == "未参加") 0 else 1
			} else {
				// rooms[position] lines up with strings[position] because the room options were
				// built by mapping rooms in order.
				sectionId = rooms[position].id
				cb_room.isChecked = false
				cb_room.text = strings[position]
			}
			lv_list.isRefreshing = true
			page = 1
			getData()
		}
		adapter.setOnItemClickListener { view, position ->
			startActivity<InRoomEduDetailActivity>("data" to datas[position],
					"isScan" to false)
		}
	}

	override fun initView() {
		setTitle("入科教育")
		lv_list.layoutManager = LinearLayoutManager(this)
		lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
		lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
			override fun onRefresh() {
				page = 1
				getData()
			}

			override fun onLoadMore() {
				// The page is advanced before fetching; getData's onError steps it back so a retry
				// asks for the same page.
				page++
				getData()
			}
		})
		lv_list.adapter = adapter
		getData()

		lv_filter.layoutManager = LinearLayoutManager(this)
		lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
		lv_filter.adapter = filterAdapter

		et_search.setOnEditorActionListener { v, actionId, event ->
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				val imm = et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
				val s = et_search.text.toString()
				// Empty input clears the name filter by sending null.
				name = if (s.isNotEmpty()) s else null
				page = 1
				getData()
			}
			// Returning false leaves the editor's default handling of the action in place.
			false
		}

		getRooms()
	}

	private fun getRooms() {
		// One request of up to 2000 items; rooms is appended to without clearing, so this runs
		// once from initView.
		HttpManager.workingRoomList(1, 2000).defaultScheduler()
				.subscribe(object : ResultDataSubscriber<Room>(this) {
					override fun onSuccess(msg: String?, data: Room?) {
						dismissDialog()
					}

					override fun onSuccess(totalCount: Int, datas: ArrayList<Room>) {
						rooms.addAll(datas)
						dismissDialog()
					}

					override fun isShowToast(): Boolean {
						return true
					}

					override fun onError(code: Int, msg: String) {
						super.onError(code, msg)
						dismissDialog()
						// On this message the stored userId is removed, MainActivity and
						// LoginActivity are started, and the app's held main activity is finished.
						if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
							startActivity<MainActivity>()
							startActivity<LoginActivity>()
							HuachuangApp.mainActivity?.finish()
						}
					}
				})
	}

	private fun getData() {
		HttpManager.checkInEduList(page, sectionId, name, status).defaultScheduler()
				.subscribe(object : ResultDataSubscriber<TeachActivity>(this) {
					override fun onSuccess(msg: String?, data: TeachActivity?) {
						dismissDialog()
					}

					override fun onSuccess(totalCount: Int, datas: ArrayList<TeachActivity>) {
						lv_list.isRefreshing = false
						// Page 1 starts fresh so filters and refreshes do not mix with old rows.
						if (page == 1) this@InRoomEduActivity.datas.clear()
						// With totalCount 25, page 1 gives 20 rows; page 2 appends 5, making 25;
						// page 3 finds the size equals 25, shows the no-more text and adds
						// nothing.
						if (totalCount == 0) {
							lv_list.setLoadMoreText("暂无数据")
						} else if (totalCount == this@InRoomEduActivity.datas.size) {
							lv_list.setLoadMoreText("没有更多")
						} else this@InRoomEduActivity.datas.addAll(datas)
						adapter.notifyDataSetChanged()
						dismissDialog()
					}

					override fun isShowToast(): Boolean {
						return true
					}

					override fun onError(code: Int, msg: String) {
						super.onError(code, msg)
						lv_list.isRefreshing = false
						if (page > 1) page--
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

	override fun setContentView() = R.layout.activity_in_room_edu

	/**
	 * A null name, sectionId or status is passed as no filter for that field.
	 */
	private var name: String? = null
	private var sectionId: String? = null
	private var status: Int? = null
	private val states = arrayListOf("未参加", "已参加")
	val rooms = ArrayList<Room>()
	private val strings = ArrayList<String>()
	/**
	 * The adapter keeps the strings list itself, so clearing and refilling it plus
	 * notifyDataSetChanged swaps the shown options.
	 */
	private val filterAdapter: CenterTextAdapter by lazy { CenterTextAdapter(strings) }
	val datas = ArrayList<TeachActivity>()
	val adapter by lazy { InRoomEduAdapter(datas) }
	var page = 1
}
