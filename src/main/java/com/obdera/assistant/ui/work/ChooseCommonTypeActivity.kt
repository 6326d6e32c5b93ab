/*
 * An activity that lists dictionary entries for one category key, passed in the intent extra
 * "type", and returns the chosen entry's name, id and code to the caller. initView sets the title
 * from the key, attaches the adapter and calls getData. The network callback fills two parallel
 * lists, datas and strings. The adapter shows strings, and the click handler reads both lists by
 * the same position. An error reporting an expired login clears the stored user id and sends the
 * user to the login screen.
 */
package com.obdera.assistant.ui.work

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.work.adapter.CenterTextAdapter
import org.jetbrains.anko.startActivity

//选择字典类型，统一接口
class ChooseCommonTypeActivity : TransparentStatusBarActivity() {
    /**
     * Each value is sent to HttpManager.getTypes as the category key, and initView also uses it to
     * pick the title.
     */
    companion object {
        const val TYPE_LEAVE_HOSPITAL_TRACE="LeaveTraceType" //  离职原因
        const val TYPE_HOSPITALLEVELTYPE="hospitalLevelType" //  医院等级
        const val TYPE_GENDER="gender" //  性别

        const val TYPE_POSITION = "Position"//职位
        const val TYPE_EDUCATION = "Education"//学历
        const val TYPE_DEGREE = "Degree"//学位
        const val TYPE_TITLE = "Title"//职称
        const val TYPE_WORK = "ToUndertakeWork"//承担工作
        const val TYPE_TALKTPYE = "TalkType"//对话类型
        const val TYPE_TALKWAY = "TalkWay"//对话方式
        const val TYPE_SUPERVISE = "SupervisionType"//督导类型
        const val TYPE_UNITNATURE = "unitNature"//单位性质
        const val TYPE_TRAIN = "trainType"//报名登记
        const val TYPE_STUDENT = "StudentType"//学生类型
        const val TYPE_REGISTTYPE = "registType"//登记类型
        const val TYPE_UNITTYPE = "unitType"//选择单位类别
    }

    override fun initClick() {
        // Position i is valid for both lists because onSuccess always refills them together from
        // one response. The result is built on the incoming intent, so its "type" extra goes back
        // to the caller as well.
        adapter.setOnItemClickListener { _, i ->
            setResult(Activity.RESULT_OK,intent.putExtra("name",strings[i]).putExtra("id",datas[i].id).putExtra("code",datas[i].code))
            finish()
        }
    }

    val lvList:SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.lvList) }

    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }

    override fun initView() {
        // An unrecognised key leaves the title empty, but getData still requests that key.
        setTitle(when(type){
            TYPE_POSITION->"选择职位"
            TYPE_EDUCATION->"选择学历"
            TYPE_DEGREE->"选择学位"
            TYPE_TITLE->"选择职称"
            TYPE_WORK->"选择承担工作"
            TYPE_TALKTPYE->"选择对话类型"
            TYPE_TALKWAY->"选择对话方式"
            TYPE_SUPERVISE->"选择督导类型"
            TYPE_UNITNATURE->"选择单位性质"
            TYPE_TRAIN->"报名登记"
            TYPE_STUDENT->"选择学生类型"
            TYPE_REGISTTYPE->"选择登记类型"
            TYPE_UNITTYPE->"选择单位类别"
            TYPE_LEAVE_HOSPITAL_TRACE->"选择离职原因"
            TYPE_HOSPITALLEVELTYPE->"选择医院等级"
            TYPE_GENDER->"选择性别"
            else->""
        })
        lvList.setLayoutManager(LinearLayoutManager(this))
        // Pull-to-refresh and load-more are off, so the single request in getData is the only
        // load.
        lvList.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lvList.setAdapter(adapter)
        getData()
    }
    val datas= arrayListOf<CommonType>()
    val strings= arrayListOf<String>()
    val adapter:CenterTextAdapter by lazy { CenterTextAdapter(strings) }
    /**
     * Callers must supply "type": getData unwraps it with !! and throws if it is null.
     */
    private val type:String? by lazy { intent.getStringExtra("type") }
    private fun getData() {
        // Asks for page 1 with a page size of 1000, so at most one page of entries is shown.
        HttpManager.getTypes(1,1000,type!!).defaultScheduler().subscribe(object : ResultDataSubscriber<ArrayList<CommonType>>(this){
            // This overload only closes the dialog and leaves both lists unchanged.
            override fun onSuccess(i: Int, t: ArrayList<ArrayList<CommonType>>) {
                dismissDialog()
            }

            override fun isShowToast(): Boolean {
                return true
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                dismissDialog()
                // Matches the exact server message. LoginActivity is started after MainActivity so
                // that it sits on top, and then the instance held in HuachuangApp.mainActivity is
                // finished.
                if (msg == "未登录或登录失效") {
                    SPUtils.instance().remove("userId").apply()
                    startActivity<MainActivity>()
                    startActivity<LoginActivity>()
                    HuachuangApp.mainActivity?.finish()
                }
            }

            override fun onSuccess(t: String?, t1: ArrayList<CommonType>?) {
                // Elements are assumed to be CommonType, and a null body leaves the current list
                // untouched.
                val ts = t1
                if (ts != null) {
                    // Clearing both lists before adding keeps them the same length. For example, a
                    // response with 3 entries gives datas and strings 3 items each, in matching
                    // order.
                    datas.clear()
                    strings.clear()
                    datas.addAll(ts)
                    strings.addAll(ts.map { it.name })
                    adapter.notifyDataSetChanged()
                    // An empty response shows the no-data text where rows would be.
                    if (datas.isEmpty()) {
                        lvList.setLoadMoreText("没有可选数据")
                    }
                }
                dismissDialog()
            }

        })
    }
}
