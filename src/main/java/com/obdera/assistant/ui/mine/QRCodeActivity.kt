/*
 * Displays a QR code rebuilt every three seconds from the "id", "type" and "action" extras plus
 * the current time, titled by whether action is "checkIn". createCode starts an Rx interval whose
 * ticks build a JSON payload, Base64-encode its text and encode that into a 210dp bitmap set on
 * iv_code. The subscription is kept so onDestroy can dispose it and stop the ticks.
 */
package com.obdera.assistant.ui.mine

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import cn.sinata.xldutils.utils.base64

import com.facebook.drawee.view.SimpleDraweeView
import com.obdera.assistant.R

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.dip
import org.json.JSONObject

class QRCodeActivity : TransparentStatusBarActivity() {

    private val id by lazy { intent.getStringExtra("id") }
    private val action by lazy { intent.getStringExtra("action") }
    private val type by lazy { intent.getStringExtra("type") }

    override fun initClick() {
        }

    override fun initView() {
        setTitle(if (action == "checkIn") "上课二维码" else "下课二维码")
        createCode()
    }


    /**
     * Holds the interval subscription from createCode; null until initView runs.
     */
    private var subscribe: Disposable? = null
    private fun createCode() {
        // Regenerate the code every 3 seconds so it carries a fresh timestamp
        subscribe = Observable.interval(0, 3, TimeUnit.SECONDS)
                .defaultScheduler()
                .map {
                    JSONObject().run {
                        put("timespan", System.currentTimeMillis())
                        put("id", id)
                        put("type", type)
                        put("action", action)
                        // run returns its last expression, so map emits the bitmap rather than the
                        // JSONObject; dip(210) converts 210dp to pixels for the screen density.
                        QRCodeEncoder.syncEncodeQRCode(this.toString().base64(), dip(210))
                    }
                }
                .subscribe {
                    findViewById<SimpleDraweeView>(R.id.iv_code).setImageBitmap(it)
                }
    }

    override fun setContentView(): Int {
        return R.layout.activity_qr_code
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing ends the interval so no further codes are encoded after the activity is gone.
        subscribe?.dispose()
    }
}
