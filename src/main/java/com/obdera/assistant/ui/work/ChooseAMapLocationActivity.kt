/*
 * Lets the user pick a nearby point of interest on an AMap map and hands it back to the calling
 * screen. On creation it styles the title bar, shows the device location, starts an asynchronous
 * POI search around the coordinates passed in the intent, and fills a list from the results.
 * Tapping a row stores that POI's coordinates and title, recenters the map and drops a marker
 * there. The title-bar confirm button returns address, latitude and longitude with RESULT_OK only
 * after a row was tapped. The map view's lifecycle is forwarded from the activity callbacks.
 */
package com.obdera.assistant.ui.work

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.TitleActivity
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.github.zackratos.ultimatebar.UltimateBar
import com.obdera.assistant.R
import com.obdera.assistant.ui.work.adapter.AMapLocationListAdapter

import java.io.File

import kotlinx.android.synthetic.main.activity_choose_amap_place.*

import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.setTextColorResource

class ChooseAMapLocationActivity : TitleActivity() {
    /**
     * Stays null until a list row is tapped, so the confirm button uses it to tell whether a
     * choice was made.
     */
    private var address: String? = null
    private var lat = 0.0
    private var lon = 0.0
    /**
     * This one list backs the adapter, and search results are appended to it in place, so the
     * adapter sees them after notifyDataSetChanged.
     */
    private var datas = ArrayList<PoiItem>()
    private val adapter by lazy {
        AMapLocationListAdapter(datas)
    }
    /**
     * The search centre is read once from the launching intent and falls back to 0.0 when the
     * extra is missing.
     */
    private val latitude by lazy {
        intent.getDoubleExtra("latitude", 0.0)
    }
    private val longitude by lazy {
        intent.getDoubleExtra("longitude", 0.0)
    }
    //用户id
    val userid by lazy {
        SPUtils.instance().getString("userId")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_choose_amap_place)
        titleBar.setTitleColor(R.color.textColor)
        titleBar.titleView.setTextColorResource(R.color.white)
        titleBar.setBackgroundColorResource(R.color.transparent)
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0)
        UltimateBar.with(this).create().immersionBar()
        initView(savedInstanceState)
        initClick()
    }

    @SuppressLint("CheckResult")
    fun initClick() {
        // Each tap overwrites lat, lon and address with the tapped row's values, so only the last
        // tap counts.
        adapter.setOnItemClickListener { view, position ->
            lat = datas[position].latLonPoint.latitude
            lon = datas[position].latLonPoint.longitude
            address = datas[position].title
            val lng = com.amap.api.maps.model.LatLng(lat, lon)
            // Clearing the map first leaves a single marker for the current choice.
            mapView.map.clear()
            mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 17F))
            var options = MarkerOptions()
            options.position(lng);
            options.title("当前位置");
            options.visible(true);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.icon_location)));
            mapView.map.addMarker(options)

        }
    }

    fun initView(savedInstanceState: Bundle?) {
        setTitle("选择定位")
        titleBar.addRightButton("确定",
            onClickListener = View.OnClickListener {
                // Before any row is tapped, address is null, so confirming only shows a toast and
                // the screen stays open.
                if (address.isNullOrEmpty()) {
                    myToast("请选择打卡地点")
                } else {
                    // The launching intent is reused as the result, so any extras it already
                    // carried go back along with these three.
                    setResult(RESULT_OK, intent.putExtra("address", address).putExtra("latitude", lat).putExtra("longitude", lon))
                    finish()
                }
            })
        // This must run before mapView.map is used and before the resume, pause and destroy calls
        // are forwarded.
        mapView.onCreate(savedInstanceState)
        var aMap = mapView.map

        //初始化定位蓝点样式类
        var myLocationStyle = MyLocationStyle()
        //定位间隔2秒；定位一次，且将视角移动到地图中心点
        myLocationStyle.interval(2000)
        // LOCATE mode finds the position once and moves the view to it, while the 2000 ms interval
        // sets the locating period.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.icon_location)));
        //圆圈颜色，透明
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        //定位蓝点样式
        aMap.myLocationStyle = myLocationStyle
        //显示定位蓝点
        aMap.isMyLocationEnabled = true
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17F))
        //按POI类型查询周边，不限关键字和城市
        var query = PoiSearch.Query(null, "190000", null)
        query.pageSize = 20;// 设置每页最多返回多少条poiItem
        query.pageNum = 1;// 设置查第一页
        val poiSearch = PoiSearch(this, query);
        //设置中心点和范围
        poiSearch.setBound(PoiSearch.SearchBound(LatLonPoint(latitude, longitude), 200));
        //异步查询
        poiSearch.searchPOIAsyn()
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
            }

            override fun onPoiSearched(p0: PoiResult?, p1: Int) {
                if (p0 != null) {
                    // Rows are only added for status 1000, so a null result or any other code
                    // leaves the list unchanged.
                    if (p1 == 1000) {
                        // Results are appended, not swapped in, so a second callback would add its
                        // rows after the earlier ones.
                        datas.addAll(p0.pois as ArrayList<PoiItem>)
                        adapter.notifyDataSetChanged()
                    }
                }
            }

        })
        lv_place_list.layoutManager = LinearLayoutManager(this)
        lv_place_list.adapter = adapter
    }


    protected fun getPath(): String {
        // mkdirs creates any missing folders, but the path is returned whether or not creation
        // succeeded.
        val path = Environment.getExternalStorageDirectory().toString() + "/Luban/image/"
        val file = File(path)
        file.mkdirs()
        return path
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        // The map is paused and destroyed before the superclass call, the reverse of onResume.
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }

}
