/*
 * Hosts the app's four bottom tabs (work, study, news, mine) in a ViewPager that a tab bar drives,
 * and handles session-level flows at startup. initView stores this activity and the saved role in
 * HuachuangApp, builds the tabs, then asks the server for the latest version. If no newer version
 * exists and the activity was started with loginFlag 1, the user's roles are fetched and a picker
 * is shown. Choosing a different role calls changeRole, whose success path stores the new role and
 * goes through onActivityResult to relaunch this activity.
 */
package com.obdera.assistant.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optString
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.SelectDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CommonType
import com.obdera.assistant.network.entity.Role
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.MyFragment
import com.obdera.assistant.ui.news.NewsFragment
import com.obdera.assistant.ui.study.StudyFragment
import com.obdera.assistant.ui.work.WorkFragment
import com.obdera.assistant.uitls.compareVersion
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class MainActivity : TransparentStatusBarActivity() {
    /**
     * Pages in tab order; the tab bar reads titles and both icon lists at the same index as this
     * list, so all four must stay aligned.
     */
    private val fragments = arrayListOf<Fragment>()
    val titles = arrayListOf<String>()
    /**
     * Each icon list starts with three entries; initTab inserts the study icons at index 1, so
     * each ends with four, one per fragment.
     */
    val iconChecked = arrayListOf(R.mipmap.icon_tab_work_selected, R.mipmap.icon_tab_translate, R.mipmap.icon_tab_my_selected)
    val iconUnchecked = arrayListOf(R.mipmap.icon_tab_work, R.mipmap.icon_tab_news, R.mipmap.icon_tab_user)
    /**
     * Kept as fields so onActivityResult and the page listener reach these exact instances.
     */
    private val mineFragment = MyFragment()
    private val workFragment = WorkFragment()
    override fun setContentView(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // Stored globally so the session-expired handlers below can finish this instance.
        HuachuangApp.mainActivity = this
        getTitleBar().gone()
        HuachuangApp.role = SPUtils.instance().getString("role")
        // Student status comes only from an exact match with this role code; any other saved value
        // gives false.
        HuachuangApp.isStudent = HuachuangApp.role == "StudentType_gps"
        Log.e("HCLog", "当前角色为:${HuachuangApp.role}")
        initTab()
        checkVersion()
    }

    /**
     * Switches the active role on the server using the role id s; name and code are stored locally
     * only after the server accepts the change.
     */
    @SuppressLint("CheckResult")
    fun changeRole(name:String,code: String,s:String){
        HttpManager.changeRole(s)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<String>(this) {
                    // This list-shaped callback only closes the progress dialog; the single-value
                    // overload below carries the result.
                    override fun onSuccess(statusCode: Int, list: ArrayList<String>) {
                        dismissDialog()
                    }
                    override fun onSuccess(msg: String?, data: String?) {
                        // The returned data becomes the new userId (empty when null), and the role
                        // code and name are saved together before the relaunch reads them back.
                        SPUtils.instance().put("userId",data ?: "").put("role",code).put("roleName",name).apply()
                        // Calls this activity's own handler with request 404 and result 101, which
                        // reloads HuachuangApp.role from preferences and restarts MainActivity.
                        onActivityResult(404,101,null)
                        dismissDialog()
                    }
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        // Only this exact server message counts as an expired session: the stored
                        // userId is removed, a new MainActivity is started with LoginActivity
                        // above it, and the instance held in HuachuangApp.mainActivity is
                        // finished. Other errors only close the dialog after the base handler
                        // runs.
                        if (msg == "未登录或登录失效"){
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    /**
     * Role choices handed to SelectDialog under the "data" key.
     */
    val dataList = arrayListOf<CommonType>()

    /**
     * Fetches the user's roles and, when there is more than one, lets the user pick which one to
     * act as.
     */
    @SuppressLint("CheckResult")
    fun getRoleData(){
        HttpManager.getMyRoles()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Role>>(this) {
                    override fun onSuccess(statusCode: Int, list: ArrayList<ArrayList<Role>>) {
                        dismissDialog()
                    }
                    override fun onSuccess(msg: String?, data: ArrayList<Role>?) {
                        data?.let {
                            // With zero or one role, or null data, no dialog appears; the progress
                            // dialog is closed in every success case.
                            if (it.size > 1){
                                var selectIndex = 0
                                val savedRole = SPUtils.instance().getString("role")
                                // selectIndex ends as the index of the last role whose code equals
                                // the saved role, else 0; for example, roles with codes A, B, C
                                // and saved B give 1.
                                it.forEachIndexed { index, role ->
                                    val type = CommonType().apply {
                                        name = role.name
                                        id = role.id
                                        code = role.code
                                    }
                                    dataList.add(type)
                                    if (role.code == savedRole){
                                        selectIndex = index
                                    }
                                }
                                val dialog = SelectDialog()
                                dialog.arguments = bundleOf("data" to dataList,"selectIndex" to selectIndex)
                                val currentRole = SPUtils.instance().getString("role")
                                dialog.callback = object : SelectDialog.OnClickCallback{
                                    override fun onOk(name: String, code: String,id:String,index:Int) {
                                        dialog.dismiss()
                                        // Picking the role already in use just closes the dialog;
                                        // only a different code triggers changeRole with the
                                        // chosen id.
                                        if (code != currentRole){
                                            changeRole(name,code,id)
                                        }
                                    }

                                }
                                dialog.show(supportFragmentManager,"role")
                            }
                        }
                        dismissDialog()
                    }
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        if (msg == "未登录或登录失效"){
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })
    }

    override fun initClick() {

    }

    /**
     * Read from the launching intent on first use; it is 0 when absent, and only 1 enables the
     * role picker after the version check.
     */
    val loginFlag by lazy {
        intent.getIntExtra("loginFlag",0)
    }

    private fun initTab() {
        // Titles start as work, news, mine; the inserts below at index 1 turn them into work,
        // study, news, mine, the same order as fragments.
        titles.addAll(arrayListOf<String>(getString(R.string.work), getString(R.string.news), getString(R.string.mine)))

        fragments.add(workFragment)
        fragments.add(StudyFragment())
        // The study tab is inserted at position 1
        iconChecked.add(1,R.mipmap.icon_tab_study_selected)
        titles.add(1,getString(R.string.study))
        iconUnchecked.add(1,R.mipmap.icon_tab_study)

        fragments.add(NewsFragment())
        fragments.add(mineFragment)

        // The limit equals the page count (4), so every page stays alive offscreen instead of
        // being recreated when the user moves away.
        view_pager.offscreenPageLimit = fragments.size
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                // Each time the first page is selected, the work fragment reloads its data.
                if (position == 0){
                    workFragment.getData()
                }
            }

        })
        val list = java.util.ArrayList<CustomTabEntity>()
        // Each tab entry captures its index and reads the shared lists on demand, so those lists
        // must hold at least as many entries as fragments.
        for (index in 0 until fragments.size) {
            list.add(object : CustomTabEntity {
                override fun getTabUnselectedIcon(): Int {
                    return iconUnchecked[index]
                }

                override fun getTabSelectedIcon(): Int {
                    return iconChecked[index]
                }

                override fun getTabTitle(): String {
                    return titles[index]
                }
            })
        }
        tab_bar.setTabData(list)

        tab_bar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {
                // Tab taps move the pager; reselecting the current tab does nothing.
                view_pager.currentItem = position
            }
        })
    }

    private fun checkVersion(){
        HttpManager.getVersion()
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<JsonObject?>(this){
                    override fun onSuccess(data: JsonObject?) {
                        data?.let {
                            // The version strings are compared by their numeric parts. Only when
                            // the server value is newer than the built-in one is the update prompt
                            // shown. In that case the role picker is skipped for this launch.
                            if (compareVersion(it.optString("version"), "3.9.6") > 0){
                                val dialog = TipDialog()
                                dialog.arguments = bundleOf("msg" to "检查到新版本，是否立即更新？")
                                dialog.callback = object : TipDialog.OnClickCallback{
                                    override fun onOk() {
                                        val intent = Intent()
                                        intent.action = "android.intent.action.VIEW"
                                        // Confirming opens the server-supplied url through an
                                        // ACTION_VIEW intent; cancel has no action here.
                                        val uri = Uri.parse(it.optString("url"))
                                        intent.data = uri
                                        startActivity(intent)
                                    }

                                    override fun onCancel() {

                                    }
                                }
                                dialog.show(supportFragmentManager,"up")
                            }else{
                                // Reached only when the server version is not newer; a null
                                // response skips both the prompt and the role picker.
                                if (loginFlag == 1){
                                    getRoleData()
                                }
                            }
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            1->{
                // Request code 1 goes to the mine fragment, and 110 to fragments[0], which is the
                // work fragment.
                mineFragment.onActivityResult(requestCode, resultCode, data)
            }
            110->{
                fragments[0].onActivityResult(requestCode, resultCode, data)
            }
            404->{
                // RESULT_OK sends the user to login and closes this screen.
                if (resultCode == Activity.RESULT_OK){
                    startActivity<LoginActivity>()
                    finish()
                }else if (resultCode == 101){
                    // 101 is the role-change result: the role saved by changeRole is loaded into
                    // HuachuangApp before a new MainActivity starts and this one finishes.
                    HuachuangApp.role = SPUtils.instance().getString("role")
                    Log.e("HCLog", "切换角色为:${HuachuangApp.role}")
                    startActivity<MainActivity>()
                    finish()
                }else if (resultCode == 102){
                    // 102 relaunches without rereading the role here; the new instance's initView
                    // loads it from preferences.
                    startActivity<MainActivity>()
                    finish()
                }
            }
        }
        // The base handler still runs after the dispatch above, for every request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
