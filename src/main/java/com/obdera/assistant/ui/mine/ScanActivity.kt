/*
 * Reads a QR code with the camera, decodes its Base64 JSON payload and opens a detail screen
 * chosen by the payload's type. On start it requests a server setting that decides whether codes
 * expire and for how many seconds they stay valid. Until that response arrives the fields keep
 * their defaults: no expiry check and 5 seconds. Most scan results close this screen at once, but
 * the TeachActivity branch first waits for a server lookup and then opens the activity detail
 * screen or shows an alert. The camera preview is stopped in onStop and started again in
 * onRestart.
 */
package com.obdera.assistant.ui.mine

import android.util.Base64
import android.util.Log

import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optBoolean
import cn.sinata.xldutils.utils.optInt

import com.google.gson.JsonObject
import com.obdera.assistant.HuachuangApp
import com.obdera.assistant.R
import com.obdera.assistant.dialog.TipDialog
import com.obdera.assistant.network.HttpManager
import com.obdera.assistant.network.entity.CheckInEduDetail
import com.obdera.assistant.ui.MainActivity
import com.obdera.assistant.ui.accout.LoginActivity

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_scan.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class ScanActivity :TransparentStatusBarActivity(){
    private var config: JsonObject?=null
    /**
     * Whether scanned codes must fall inside a time window; only the config response sets it, so
     * codes scanned before that response arrives are never rejected as expired.
     */
    private var dynamicQRCodeFlag:Boolean =false
    /**
     * Validity window in seconds, added to the code's timestamp; it stays 5 until the config
     * response overwrites it.
     */
    private var dynamicQRCodeTime:Int=5
    override fun setContentView(): Int = R.layout.activity_scan

    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        // The request is asynchronous, so the camera starts below without waiting for the
        // settings.
        getDynamicQRCodeConfig()
        Log.e("datas",config.toString())
        zxingview.startCamera()//打开后置摄像头开始预览，但并未开始识别
        zxingview.startSpotAndShowRect()//显示扫描框，并且延迟后开始识别
        zxingview.changeToScanQRCodeStyle()        //设置扫描样式为二维码样式
        // Limiting recognition to two-dimension codes keeps one-dimensional barcodes from reaching
        // the delegate.
        zxingview.setType(BarcodeType.TWO_DIMENSION,null)//只识别二维码
        zxingview.setDelegate(object :QRCodeView.Delegate{
            // The camera cannot be opened, so scanning is impossible and the screen closes.
            override fun onScanQRCodeOpenCameraError() {
                myToast("请在应用权限页面开启相机权限")
                finish()
            }

            // Toggles a dark-environment hint in the tip text. The contains check stops the hint
            // from being appended twice on repeated dark events. When light returns, the text is
            // cut where the hint starts, which drops the hint and anything after it.
            override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
                val tipText=zxingview.scanBoxView.tipText  //原本的提示文本
                if(isDark){
                    if(!tipText.contains("\n环境过暗，请打开闪光灯"))
                        zxingview.scanBoxView.tipText=tipText+"\n环境过暗，请打开闪光灯"
                }else{
                    if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                        val index=tipText.indexOf("\n环境过暗，请打开闪光灯")
                        zxingview.scanBoxView.tipText=tipText.substring(0,index)}
                }
            }

            override fun onScanQRCodeSuccess(result: String?) {
                // A null or empty result ends the scan without any decoding.
                if(result==null||result.isEmpty()){
                    myToast("识别失败，请重新扫描")
                    finish()
                    return
                }
                try {
                    // A string that is not valid Base64, or decoded text that is not a JSON
                    // object, throws here and reaches the catch below, which shows the same
                    // failure toast.
                    val resultStr =  String(Base64.decode(result, Base64.DEFAULT))
                    val json=JSONObject(resultStr)
                    val type=json.optString("type")
                    val action=json.optString("action")
                    // The timespan is read as epoch milliseconds; a missing key gives 0.
                    val timestamp=json.optLong("timespan")
                    val end=System.currentTimeMillis()
                    val endTime=Calendar.getInstance()
                    endTime.timeInMillis=timestamp
                    // Example: a timespan of 1,000,000 ms with a 5 second window gives an expiry
                    // of 1,005,000 ms.
                    endTime.add(Calendar.SECOND,dynamicQRCodeTime)
                    Log.e("nowtime",timestamp.toString())
                    if(dynamicQRCodeFlag) {
                        var target = endTime.timeInMillis//二维码的失效时间
                        // Rejects codes stamped later than now as well as codes past their expiry.
                        // With the example above, a scan at 1,003,000 ms passes and one at
                        // 1,006,000 ms is expired. A payload without a timespan (0) fails here
                        // whenever the check is on.
                        if (timestamp > end || target < end) {
                            myToast("该二维码已过期！")
                            finish()
                            return
                        }
                    }
                    //根据类型判断跳转
                    when(type){
                        "courseCheckIn" ->{
                            // Course check-in forwards only the code's id to the next screen.
                            startActivity<CourseDetailScanActivity>(
                                    "id" to json.optString("id"))
                            finish()
                        }
                        "TeachActivity" ->{
                            val id =json.optString("id")
                            // Unlike the other branches, this one asks the server about the id
                            // before choosing a screen, so the scanner stays open until the
                            // response comes back.
                            HttpManager.checkInEduDetail(id)
                                    .defaultScheduler()
                                    .subscribe(object :ResultDataSubscriber<CheckInEduDetail>(this@ScanActivity) {
                                        override fun onSuccess(msg: String?, data: CheckInEduDetail?) {

                                            // If the response carries no data, nothing is opened;
                                            // the loading dialog is closed and the scanner finishes.
                                            data?.let {
                                                // If either flag is set, the detail screen opens;
                                                // otherwise the server's msg is shown in an alert.
                                                if (it.checkoutFlag || it.checkinFlag) {
                                                    //签到
                                                    val activity = it.activityMember
                                                    val act = it.activity
                                                    val activityId = activity?.id ?: ""
                                                    // State 1 marks a check-in and 2 a check-out;
                                                    // check-in wins when both flags are set.
                                                    val state = if (it.checkinFlag) 1 else 2
                                                    // The action read from the scanned payload is passed
                                                    // on together with the server's activity object.
                                                    startActivity<ActivityDetailActivity>(
                                                            "data" to act,
                                                            "isScan" to true,
                                                            "type" to "TeachActivity",
                                                            "id" to activityId,
                                                            "state" to state,
                                                            "action" to action)
                                                    finish()

                                                } else {
                                                    val dialog = TipDialog()
                                                    dialog.arguments = bundleOf(
                                                            "msg" to it.msg,
                                                            "isAlert" to true
                                                            )
                                                    // Dismissing the alert also closes the scanner and
                                                    // returns the user to the previous screen.
                                                    dialog.setDissmissCallback(object:TipDialog.OnDissmiss{
                                                        override fun onDismiss() {
                                                            finish()
                                                        }

                                                    })
                                                    dialog.show(supportFragmentManager,"alert")
                                                }

                                            }
                                            // This also runs when data is present, after the
                                            // branch above has started its screen or dialog.
                                            dismissDialog()
                                            if (data == null) finish()

                                        }

                                        // The list form of the response only closes the loading
                                        // dialog; the scanner stays open.
                                        override fun onSuccess(code: Int, list: ArrayList<CheckInEduDetail>) {
                                            dismissDialog()
                                        }

                                        override fun isShowToast(): Boolean = true

                                        // Any error closes the scanner. On the session-expired
                                        // message, the stored userId is also removed, a new main
                                        // screen and the login screen are started, and the main
                                        // activity the app held before is finished.
                                        override fun onError(code: Int, msg: String) {
                                            super.onError(code, msg)
                                            dismissDialog()
                                            finish()
                                            //登录失效时清除用户并重新登录
                                            if (msg == "未登录或登录失效") {
                                                SPUtils.instance().remove("userId").apply()
                                                startActivity<MainActivity>()
                                                startActivity<LoginActivity>()
                                                HuachuangApp.mainActivity?.finish()
                                            }
                                        }

                                    })

                            }
                        "TransferEducation" ->{

                            // Transfer education forwards the id and action, flagged with isScan.
                            startActivity<InRoomEduDetailActivity>(
                                    "id" to json.optString("id"),
                                    "action" to action,
                                    "isScan" to true
                            )
                            finish()
                        }
                        else ->{
                            // Any type other than the three above, including a missing type,
                            // counts as a failed scan.
                            myToast("识别失败，请重新扫描")
                            finish()
                        }
                    }
                } catch (e: Exception) {
                    // Catches decoding and JSON failures from any step above, so a bad payload
                    // only closes the screen.
                    myToast("识别失败，请重新扫描")
                    finish()

                }
            }


        })
    }

    override fun initClick() {

    }

    override fun onStop() {
        super.onStop()
        // Stopping in onStop releases the camera whenever the screen leaves view. onRestart
        // starts it again on return.
        zxingview.stopCamera()//关闭摄像头预览，并且隐藏扫描框
    }

    /**
     * Pairs with onStop: the preview and scan box start again when the user comes back to this
     * screen.
     */
    override fun onRestart() {
        super.onRestart()
        zxingview.startCamera()
        zxingview.startSpotAndShowRect()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the scanner view's resources together with the activity.
        zxingview.onDestroy()
    }
    /**
     * Requests the expiry settings behind a loading dialog. DynamicQRCodeFlag and
     * DynamicQRCodeTime fill the two fields that onScanQRCodeSuccess reads; null data leaves the
     * defaults as they are.
     */
    private fun getDynamicQRCodeConfig(){
        showDialog()
        HttpManager.getDynamicQRCodeConfig()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        dismissDialog()
                        data?.let {
                            dynamicQRCodeFlag = it.optBoolean("DynamicQRCodeFlag")
                            dynamicQRCodeTime = it.optInt("DynamicQRCodeTime")
                        }
                        dismissDialog()
                    }

                    override fun onSuccess(code: Int, list: ArrayList<JsonObject>) {
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    // Unlike the scan lookup's error handler, this one does not finish the screen,
                    // so scanning goes on with the default settings unless the session has
                    // expired.
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                        //登录失效时清除用户并重新登录
                        if (msg == "未登录或登录失效") {
                            SPUtils.instance().remove("userId").apply()
                            startActivity<MainActivity>()
                            startActivity<LoginActivity>()
                            HuachuangApp.mainActivity?.finish()
                        }
                    }
                })


    }

}
