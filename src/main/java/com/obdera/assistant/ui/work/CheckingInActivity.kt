/*
 * Runs an attendance check-in screen. On start it loads the day's records and two server settings:
 * whether a photo is required and whether checking in is allowed now. When allowed, it picks a
 * shift, loads that shift's configured point and range, and takes one location fix to judge
 * whether the punch is outside that range. Network callbacks, the location listener and
 * onActivityResult fill shared mutable fields (shiftId, lat, lon, locationDescribe, picPath,
 * lastCheckingId, checkDate, outsideFlag and the config values), and sendData reads them when the
 * user confirms. After each submission, getData reloads the records and relabels the action
 * button.
 */
package com.obdera.assistant.ui.work

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.widget.Toast
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.toTime
import cn.sinata.xldutils.utils.toWeek
import cn.sinata.xldutils.xldUtils
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckingInRecord
import com.obdera.assistant.network.entity.Shift
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity
import com.obdera.assistant.uitls.resUrl
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import kotlinx.android.synthetic.main.activity_checking_in.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.defaultScheduler

/**
 * Every date sent to the server comes from the first ten characters of tv_date's text, which is
 * always written in the form yyyy-MM-dd followed by a weekday in brackets.
 */
class CheckingInActivity : TransparentStatusBarActivity() {

    /**
     * Layout resource inflated by the base activity; views in it are reached through the synthetic
     * properties imported from activity_checking_in.
     */
    override fun setContentView() = R.layout.activity_checking_in

    /**
     * True when the current position (fix or map pick) lies farther than configDistance meters from
     * the configured point; recomputed whenever either changes, and sent as the last argument of
     * checkingIn.
     */
    var outsideFlag = false

    //是否需要开启拍照打卡
    var picFlag = false

    /**
     * File the camera writes into. It is assigned just before the capture intent starts and read
     * back by the request-code-0 branch of onActivityResult to find the photo to upload.
     */
    var tempFile: File? = null

    private var locationClient: AMapLocationClient? = null

    override fun onDestroy() {
        locationClient?.onDestroy()
        super.onDestroy()
    }

