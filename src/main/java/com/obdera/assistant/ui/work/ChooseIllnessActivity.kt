package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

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
import com.obdera.assistant.network.entity.IllnessData
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.IllnessAdapter

import kotlinx.android.synthetic.main.activity_choose_illness.*

import org.jetbrains.anko.startActivity

class ChooseIllnessActivity : TransparentStatusBarActivity() {

   private var name: String? = null
   internal val datas = java.util.ArrayList<IllnessData>()
   /**
    * The adapter shares this list, so clearing or appending to datas changes what it shows after
    * notifyDataSetChanged.
    */
   internal val adapter: IllnessAdapter by lazy { IllnessAdapter(datas) }

   internal var page = 1


   override fun initClick() {
      adapter.setOnItemClickListener { _, i ->
         adapter.checkInt = i
         adapter.notifyDataSetChanged()

      }

      et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
         override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
               et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE).let { it as InputMethodManager }
                  .hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
               val string = et_search.text.toString()
               name = if (string.isNotEmpty()) string else null
               // The dialog shown here is dismissed in onSuccess or onError.
               showDialog()
               page = 1
               getData()
            }
            return false
         }
      })

      tv_next.setOnClickListener {
         // Guards against indexing datas with -1 when no item has been chosen.
         if (adapter.checkInt == -1) {
            myToast("请选择病种")

         } else {
            setResult(Activity.RESULT_OK, intent.putExtra("name", datas[adapter.checkInt].name).putExtra("id", datas[adapter.checkInt].id))
            finish()
         }


      }

   }

   override fun initView() {
      setTitle("选择病种")
      lv_list.layoutManager = LinearLayoutManager(this)
      lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
         override fun onRefresh() {
            // Pull-down restarts at page 1 so onSuccess replaces the list instead of appending.
            page = 1
            getData()
         }

         override fun onLoadMore() {
            page++
            getData()
         }
      })
      lv_list.adapter = adapter
      showDialog()
      getData()
   }


   private fun getData() {
      HttpManager.illnessHistory(page, name).defaultScheduler()
         .subscribe(object : ResultDataSubscriber<IllnessData>(this) {
            override fun onSuccess(total: Int, data: ArrayList<IllnessData>) {
               lv_list.setRefreshing(false)
               if (page == 1) {
                  datas.clear()
                  adapter.checkInt = -1
               }
               if (total == 0) {
                  lv_list.setLoadMoreText("暂无数据")
               } else
                  if (total == datas.size) {
                     lv_list.setLoadMoreText("没有更多")
                  } else {
                     datas.addAll(data)
                  }

               adapter.notifyDataSetChanged()
               dismissDialog()
            }

            override fun onError(code: Int, msg: String) {
               super.onError(code, msg)
               lv_list.setRefreshing(false)
               if (page > 1) page--
               dismissDialog()
               // This exact server message means the session is invalid: the stored userId is
               // removed, MainActivity is started with LoginActivity over it, and the previous
               // main activity is finished.
               if (msg == "未登录或登录失效") {
                  SPUtils.instance().remove("userId").apply()
                  startActivity<MainActivity>()
                  startActivity<LoginActivity>()
                  HuachuangApp.mainActivity?.finish()
               }
            }

            override fun onSuccess(msg: String, data: IllnessData?) {
               dismissDialog()
            }

            override fun isShowToast(): Boolean = true

         })


   }


   override fun setContentView(): Int = R.layout.activity_choose_illness


   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      if (resultCode == Activity.RESULT_OK) {
         // Only request code 1 triggers a reload, using the current page and name.
         if (requestCode == 1) {
            getData()
         }
      }
   }
}
