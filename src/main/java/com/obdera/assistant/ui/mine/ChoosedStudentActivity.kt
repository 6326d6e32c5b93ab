/*
 * Shows and edits the people attached to one teaching activity, and switches every request and id
 * field on isTeacher. initView loads the list through getData, and both of its branches feed
 * showList. showList refills the datas list the adapter draws from and sets the result to
 * chosenStaff() each time, so the caller receives whatever was last loaded. Adding goes out to
 * ChooseStaffActivity under request code 1 and comes back through onActivityResult, which posts
 * one join record per picked person. A long press confirms through TipDialog and then calls
 * delete; both writes show the progress dialog first and hand the response to
 * SaveChooseTeachersSubscriber.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckIn
import com.obdera.assistant.network.entity.Staff
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.ActivityTeacherAdapter
import com.obdera.assistant.ui.work.ChooseStaffActivity
import io.reactivex.Flowable
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The teachers ("type" "1") or the members ("type" "0") of one teaching activity ("id"). "添加"
 * adds people picked in ChooseStaffActivity; a long press removes one. The list shown is handed
 * back as "data" (ArrayList<Staff>) when the screen closes.
 */
class ChoosedStudentActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.base_recyclerview_layout

    /**
     * Any value other than "1" is handled as the member list, and a missing extra falls back to
     * "0".
     */
    private val type by lazy { intent.getStringExtra("type") ?: "0" }
    /**
     * The activity id is sent to both list endpoints and stamped as activityId on every new join
     * record; a missing extra falls back to an empty string.
     */
    private val id by lazy { intent.getStringExtra("id") ?: "" }
    private val lvList by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lv_list) }
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    internal val datas = arrayListOf<CheckIn>()
    internal val adapter by lazy { ActivityTeacherAdapter(datas) }

    private val isTeacher get() = type == "1"

    override fun initView() {
        setTitle(intent.getStringExtra("title") ?: "参与人员")
        titleBar.addRightButton("添加") {
            // Passes the current list so the picker starts from those already present. Request
            // code 1 is the only one onActivityResult acts on.
            startActivityForResult<ChooseStaffActivity>(1, "data" to chosenStaff(), "type" to "edit")
        }
        lvList.setLayoutManager(LinearLayoutManager(this))
        // No paging here: getData has no page counter and loads the whole list in one call.
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.setAdapter(adapter)
        showDialog()
        getData()
    }

    override fun initClick() {
        adapter.setOnLongClickCallback(object : ActivityTeacherAdapter.OnLongClickCallback {
            override fun onLongClick(data: CheckIn) {
                val dialog = TipDialog()
                dialog.arguments = bundleOf("msg" to "确定删除${data.teacherName}吗？")
                dialog.setCallback(object : TipDialog.OnClickCallback {
                    override fun onCancel() {
                    }

                    // Only the OK button deletes; cancel just lets the dialog close.
                    override fun onOk() {
                        delete(data)
                    }
                })
                dialog.show(supportFragmentManager, "delete")
            }
        })
    }

    /** The people shown, as the activity editor keeps them. */
    private fun chosenStaff(): ArrayList<Staff> = ArrayList(datas.map {
        // Teachers are identified by teacherId and members by staffId, the same field
        // onActivityResult fills for that kind. For example, with type "1" a row whose teacherId
        // is "t9" becomes Staff(id = "t9").
        Staff(id = if (isTeacher) it.teacherId else it.staffId, name = it.teacherName, serialNo = it.serialNo)
    })

    private fun showList(list: List<CheckIn>) {
        datas.clear()
        // The row shows teacherName; members carry their name in studentName.
        list.forEach { if (it.teacherName.isEmpty()) it.teacherName = it.studentName }
        datas.addAll(list)
        // The empty-state text is set only when nothing came back.
        if (datas.isEmpty()) lvList.setLoadMoreText("暂无数据")
        adapter.notifyDataSetChanged()
        // RESULT_OK is set even when the list is empty, under the key "data" as an
        // ArrayList<Staff>.
        setResult(Activity.RESULT_OK, Intent().putExtra("data", chosenStaff()))
    }

    fun getData() {
        if (isTeacher) {
            // Teachers arrive as a paged list, so this branch uses the list callback and the
            // single-object one only closes the dialog.
            HttpManager.getTeacherByActivity(id).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<CheckIn>(this) {
                    override fun onSuccess(total: Int, list: ArrayList<CheckIn>) {
                        dismissDialog()
                        showList(list)
                    }

                    override fun onSuccess(msg: String?, data: CheckIn?) {
                        dismissDialog()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        onLoadError(msg)
                    }
                })
        } else {
            // Members arrive as one data object holding the whole list, so the single-object
            // callback carries the rows here, and a null payload shows as an empty list.
            HttpManager.signDetail(id, null).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<CheckIn>>(this) {
                    override fun onSuccess(total: Int, list: ArrayList<ArrayList<CheckIn>>) {
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: ArrayList<CheckIn>?) {
                        dismissDialog()
                        showList(data ?: arrayListOf())
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        onLoadError(msg)
                    }
                })
        }
    }

    /**
     * This is the shared failure path of both branches. It always closes the dialog. Only for the
     * session-expired message does it clear the stored userId, open MainActivity and then
     * LoginActivity on top of it, and finish the activity held in HuachuangApp.mainActivity, if
     * any.
     */
    private fun onLoadError(msg: String) {
        dismissDialog()
        if (msg == "未登录或登录失效") {
            SPUtils.instance().remove("userId").apply()
            startActivity<MainActivity>()
            startActivity<LoginActivity>()
            HuachuangApp.mainActivity?.finish()
        }
    }

    private fun delete(data: CheckIn) {
        showDialog()
        // data.id is the id of the join record, not of the person. The endpoint follows isTeacher
        // so that it matches the list the row came from.
        val request: Flowable<cn.sinata.xldutils.entity.ResultData<JsonNull>> =
            if (isTeacher) HttpManager.deleteByActivityTeacherId(data.id) else HttpManager.deleteByMemberId(data.id)
        request.defaultScheduler().subscribe(SaveChooseTeachersSubscriber(this, true, this, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes, a cancelled picker and a missing intent.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) return
        @Suppress("UNCHECKED_CAST")
        val picked = data.getSerializableExtra("data") as? ArrayList<Staff> ?: return
        // An empty pick sends nothing and opens no dialog.
        if (picked.isEmpty()) return
        showDialog()
        val request = if (isTeacher)
            // Each picked Staff becomes one CheckIn carrying this activity's id, with the person's
            // id in teacherId for teachers or in staffId for members; for example, two picks post
            // a list of two records.
            HttpManager.createJoinTeacherList(picked.map { CheckIn(activityId = id, teacherId = it.id) })
        else
            HttpManager.createJoinMemberList(picked.map { CheckIn(activityId = id, staffId = it.id) })
        request.defaultScheduler().subscribe(SaveChooseTeachersSubscriber(this, true, this, this))
    }
}
