/*
 * Lets the user pick a teacher from a paged, searchable server list and returns the choice to the
 * caller as an activity result. initView wires up the list and the search box, then loads the
 * first page. getData fetches whichever page and name filter are current, and load-more and search
 * only change page and name before calling it. datas holds the Teacher rows and strings holds
 * their names at the same indexes, which the click handler relies on to return a matching name and
 * teacherId.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Teacher
import com.obdera.assistant.network.entity.TeacherList
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter

import kotlinx.android.synthetic.main.activity_recycler_with_search.*

class ChooseHeadmanActivity : TransparentStatusBarActivity() {
   internal val lvList: SwipeRefreshRecyclerLayout by lazy { findViewById(R.id.lv_list) as SwipeRefreshRecyclerLayout }
   private var name: String? = null
   // Kept index-aligned with strings; getData clears and appends both together.
   internal val datas = java.util.ArrayList<Teacher>()
    val strings=ArrayList<String>()
   internal val adapter: CenterTextAdapter by lazy{ CenterTextAdapter(strings) }

   internal var page = 1


   override fun initClick() {
      // Position i indexes both lists, so the shown name and the teacherId of the same row are
      // returned under the keys "name" and "id".
      adapter.setOnItemClickListener { _, i ->
         setResult(Activity.RESULT_OK, intent.putExtra("name",strings[i]).putExtra("id",datas[i].teacherId))
         finish()
      }

   }

   override fun initView() {
      setTitle("带教老师")
      lvList.layoutManager = LinearLayoutManager(this)
      // Bottom mode, together with the empty onRefresh below, leaves load-more as the only paging
      // gesture.
      lvList.mode = SwipeRefreshRecyclerLayout.Mode.Bottom

      lvList.adapter = adapter

      getData()
      lvList.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
         override fun onRefresh() {
         }

         override fun onLoadMore() {
            page++
            getData()
         }
      })
      et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
         override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
               et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE).let { it as InputMethodManager }
                  .hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
               val string = et_search.text.toString()
               // An empty box becomes null so the request carries no name filter, and resetting
               // page makes the results replace the old list rather than extend it.
               name = if (string.isNotEmpty()) string else null
               page = 1
               getData()
            }
            return false
         }
      })

   }


   private fun getData() {
      HttpManager.headmans(page,name)
         .defaultScheduler()
         .subscribe(object : ResultCommonSubscriber<TeacherList>(this) {
            override fun onSuccess(data: TeacherList?) {
               lvList.isRefreshing=false
               if(data!=null){
                  if (page == 1) {
                     datas.clear()
                     strings.clear()
                  }
                  if(data.total==0){
                     lvList.setLoadMoreText("没有可选组长")
                  }else{
                     // When everything the server reports is already loaded, the rows are not
                     // appended, so a repeated last page adds no duplicates; e.g. total 12 with 12
                     // already held shows the end message instead.
                     if(data.total==datas.size){
                        lvList.setLoadMoreText("没有更多")
                     }else{
                        datas.addAll(data.rows)
                        strings.addAll(data.rows.map { it.teacherName })
                     }
                  }
                  adapter.notifyDataSetChanged()
               }
            }

            override fun onError(t: Throwable) {
               super.onError(t)
               lvList.isRefreshing=false
               // Undoes the increment made in onLoadMore, so the next load-more asks for the same
               // page again.
               if (page > 1)
                  page -= 1
            }
         })
   }


   override fun setContentView(): Int = R.layout.activity_recycler_with_search

}
