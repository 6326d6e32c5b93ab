/*
 * Fetches evaluation categories once from HttpManager.evaluateTypes and shows them in a list that
 * cannot be refreshed. Tapping an entry opens EvaluateListActivity with that entry's code as its
 * "type" extra. Results arrive through the single-object onSuccess, which appends them to the list
 * the adapter shares. A session-expired error sends the user to login.
 */
package com.obdera.assistant.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Menus
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.EvaluateTypeAdapter

import org.jetbrains.anko.startActivity

class EvaluateTypeActivity:TransparentStatusBarActivity(){
	override fun setContentView(): Int {
		return R.layout.base_recyclerview_layout
	}

	internal val datas= arrayListOf<Menus>()

	internal val adapter:EvaluateTypeAdapter by lazy { EvaluateTypeAdapter(datas) }

	override fun initClick() {
		adapter.setOnItemClickListener { v, position ->
			startActivity<EvaluateListActivity>("type" to datas[position].code)
		}
	}

	override fun initView() {
		lvList.layoutManager=LinearLayoutManager(this)
		// With Mode.None there is no pull or load-more, so getData runs only once, from initView,
		// and datas is never cleared.
		lvList.mode=SwipeRefreshRecyclerLayout.Mode.None
		lvList.adapter=adapter
		getData()
		setTitle(intent.getStringExtra("title"))
	}

	/**
	 * Looked up lazily; its first access is in initView, after the content view has been set.
	 */
	private val lvList: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
	private fun getData(){
		HttpManager
		.evaluateTypes()
		.defaultScheduler()
		.subscribe(object : ResultDataSubscriber<ArrayList<Menus>>(this){
			override fun isShowToast(): Boolean {
				return true
			}

			// This list variant does not read its data; it only closes the dialog.
			override fun onSuccess(i: Int, list: ArrayList<ArrayList<Menus>>) {
			dismissDialog()
			}

			override fun onSuccess(msg: String?, t: ArrayList<Menus>?) {
				// Appends without clearing, because this handler is expected to run once per
				// screen.
				datas.addAll(t!!)
				adapter.notifyDataSetChanged()
				dismissDialog()
			}

			override fun onError(code: Int, msg: String) {
				super.onError(code, msg)
				dismissDialog()
				// Session expired: clear the stored user and go back to login
				if (msg == "未登录或登录失效"){
					SPUtils.instance().remove("userId").apply()
					startActivity<MainActivity>()
					startActivity<LoginActivity>()
					HuachuangApp.mainActivity?.let {
						it.finish()
					}
				}
			}
		})
	}
}
