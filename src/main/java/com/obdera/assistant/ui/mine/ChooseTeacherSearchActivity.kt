/*
 * Lets the user search a paged teacher list, filter it by major, section and role, tick teachers,
 * and return the ticked ones as the activity result. The activity keeps the filter values, the
 * page number and the row list, and hands itself to three subscriber classes that fill those lists
 * when network replies arrive. Every filter change, search, refresh or load-more sets the filter
 * fields and the page number first and then calls getData, whose subscriber reads `page` to decide
 * whether to clear the list or append to it. Teachers passed in through the intent are keyed in
 * `mapList` so that edit mode can leave them out of the rows and the result.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Major
import com.obdera.assistant.network.entity.Role
import com.obdera.assistant.network.entity.TeacherData
import com.obdera.assistant.ui.work.CommonUrlSelectActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import com.obdera.assistant.ui.work.adapter.ChooseJointTeacherAdapter
import kotlinx.android.synthetic.main.activity_common_three_search_checkall.*
import org.jetbrains.anko.startActivityForResult

class ChooseTeacherSearchActivity : TransparentStatusBarActivity() {


    companion object {
        const val TYPE_TURN = 1
        const val TYPE_STUDENT = 2
    }

    /**
     * Shares the `strings` list, which is rebuilt from majors or roles each time one of the two
     * filter checkboxes opens.
     */
    private val filterAdapter by lazy { CenterTextAdapter(strings) }
    private val titleName by lazy { intent.getStringExtra("title") }
    internal val datas = ArrayList<TeacherData>()
    /**
     * Renders `datas` and keeps the current selection in its `checked` collection, which the click
     * handlers, the confirm button and changeText all read.
     */
    internal val adapter by lazy { ChooseJointTeacherAdapter(datas, teacherList) }
    internal val majors = ArrayList<Major>()
    internal val roleList = ArrayList<Role>()
    private val strings = ArrayList<String>()
    private var majorId: String? = null
    private var sectionId: String? = null
    private var roleId: String? = null
    private var name: String? = null
    /**
     * True while the bulk button offers select-all; each tap on it flips the flag.
     */
    internal var checkAllFlag = true
    /**
     * Holds the teacherId of each teacher passed in, as both key and value, so lookups can tell
     * whether a row was already chosen.
     */
    internal val mapList: MutableMap<String, String> = HashMap(2)

    internal val teacherList: ArrayList<TeacherData> by lazy { intent.getSerializableExtra("data") as ArrayList<TeacherData> }
    /**
     * Compared with "add" and "edit" to decide how the first page is seeded and what the confirm
     * button returns.
     */
    internal val type: String? by lazy { intent.getStringExtra("type") }
    override fun setContentView(): Int {
        return R.layout.activity_common_three_search_checkall
    }

    override fun initClick() {
        // Tapping a row toggles that teacher in or out of the selection, then redraws the list and
        // refreshes the counter text.
        adapter.onItemClickListener = { view, position ->
            if (adapter.checked.contains(datas[position]))
                adapter.checked.remove(datas[position])
            else adapter.checked.add(datas[position])
            adapter.notifyDataSetChanged()
            changeText()
        }
        // When the flag is true every row currently loaded is selected; otherwise the selection is
        // emptied. The flag flips in both cases, so the label alternates.
        tv_check.setOnClickListener { v ->
            if (checkAllFlag) {
                checkAllFlag = !checkAllFlag
                adapter.checked.clear()
                adapter.checked.addAll(datas)
            } else {
                checkAllFlag = !checkAllFlag
                adapter.checked.clear()
            }
            adapter.notifyDataSetChanged()
            changeText()
        }
        // Fills the shared filter list with the major names and one extra last entry. Majors
        // arrive asynchronously from getMajors, so only that extra entry shows if the box opens
        // before the reply.
        cb_param_1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cb_param_1.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings.addAll(majors.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_1.typeface = Typeface.DEFAULT
                if (!cb_param_1.isChecked)
                    lv_filter.gone()
            }
        }
        // Any check change opens the section picker with request code 1; onActivityResult reads
        // the chosen name and id back.
        cb_param_2.setOnCheckedChangeListener { _, _ ->
            lv_filter.gone()
            startActivityForResult<CommonUrlSelectActivity>(1, "title" to "请选择科室", "url" to "section/getListQueryByPage")
        }
        cb_param_3.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cb_param_3.typeface = Typeface.DEFAULT_BOLD
                lv_filter.visible()
                strings.clear()
                strings.addAll(roleList.map { it.name })
                strings.add("不限")
                filterAdapter.notifyDataSetChanged()
            } else {
                cb_param_3.typeface = Typeface.DEFAULT
                if (!cb_param_1.isChecked)
                    lv_filter.gone()
            }
        }
        // A position equal to the source list size is the appended last entry and clears that
        // filter. For example, with 4 majors, tapping position 4 sets majorId to null. The list
        // then reloads from page 1.
        filterAdapter.onItemClickListener = { _, position ->
            if (cb_param_1.isChecked) {
                majorId = if (position == majors.size) null else majors[position].id
                cb_param_1.isChecked = false
                cb_param_1.text = strings[position]
            } else {
                roleId = if (position == roleList.size) null else roleList[position].id
                cb_param_3.isChecked = false
                cb_param_3.text = strings[position]
            }
            page = 1
            //重新获取数据
            getData()
        }
    }

    /**
     * Shows the bulk-button label for the current flag and a line with the loaded row count and
     * the selected count, for example 20 loaded and 3 selected.
     */
    internal fun changeText() {
        if (checkAllFlag)
            tv_check.text = "全选"
        else tv_check.text = "取消全选"
        tv_check_text.text = "当前页共${datas.size}人，已选择${adapter.checked.size}人"
    }

    override fun initView() {
        setTitle(titleName)
        // Records the IDs of the teachers passed in, skipping null or empty ones.
        for (data in teacherList) {
            if (!data.teacherId.isNullOrEmpty()) {
                mapList[data.teacherId] = data.teacherId
            }
        }

        getTitleBar()
                .addRightButton("确定", onClickListener = View.OnClickListener {
                    if (adapter.checked.isEmpty())
                        this@ChooseTeacherSearchActivity.myToast("请选择老师")
                    else {
                        val intent = Intent()
                        val checked = adapter.checked
                        // In edit mode only newly chosen teachers are returned, meaning those
                        // whose teacherId is not in `mapList`; in other modes the whole selection
                        // is returned.
                        if (type == "edit") {
                            val l = ArrayList<TeacherData>()
                            for (data in checked) {
                                val s = mapList[data.teacherId]
                                if (s == null || s.isEmpty()) {
                                    l.add(data)
                                }
                            }
                            intent.putExtra("data", l)
                        } else {
                            intent.putExtra("data", checked)
                        }
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                })
        cb_param_1.text = "专业"
        cb_param_2.text = "科室"
        cb_param_3.text = "角色"

        lv_list.layoutManager = LinearLayoutManager(this)
        // Pull-to-refresh resets to page 1 and load-more advances the page, so the subscriber
        // either replaces or extends `datas`.
        lv_list.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_list.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        })
        lv_list.adapter = adapter
        getData()
        lv_filter.layoutManager = LinearLayoutManager(this)
        lv_filter.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_filter.adapter = filterAdapter
        getMajors()
        roleList()

        // Action id 3 is the IME search action, which hides the keyboard and reruns the query from
        // page 1 with the typed name.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == 3) {
                //收起键盘
                val inputMethodManager =
                        et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                inputMethodManager!!.hideSoftInputFromWindow(this@ChooseTeacherSearchActivity.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                name = et_search.text.toString()
                // An empty box becomes null so that the request carries no name filter.
                name = if (name!!.isEmpty()) null else name
                page = 1
                getData()
            }
            false
        }
    }

    /**
     * Only a successful reply to request code 1 from the section picker is handled; it sets the
     * section filter and reloads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && requestCode == 1) {
                cb_param_2.text = data.getStringExtra("name")
                sectionId = data.getStringExtra("id")
                page = 1
                getData()
            }
        }
    }

    /**
     * getData sends this value, and the data subscriber checks whether it is 1 before clearing the
     * list.
     */
    internal var page = 1
    /**
     * Shows the refresh spinner and queries teachers with all current filters; the subscriber
     * stops the spinner on success or on error.
     */
    private fun getData() {
        lv_list.setRefreshing(true)
        HttpManager.getTeacherList(majorId, sectionId, page, name, typeCode = null, roleId = roleId)
                .defaultScheduler()
                .subscribe(ChooseTeacherSearchGetDataSubscriber(this, true, this, this, this))
    }

    private fun getMajors() {

        // Majors are loaded once in initView and appended to `majors` for the first filter.
        HttpManager.majors(1, 2000)
                .defaultScheduler()
                .subscribe(ChooseTeacherSearchGetMajorsSubscriber(this, this, this))

    }

    private fun roleList() {

        // Roles are loaded once and appended to `roleList` for the third filter.
        HttpManager.roleList()
                .defaultScheduler()
                .subscribe(ChooseTeacherSearchRoleListSubscriber(this, true, this, this, this))

    }
}
