/*
 * Shows the roles the current user holds and lets them switch to another one. Roles are loaded
 * once the view is set up, and the role saved in SPUtils under "role" is preselected. Tapping a
 * row moves the adapter's checked index. The action button asks for confirmation, then sends the
 * chosen role's id to the server. On success it saves the new user id, role code and role name,
 * returns result 101 and closes; if the session has expired it sends the user to login instead.
 */
package com.obdera.assistant.ui.mine

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Role
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.RoleAdapter

import kotlinx.android.synthetic.main.activity_change_role.*

import kotlin.Pair

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.internals.AnkoInternals

class ChangeRoleActivity : TransparentStatusBarActivity() {
    /**
     * Backing list that the adapter is built on, so adding items here and calling
     * notifyDataSetChanged is enough to show them.
     */
    private val datas = ArrayList<Role>()
    /**
     * Lazy so the adapter is created around datas on first use in initClick or initView.
     */
    private val adapter by lazy { RoleAdapter(datas) }

    override fun initClick() {
        // Single selection: the adapter's checked index records the one selected row, and the
        // whole list is redrawn so the previous mark is cleared.
        adapter.setOnItemClickListener { _, position ->
            adapter.checked = position
            adapter.notifyDataSetChanged()
        }
        tv_action.setOnClickListener {
            // A checked value of -1 means no row is selected, so a toast is shown instead of the
            // dialog.
            if (adapter.checked == -1) {
                myToast("请选择身份")
            } else {
                val dialog = TipDialog()
                dialog.arguments = bundleOf("msg" to "是否确认切换身份？")
                dialog.setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        // The selected row is read again when OK is pressed, so the role sent is
                        // whatever is checked at that moment.
                        val params = HttpManager.changeRole(this@ChangeRoleActivity.datas[adapter.checked].id)
                        params.defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<String>(this@ChangeRoleActivity) {
                                override fun onSuccess(code: Int, list: ArrayList<String>) {
                                    dismissDialog()
                                }

                                override fun onSuccess(msg: String?, data: String?) {
                                    // A null userId in the response is stored as an empty string;
                                    // role code and name come from the selected Role, not from the
                                    // server reply.
                                    SPUtils.instance()
                                        .put("userId", data ?: "")
                                        .put("role", datas[adapter.checked].code)
                                        .put("roleName", datas[adapter.checked].name)
                                        .apply()
                                    myToast("身份切换成功")
                                    // Result code 101 tells the calling screen that the role
                                    // changed.
                                    setResult(101)
                                    finish()
                                    dismissDialog()
                                }

                                override fun isShowToast(): Boolean {
                                    return true
                                }

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    dismissDialog()
                                    // Session expired: clear the user and go back to login
                                    if (msg == "未登录或登录失效") {
                                        SPUtils.instance().remove("userId").apply()
                                        // MainActivity is started before LoginActivity so that
                                        // login ends up on top of the back stack, and the app-wide
                                        // main instance, if any, is then closed.
                                        AnkoInternals.internalStartActivity(this@ChangeRoleActivity, MainActivity::class.java, arrayOf<Pair<String, Any?>>())
                                        AnkoInternals.internalStartActivity(this@ChangeRoleActivity, LoginActivity::class.java, arrayOf<Pair<String, Any?>>())
                                        HuachuangApp.mainActivity?.finish()
                                    }
                                }
                            })
                    }

                    override fun onCancel() {
                        //nothing
                    }
                })
                dialog.show(this@ChangeRoleActivity.supportFragmentManager, "Change")
            }
        }
    }

    override fun initView() {
        title = getString(R.string.change_role)
        lv_identity.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        lv_identity.setLayoutManager(LinearLayoutManager(this))
        lv_identity.setAdapter(adapter)

        getData()
    }

    /**
     * Fetches the user's roles and adds them to datas, then redraws the list.
     */
    private fun getData() {
        HttpManager.getMyRoles()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<ArrayList<Role>>(this@ChangeRoleActivity) {
                override fun onSuccess(code: Int, list: ArrayList<ArrayList<Role>>) {
                    dismissDialog()
                }

                override fun onSuccess(msg: String?, data: ArrayList<Role>?) {
                    if (data != null) {
                        val code = SPUtils.instance().getString("role")
                        // Finds the row whose code equals the saved role. If several rows match,
                        // the last one stays checked; if none match, checked keeps its earlier
                        // value.
                        data.forEachIndexed { index, role ->
                            if (role.code == code) {
                                adapter.checked = index
                            }
                        }

                        // The index set above refers to positions in data, which match positions
                        // in datas only while datas was empty before this append.
                        datas.addAll(data)
                        adapter.notifyDataSetChanged()
                    }
                    // The loading dialog is dismissed even when data is null, so the screen does
                    // not stay blocked.
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // Session expired: clear the user and go back to login
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        AnkoInternals.internalStartActivity(this@ChangeRoleActivity, MainActivity::class.java, arrayOf<Pair<String, Any?>>())
                        AnkoInternals.internalStartActivity(this@ChangeRoleActivity, LoginActivity::class.java, arrayOf<Pair<String, Any?>>())
                        HuachuangApp.mainActivity?.finish()
                    }
                }
            })
    }

    /**
     * Layout resource that the base activity inflates for this screen.
     */
    override fun setContentView() = R.layout.activity_change_role

}
