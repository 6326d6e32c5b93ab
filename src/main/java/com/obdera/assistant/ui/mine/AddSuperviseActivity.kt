/*
 * Builds the screen for adding a supervision record. A header view holds the form: name, type,
 * start and end time, department picker and remark. The list below shows the chosen schedules,
 * read from `datas`, which the adapter shares. The type and departments come back from child
 * screens through `onActivityResult`, and the two times come from date dialogs. The end time can
 * only be picked after a start time. Submitting checks each field, asks for confirmation, and then
 * posts everything through `HttpManager.addSupervise`.
 */
package com.obdera.assistant.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.visible

import com.google.gson.JsonNull
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.ChooseDateTimeDialog
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.SuperviseSchedule
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.ui.mine.adapter.AddSuperviseSectionAdapter
import com.obdera.assistant.ui.work.ChooseCommonTypeActivity

import kotlinx.android.synthetic.main.activity_recycler_with_btn.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AddSuperviseActivity : TransparentStatusBarActivity() {

    /**
     * The adapter wraps this same list instance, so it must be changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private val datas = arrayListOf<SuperviseSchedule>()

    private val adapter = AddSuperviseSectionAdapter(datas)

    /**
     * Deferred so inflation happens on first use, after the layout that provides
     * `swipeRefreshLayout` exists. Passing `false` only borrows the parent's layout params; the
     * view is attached later by `setHeaderView`.
     */
    private val header : View by lazy {
        layoutInflater.inflate(R.layout.header_add_supervise, swipeRefreshLayout, false)
    }

    /**
     * Stays empty until request code 1 returns a type, and submission is refused while it is
     * empty.
     */
    private var typeId = ""

    override fun setContentView(): Int {
        return R.layout.activity_recycler_with_btn
    }

    override fun initClick() {

        header.findViewById<TextView>(R.id.tv_type).setOnClickListener {
            // The result comes back under request code 1, with the type's `name` and `id`.
            startActivityForResult<ChooseCommonTypeActivity>(1, "type" to "SupervisionType")
        }

        header.findViewById<TextView>(R.id.tv_start_time).setOnClickListener {
            val chooseDateTimeDialog = ChooseDateTimeDialog()
            chooseDateTimeDialog.setCallback(object : ChooseDateTimeDialog.Callback {
                override fun onOk(date: String) {
                    // Turns the dialog's Chinese date units into a plain timestamp, for example
                    // `YYYY年MM月DD日HH时mm分` becomes `YYYY-MM-DD HH:mm`.
                    header.findViewById<TextView>(R.id.tv_start_time).text = date
                        .replace("年","-")
                        .replace("月","-")
                        .replace("日"," ")
                        .replace("时",":")
                        .replace("分","")
                    //清空结束时间
                    header.findViewById<TextView>(R.id.tv_end_time).text = ""
                }

            })
            chooseDateTimeDialog.show(supportFragmentManager,"start")
        }

        header.findViewById<TextView>(R.id.tv_end_time).setOnClickListener {

            // An end time only makes sense relative to a start time, so the picker stays blocked
            // until one exists.
            if (header.findViewById<TextView>(R.id.tv_start_time).text.isEmpty()) {
                myToast("请先选择开始时间")
                return@setOnClickListener
            }

            val chooseDateTimeDialog = ChooseDateTimeDialog()
            // Passes the already formatted start time to the dialog under `startTime`.
            chooseDateTimeDialog.arguments = bundleOf(
                "startTime" to header.findViewById<TextView>(R.id.tv_start_time).text)
            chooseDateTimeDialog.setCallback(object : ChooseDateTimeDialog.Callback {
                override fun onOk(date: String) {
                    header.findViewById<TextView>(R.id.tv_end_time).text = date
                        .replace("年","-")
                        .replace("月","-")
                        .replace("日"," ")
                        .replace("时",":")
                        .replace("分","")
                }

            })
            chooseDateTimeDialog.show(supportFragmentManager,"start")
        }

        header.findViewById<TextView>(R.id.tv_section).setOnClickListener {
            // Sends the current selection, so the chooser starts from what is already picked; its
            // answer arrives as request code 2.
            startActivityForResult<ChooseSectionActivity>(2, "data" to datas)
        }

        tv_action.setOnClickListener {
            // The checks run in form order, and the first empty field shows a toast and stops the
            // submission.
            val name = header.findViewById<EditText>(R.id.et_name).text.toString()
            if (name.isEmpty()) {
                myToast("请填写名称")
                return@setOnClickListener
            }

            if (typeId.isEmpty()) {
                myToast("请选择督导类型")
                return@setOnClickListener
            }

            val startTime = header.findViewById<TextView>(R.id.tv_start_time).text.toString()
            if (startTime.isEmpty()) {
                myToast("请选择开始时间")
                return@setOnClickListener
            }

            val endTime = header.findViewById<TextView>(R.id.tv_end_time).text.toString()
            if (endTime.isEmpty()) {
                myToast("请选择结束时间")
                return@setOnClickListener
            }

            if (datas.isEmpty()) {
                myToast("请选择督导部门")
                return@setOnClickListener
            }

            val tipDialog = TipDialog()
            tipDialog.arguments = bundleOf("msg" to "是否确认提交？")
            tipDialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    // The remark is the only field not checked, so an empty string may be sent.
                    HttpManager.addSupervise(name,typeId,startTime,endTime,header.findViewById<EditText>(R.id.et_remark).text.toString(),datas)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonNull>(this@AddSuperviseActivity) {
                            // A list-shaped success only closes the progress dialog and leaves the
                            // screen open.
                            override fun onSuccess(code: Int, list: ArrayList<JsonNull>) {
                                this@AddSuperviseActivity.dismissDialog()
                            }

                            override fun onSuccess(msg: String?, data: JsonNull?) {
                                myToast("添加成功")
                                // Returns `RESULT_OK` to a caller that started this screen for a
                                // result.
                                setResult(Activity.RESULT_OK)
                                finish()
                                this@AddSuperviseActivity.dismissDialog()
                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }

                            // After the default error handling, an exact match on the
                            // session-expired message clears the stored `userId`. It then starts
                            // `MainActivity` and puts `LoginActivity` above it, and finishes
                            // whichever activity the app holds as `mainActivity`.
                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                this@AddSuperviseActivity.dismissDialog()
                                if (msg == "未登录或登录失效") {
                                    SPUtils.instance().remove("userId").apply()
                                    startActivity<MainActivity>()
                                    startActivity<LoginActivity>()
                                    HuachuangApp.mainActivity?.finish()
                                }
                            }
                        })
                }

                override fun onCancel() {
                }

            })
            tipDialog.show(supportFragmentManager,"commit")
        }
    }

    override fun initView() {
        setTitle("添加通知")
        tv_action.visible()
        tv_action.text = "提交"
        swipeRefreshLayout.layoutManager = LinearLayoutManager(this)
        // Turns off pull-to-refresh and load-more, since the list only shows local selections.
        swipeRefreshLayout.setMode(SwipeRefreshRecyclerLayout.Mode.None)

        swipeRefreshLayout.adapter = adapter
        // The form lives in the adapter's header, so it scrolls together with the chosen
        // departments.
        adapter.setHeaderView(header)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results, or results without data, leave the form unchanged.
        if(resultCode == Activity.RESULT_OK && data != null){
            when(requestCode){
                1 -> {
                    header.findViewById<TextView>(R.id.tv_type).text = data.getStringExtra("name")
                    typeId = data.getStringExtra("id")
                }
                2 -> {
                    // Replaces the whole selection rather than merging it, while keeping the list
                    // instance the adapter holds.
                    datas.clear()
                    val data = data.getSerializableExtra("data") as ArrayList<SuperviseSchedule>
                    datas.addAll(data)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

}
