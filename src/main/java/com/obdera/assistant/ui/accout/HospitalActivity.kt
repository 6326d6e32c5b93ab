package com.obdera.assistant.ui.accout

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.Hospital
import com.obdera.assistant.ui.accout.adapter.HospitalAdapter
import com.obdera.assistant.views.WaveSideBar
import kotlinx.android.synthetic.main.activity_hospital.*

class HospitalActivity: TransparentStatusBarActivity(){

    val datas = ArrayList<Hospital>()
    internal val adapter by lazy { HospitalAdapter(datas) }

    internal val index = arrayListOf("A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#")

    private var key = ""

    override fun initClick() {

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }

        adapter.setOnItemClickListener { view, i ->
            adapter.checked = i
            adapter.notifyDataSetChanged()
        }

        findViewById<TextView>(R.id.tv_ok).setOnClickListener {

            if (adapter.checked==-1){
                myToast("请选择医院")
            }else{
                HuachuangApp.baseUrl = "http://${datas[adapter.checked].server}:${datas[adapter.checked].port}/"
                setResult(Activity.RESULT_OK,intent.putExtra("id", datas[adapter.checked].id)
                        .putExtra("server", datas[adapter.checked].server)
                        .putExtra("port", datas[adapter.checked].port)
                        .putExtra("name",datas[adapter.checked].name))
                finish()
            }
        }

    }

    override fun setContentView(): Int = R.layout.activity_hospital

    override fun initView() {

        setTitle("选择医院")


        lv_hospital.setLayoutManager(LinearLayoutManager(this))
        lv_hospital.setMode(SwipeRefreshRecyclerLayout.Mode.Top)
        lv_hospital.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onRefresh() {
                getData()
            }
            override fun onLoadMore() {

            }

        })


        lv_hospital.setAdapter(adapter)
        lv_hospital.isRefreshing = true
        getData()

        et_search.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

                if (s.isNullOrEmpty()){
                        key = ""
                    }else{
                    key = s.toString()
                }
                getData()

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        side_bar.setOnSelectIndexItemListener(object : WaveSideBar.OnSelectIndexItemListener{
            override fun onSelectIndexItem(s: String) {


                (0 until datas.size).forEach {
                    if (s == datas[it].initial){

                        (lv_hospital.mRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it, 0)

                        return
                    }
                }

            }

        })

    }

    private fun getData(){

    HttpManager.hospitals()
                .map { list -> list.filterTo(ArrayList()) { it.name.contains(key) } }
                .defaultScheduler()
                .subscribe(object : ResultCommonSubscriber<ArrayList<Hospital>>(this) {
                    override fun onSuccess(data: ArrayList<Hospital>?) {

                        lv_hospital.isRefreshing = false
                        if (data != null) {
                            datas.clear()
                            if (data.isNotEmpty()) {

                                // Order by index letter first, then append hospitals whose initial is not in the index
                                index.forEach {indexIntent->
                                    data.forEach {data ->
                                        if (indexIntent == data.initial){
                                            datas.add(data)
                                        }
                                    }

                                }

                                data.forEach {
                                    if (!index.contains(it.initial)){
                                        datas.add(it)
                                    }
                                }
                            } else {
                                lv_hospital.setLoadMoreText("暂无数据")
                            }
                            adapter.notifyDataSetChanged()

                        }

                    }


                    override fun onError(t: Throwable) {
                        super.onError(t)
                        lv_hospital.isRefreshing = false
                    }
                })

    }



}