    /**
     * Wires the action, shift, history and date labels; the action label is hidden in initView
     * until a location fix succeeds.
     */
    override fun initClick() {
        tv_action.setOnClickListener {
            // Without photo check-in the confirmation dialog opens at once. With it, camera and
            // storage permissions are requested first, and sendData runs only after the photo
            // uploads successfully.
            if (!picFlag) {
                sendData()
            } else {
                RxPermissions(this)
                    .request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .subscribe {
                        if (it) {
                            // Runs before xldUtils.PICDIR is read on the next lines, so the
                            // picture directory path is set up first.
                            xldUtils.initFilePath()
                            val intent = Intent("android.media.action.IMAGE_CAPTURE")
                            // Naming by the current time in milliseconds gives each capture its
                            // own file.
                            val filename = System.currentTimeMillis().toString() + ".jpg";
                            tempFile = File(xldUtils.PICDIR, filename);
                            val uri = Uri.fromFile(tempFile)
                            intent.putExtra("orientation", 0)

                            // Below API 24 a file Uri can go straight to the camera app. From 24
                            // on, handing a file Uri to another app throws
                            // FileUriExposedException, so the path is registered in MediaStore
                            // instead and the returned content Uri is passed.
                            if (Build.VERSION.SDK_INT < 24)
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                            else {

                                // The DATA column carries tempFile's absolute path, so the camera
                                // writes to the same file the upload branch reads later.
                                val values = ContentValues(1)
                                values.put(MediaStore.Images.Media.DATA, tempFile?.absolutePath)
                                intent.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    contentResolver.insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        values
                                    )
                                );
                            }

                            // Request code 0 routes the camera result to the upload branch of
                            // onActivityResult.
                            startActivityForResult(intent, 0)
                        } else {
                            Toast.makeText(this, "没有访问设备相机权限", Toast.LENGTH_SHORT).show()
                        }
                    }
            }

        }

        // Opens the shift picker for a single choice with an empty sectionId; request code 3
        // brings back the chosen shift's name and id.
        tv_work_shift.setOnClickListener {
            startActivityForResult<ChooseShiftActivity>(
                3,
                "sectionId" to "",
                "chooseOne" to true
            )
        }

        // The history screen replaces this one; calling finish removes check-in from the back
        // stack.
        tv_history.setOnClickListener {
            startActivity<CheckingInHistoryActivity>()
            finish()
        }
        tv_date.setOnClickListener {
        }
    }

    /**
     * Requests fine location, then starts an AMap fix whose result is delivered to
     * mLocationListener. If permission is denied, the action label is hidden, so no check-in can
     * be sent without a position.
     */
    fun startAMapLocation() {
        // 请求权限
        RxPermissions(this)
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe { granted ->
                if (granted) {
                    tv_location.text = "定位中..."
                    //初始化定位
                    val mLocationClient = AMapLocationClient(this)
                    locationClient = mLocationClient
                    // getDefaultOption sets continuous mode, and the two overrides here turn it
                    // into a single fix that waits for the latest result, so the listener receives
                    // one result per call of this method.
                    mLocationClient.apply {
                        //初始化AMapLocationClientOption对象
                        val mLocationOption = getDefaultOption()
                        mLocationOption.isOnceLocation = true
                        mLocationOption.isOnceLocationLatest = true

                        //给定位客户端对象设置定位参数
                        setLocationOption(mLocationOption)
                        //启动定位
                        startLocation()
                        //设置定位回调监听
                        setLocationListener(mLocationListener)
                    }

                } else {
                    tv_action.gone()
                    myToast("请在设置中打开软件定位权限")
                }
            }

    }

    /**
     * 默认的定位参数
     */
    private fun getDefaultOption(): AMapLocationClientOption {
        // Address lookup must stay enabled, because the listener treats a blank address as a
        // failed fix and hides the action label again.
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//设置定位模式为高精度

        mOption.isGpsFirst = false//设置是否gps优先
        mOption.httpTimeOut = 30000//设置网络请求超时时间
        mOption.interval = 1000//设置定位间隔

        mOption.isNeedAddress = true//设置是否返回逆地理地址信息

        mOption.isOnceLocation = false//设置是否单次定位

        mOption.isOnceLocationLatest = false//设置是否等待wifi刷新
        // This is a static call on the option class, so it sets the protocol for every client
        // rather than only for mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)  //设置网络请求的协议
        mOption.isSensorEnable = false//设置是否使用传感器
        mOption.isWifiScan = true //设置是否开启wifi扫描
        mOption.isLocationCacheEnable = true //设置是否使用缓存定位
        mOption.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT//设置逆地理信息的语言
        return mOption
    }

    /**
     * 声明定位回调监听器
     */
    var mLocationListener: AMapLocationListener = object : AMapLocationListener {
        // A successful fix shows and enables the action label, stores lat and lon, and compares
        // their straight-line distance to the configured point. A null location or a non-zero
        // errorCode only shows a retry toast and leaves the label as it was.
        override fun onLocationChanged(amapLocation: AMapLocation?) {
            if (amapLocation != null) {
                if (amapLocation.errorCode == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    tv_action.visible()
                    tv_action.isEnabled = true
                    // checkDate is refreshed from the date label here so that it matches the date
                    // currently shown.
                    checkDate = tv_date.text.subSequence(0,10).toString()
                    Log.e("HCLog", "定位成功," + amapLocation.address)
                    lat = amapLocation.latitude//获取纬度
                    lon = amapLocation.longitude//获取经度
                    Log.e("HCLog", "经度," + lon)
                    Log.e("HCLog", "纬度," + lat)
                    // A fix with no address is handled like missing permission: the label shown a
                    // few lines above is hidden again.
                    if (amapLocation.address.isNullOrBlank()) {
                        myToast("请在设置中打开软件定位权限")
                        tv_location.text = "请打开手机定位"
                        tv_action.gone()
                    } else {
                        // Uses whatever configLatitude, configLongitude and configDistance hold at
                        // this moment, as set by getAttendanceConfig. Example: with a range of 200
                        // and a fix 250 m away, outsideFlag becomes true; at 150 m it becomes
                        // false.
                        val distance = CoordinateConverter.calculateLineDistance(
                            DPoint(
                                lat, lon
                            ), DPoint(configLatitude, configLongitude)
                        )
                        outsideFlag = distance > configDistance
                        Log.e("是否外勤打卡", if (outsideFlag) "是" else "否")
                        Log.e("打卡距离", "$distance" + "米," + "配置打卡有效范围" + "${configDistance}")
                        locationDescribe = amapLocation.address
                        tv_location.text = "当前位置：" + amapLocation.address
                        // Tapping the address opens a map picker seeded with the fix; request code
                        // 2 returns chosen coordinates and an address.
                        tv_location.setOnClickListener {
                            startActivityForResult<ChooseAMapLocationActivity>(2, "latitude" to lat, "longitude" to lon)
                        }
                    }

                } else {
                    myToast("定位失败，请重试")
                }
            } else {
                myToast("定位失败，请重试")
            }
        }
    }

    /**
     * Text address sent with the check-in, set by the location listener or the map picker.
     */
    var locationDescribe = ""
    /**
     * Current shift id, set by getShiftData or the shift picker; it keys the config, last-record
     * and record requests.
     */
    var shiftId = ""
    var lat = 0.0
    var lon = 0.0
    /**
     * Server path of the uploaded photo as returned by the upload; it stays empty while photo
     * check-in is off.
     */
    var picPath = ""
    /**
     * Only RESULT_OK results are handled, so a cancelled camera or picker leaves every field
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            Log.e("uploadFILE", requestCode.toString())
            when (requestCode) {
                // A newly picked shift triggers checkLastRecord, which reloads the records, and
                // getAttendanceConfig, which loads the new shift's point and range.
                3 -> {
                    data?.let {
                        tv_work_shift.text = it.getStringExtra("name")
                        shiftId = it.getStringExtra("id")
                        checkLastRecord()
                        getAttendanceConfig()
                    }
                }
                0 -> {
                    // Shows a blocking progress dialog while the photo uploads. On success the
                    // photo is displayed and sendData opens the confirmation; on failure the
                    // server message is shown.
                    val mUploadFile = File(tempFile!!.absolutePath)
                    showDialog("附件上传中...", false)
                    HttpManager.uploadFile(mUploadFile).defaultScheduler()
                        .subscribe(object : ResultCommonSubscriber<Any?>(this) {
                            override fun onSuccess(data: Any?) {
                                data as JsonObject?
                                dismissDialog()
                                if (data != null && data.optBoolean("success")) {
                                    picPath = data.get("path").asString
                                    // url is used only to display the photo in tv_file, while
                                    // picPath keeps the raw path for the check-in request. A path
                                    // not taken as absolute is prefixed with HuachuangApp.path.
                                    var url = data.get("path").asString.resUrl()
                                    tv_file.setImageURI(url)
                                    sendData()
                                } else {
                                    dismissDialog()
                                    myToast(data?.optString("msg") ?: "附件上传失败")
                                }
                            }

                            override fun onError(t: Throwable) {
                                super.onError(t)
                            }

                        })
                }
                2 -> {
                    data?.let {
                        // Coordinates picked on the map replace the fix's lat and lon, with 0.0
                        // used when an extra is absent, and the label shows the picked address.
                        lon = it.getDoubleExtra("longitude", 0.0)
                        lat = it.getDoubleExtra("latitude", 0.0)
                        updateOutsideFlag()
                        locationDescribe = it.getStringExtra("address")
                        tv_location.text = "当前位置：" + locationDescribe

                    }
                }
            }
        }
    }

    /**
     * Configured point and allowed range, in meters, for the current shift; filled by
     * getAttendanceConfig and read by the location listener.
     */
    var configLatitude = 0.0
    var configLongitude = 0.0
    var configDistance = 0
    private var distance = 0.0
    /**
     * Shows a confirmation naming the shift and the current action label. On OK it fetches the
     * records for shiftId and checkDate, then posts checkingIn with the stored fields and reloads
     * the records through getData. Cancel does nothing.
     */
    fun sendData() {
        val name = tv_action.text.toString()
        val shift = tv_work_shift.text.toString()
        val dialog = TipDialog()
        var clickFlag = true
        dialog.arguments =
            bundleOf("msg" to "当前班次【${shift}】\n您确认【$name】打卡吗")
        dialog.setCallback(object : TipDialog.OnClickCallback {
            override fun onOk() {
                if (clickFlag){
                    // The label is disabled while the two chained requests run, so another tap
                    // cannot start a second submission; it is re-enabled when the flow ends,
                    // whether it succeeds or fails.
                    tv_action.isEnabled = false
                    checkDate = tv_date.text.subSequence(0,10).toString()
                    HttpManager.getAttendanceRecord(
                        HuachuangApp.studentId,
                        shiftId,
                        checkDate
                    ).defaultScheduler()
                        .subscribe(object : ResultCommonSubscriber<Any?>(this@CheckingInActivity) {
                            override fun onSuccess(data: Any?) {
                                data as CheckingInRecord?
                                if (data == null) tv_action.isEnabled = true
                                data?.let {
                                    // The record response's date goes first, with null replaced by
                                    // an empty string, beside checkDate. lastCheckingId is the id
                                    // of the latest record as last loaded by getData.
                                    HttpManager.checkingIn(
                                        locationDescribe,
                                        it.date ?: "",
                                        checkDate,
                                        lon,
                                        lat,
                                        lastCheckingId,
                                        shiftId,
                                        picPath,
                                        outsideFlag
                                    ).defaultScheduler()
                                        .subscribe(object :
                                            ResultCommonSubscriber<Any?>(this@CheckingInActivity) {
                                            override fun onSuccess(data: Any?) {
                                                data as JsonObject?
                                                Log.e("daka", data.toString())
                                                // The server message is shown only when success is
                                                // false; the records are reloaded and the label
                                                // re-enabled in both cases.
                                                if (!data?.optBoolean("success")!! && data != null) {
                                                    myToast(data.optString("msg"))
                                                }
                                                clickFlag =true
                                                getData()
                                                tv_action.isEnabled = true
                                            }

                                            override fun onError(t: Throwable) {
                                                super.onError(t)
                                                tv_action.isEnabled = true
                                            }
                                        })
                                }
                            }

                            override fun onError(t: Throwable) {
                                super.onError(t)
                                tv_action.isEnabled = true
                            }
                        })
                }
            }
            override fun onCancel() {
            }
        })
        // The dialog is shown through the fragment manager under the tag refuse, which
        // checkLastRecord also uses.
        dialog.show(supportFragmentManager, "refuse")
    }

    /**
     * Sets the header, avatar, name and date label, keeps the action hidden, then fires the
     * records request and the two settings requests without waiting for each other.
     */
    override fun initView() {
        title = getString(R.string.check_in)
        tv_action.gone()
        iv_head.setImageURI(HuachuangApp.img)
        tv_name.text = HuachuangApp.name
        // Produces text such as yyyy-MM-dd(weekday). Every later subSequence(0, 10) depends on the
        // date being exactly these first ten characters.
        tv_date.text = System.currentTimeMillis().toTime("yyyy-MM-dd(") + System.currentTimeMillis().toWeek() + ")"
        tv_remark.gone()
        tv_remark_title.gone()
        getData()
        //是否开启拍照打卡
        getAttendanceAPPConfig()
        getAttendanceCanCheckAPPConfig()
    }

    /**
     * Server data equal to "1" turns photo check-in on; any other value, or null data, turns it
     * off.
     */
    private fun getAttendanceAPPConfig() {
        showDialog()
        HttpManager.getAttendanceAPPConfig().defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<Any?>(this) {
                override fun onSuccess(data: Any?) {
                    data as ResultData<String>?
                    dismissDialog()
                    if (data?.data == "1") {
                        picFlag = true
                    } else {
                        picFlag = false
                    }

                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    var lastCheckingId = ""
    var checkDate =""

    /**
     * Acts as a gate. When success is false, the action is hidden, the server message is shown,
     * and no shift or location is loaded. Otherwise the shift list and the location fix start
     * together.
     */
    private fun getAttendanceCanCheckAPPConfig() {
        showDialog()
        HttpManager.getAttendanceCanCheckAPPConfig().defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<Any?>(this) {
                override fun onSuccess(data: Any?) {
                    data as ResultData<String>?
                    if (!data?.success!!){
                        tv_action.gone()
                        myToast("${data?.msg}")
                    }else{
                        getShiftData()
                        startAMapLocation()
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }
    /**
     * Copies the shift's latitude, longitude and workRange into the config fields, which later
     * location fixes are measured against.
     */
    fun getAttendanceConfig() {
        HttpManager.getAttendanceConfig(shiftId)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Shift>(this@CheckingInActivity) {
                override fun onSuccess(msg: String?, data: Shift?) {
                    data as Shift?
                    data?.let {
                        configLatitude = it.latitude
                        configLongitude = it.longitude
                        configDistance = it.workRange
                        updateOutsideFlag()
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    // This exact message text is what triggers logout: the stored userId is
                    // removed, MainActivity and then LoginActivity are started so login sits on
                    // top, and the instance held in HuachuangApp.mainActivity is finished.
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }

                // The list form of the response only dismisses the progress dialog; the config is
                // read from the single-object callback above.
                override fun onSuccess(i: Int, list: ArrayList<Shift>) {
                    dismissDialog()

                }
            })
    }

    private fun updateOutsideFlag() {
        outsideFlag = CoordinateConverter.calculateLineDistance(
            DPoint(lat, lon), DPoint(configLatitude, configLongitude)
        ) > configDistance
    }

    /**
     * Loads the shift list and chooses the shift whose sectionId equals
     * HuachuangApp.currentSectionId, loads its config, then calls checkLastRecord.
     */
    fun getShiftData() {
        HttpManager.shiftList(1, null)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Shift>(this@CheckingInActivity) {
                override fun onSuccess(msg: String?, data: Shift?) {
                    data as Shift?

                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                    if (msg == "未登录或登录失效") {
                        SPUtils.instance().remove("userId").apply()
                        startActivity<MainActivity>()
                        startActivity<LoginActivity>()
                        HuachuangApp.mainActivity?.finish()
                    }
                }

                override fun onSuccess(i: Int, list: ArrayList<Shift>) {
                    if (list.isNotEmpty()){
                        // The loop never breaks, so when several shifts share the section, the
                        // last match wins.
                        for (m in list){
                            if (m.sectionId == HuachuangApp.currentSectionId){
                                tv_work_shift.text = m.name
                                shiftId = m.id
                            }
                        }
                        // The first shift is used only when no section match set shiftId; the
                        // chosen shift's config is fetched either way.
                        if (shiftId.isEmpty()){
                            tv_work_shift.text = list[0].name
                            shiftId = list[0].id
                        }
                        getAttendanceConfig()

                    }
                    // Runs even for an empty list, in which case shiftId keeps whatever value it
                    // already had.
                    checkLastRecord()
                    dismissDialog()
                }
            })
    }

    /**
     * Asks the server about the last record for the shown date and shift. getData runs in every
     * success case, so the current date's records load even while the prompt is open.
     */
    fun checkLastRecord(){
        var checkDate = tv_date.text.subSequence(0,10).toString()

        HttpManager.checkLastRecord(checkDate,shiftId).defaultScheduler().subscribe(object : ResultCommonSubscriber<Any?>(this){
            override fun onSuccess(data: Any?) {
                data as ResultData<JsonObject>?
                val tip = TipDialog()
                // success false means the server points at another date: its message is shown, and
                // OK switches the date label to that date and reloads.
                if (!data!!.success!!){
                    val jo = data.data as JsonObject
                    // The server's yyyy-MM-dd value gets a midnight time so parserTime can read
                    // it, and is then written back in the label format so the first ten characters
                    // hold that date again.
                    val l = (jo.get("checkDate").asString + " 00:00:00").parserTime()
                    tip.arguments =
                        bundleOf("msg" to data.msg)
                    tip.setCallback(object : TipDialog.OnClickCallback {
                        override fun onOk() {
                            tv_date.text =
                                l.toTime("yyyy-MM-dd(") + l.toWeek() + ")"
                            getData()
                        }
                        override fun onCancel() {

                        }
                    })
                    tip.show(supportFragmentManager, "refuse")
                }
                getData()
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }

        })
    }

    /**
     * Clears both time and position slots, fetches the records for the student, shift and shown
     * date, and sets the button label by how many records exist. Zero means sign in, one means
     * sign out, and more means sign out again.
     */
    fun getData() {
        showDialog()
        tv_position_1.text = ""
        tv_position_2.text = ""
        tv_time_1.text = ""
        tv_time_2.text = ""
        var checkDate = tv_date.text.subSequence(0,10).toString()

        HttpManager.getAttendanceRecord(HuachuangApp.studentId, shiftId, checkDate).defaultScheduler()
            .subscribe(object : ResultCommonSubscriber<Any?>(this) {
                override fun onSuccess(data: Any?) {
                    data as CheckingInRecord?
                    dismissDialog()
                    data?.let {
                        if (!it.success!!) {
                            myToast("获取失败")
                        } else {
                            tv_state_1.gone()
                            tv_state_2.gone()
                            when (it.data.size) {
                                1 -> {
                                    tv_action.text = "签退"
                                    // substring(11, 16) takes HH:mm from a yyyy-MM-dd HH:mm:ss
                                    // value; for example 08:05:30 in the time part gives 08:05.
                                    tv_time_1.text = it.data[0].attendanceDate?.substring(11, 16)
                                    tv_position_1.visible()
                                    // For a late record the first two characters, the status word,
                                    // are colored red; any other status is labelled normal.
                                    if (it.data[0].attendStatusName == "迟到") {
                                        tv_position_1.text = SpanBuilder("迟到(${it.data[0].address})")
                                            .color(this@CheckingInActivity,0,2,R.color.colorRed).build()
                                    }else{
                                        tv_position_1.text = "正常(${it.data[0].address})"
                                    }
                                    // The outside badge is computed from each record's own
                                    // coordinates, configured point and safeValidRange, not from
                                    // outsideFlag.
                                    val distance = CoordinateConverter.calculateLineDistance(
                                        DPoint(
                                            it.data[0].latitude, it.data[0].longitude
                                        ), DPoint(it.data[0].configLatitude, it.data[0].configLongitude)
                                    )
                                    Log.e("打卡距离", "${distance}")
                                    if (distance > it.data[0].safeValidRange!!.toDouble()) {
                                        tv_state_1.visible()
                                        tv_state_1.text = "上班：外勤"
                                    } else {
                                        tv_state_1.gone()
                                    }
                                }
                                0 -> {
                                    tv_action.text = "签到"
                                    tv_position_1.text =""
                                    tv_position_2.text =""
                                    // The one-record case leaves the text size as it was; the zero
                                    // and many cases set it to 19sp.
                                    tv_action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
                                    tv_time_1.text = ""
                                    tv_time_2.text = ""
                                    Log.e("打卡", "无打卡记录")
                                }
                                else -> {//多条记录
                                    tv_action.text = "重新签退"
                                    tv_action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
                                    tv_time_1.text = it.data[0].attendanceDate?.substring(11, 16)
                                    tv_time_2.text = it.data[it.data.lastIndex].attendanceDate?.substring(11, 16)
                                    // The id of the latest record is stored and passed to the next
                                    // checkingIn call.
                                    lastCheckingId = it.data[it.data.lastIndex].id!!
                                    tv_position_1.visible()
                                    tv_position_2.visible()
                                    if (it.data[0].attendStatusName == "迟到") {
                                        tv_position_1.text = SpanBuilder("迟到(${it.data[0].address})")
                                            .color(this@CheckingInActivity,0,2,R.color.colorRed).build()
                                    }else{
                                        tv_position_1.text = "正常(${it.data[0].address})"
                                    }
                                    // The last record is labelled in red when its status is
                                    // leaving early; otherwise it is labelled normal.
                                    if (it.data[it.data.lastIndex].attendStatusName == "早退") {
                                        tv_position_2.text = SpanBuilder("早退(${it.data[it.data.lastIndex].address})")
                                            .color(this@CheckingInActivity,0,2,R.color.colorRed).build()
                                    }else{
                                        tv_position_2.text = "正常(${it.data[it.data.lastIndex].address})"
                                    }
                                    val distance = CoordinateConverter.calculateLineDistance(
                                        DPoint(
                                            it.data[0].latitude, it.data[0].longitude
                                        ), DPoint(it.data[0].configLatitude, it.data[0].configLongitude)
                                    )
                                    Log.e("打卡距离", "${distance}")
                                    if (distance > it.data[0].safeValidRange!!.toDouble()) {
                                        tv_state_1.visible()
                                        tv_state_1.text = "上班：外勤"
                                    } else {
                                        tv_state_1.gone()
                                    }
                                    // Same distance test for the last record, which marks the
                                    // off-duty punch as outside when it lies beyond its range.
                                    val distance2 = CoordinateConverter.calculateLineDistance(
                                        DPoint(
                                            it.data[it.data.lastIndex].latitude, it.data[it.data.lastIndex].longitude
                                        ), DPoint(it.data[it.data.lastIndex].configLatitude, it.data[it.data.lastIndex].configLongitude)
                                    )

                                    if (distance2 > it.data[it.data.lastIndex].safeValidRange!!.toDouble()) {
                                        tv_state_2.visible()
                                        tv_state_2.text = "下班：外勤"
                                    } else {
                                        tv_state_2.gone()
                                    }
                                }
                            }
                        }
                    }

                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

}
