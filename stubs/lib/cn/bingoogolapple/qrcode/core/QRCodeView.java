// Stand-in for BGAQRCode scanner (cn.bingoogolapple.qrcode): plain stand-in, no camera.
// Scan results come from QRCodeView.deliverScanResult(text) (a test or debug hook): the text goes to the delegate
// of the view that is spotting, on the main thread; handed in before any view spots, it waits for the next one.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.DecodeHintType;

import java.util.Map;

public abstract class QRCodeView extends FrameLayout {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static QRCodeView spotting;
    private static String pendingResult;

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private BarcodeType barcodeType = BarcodeType.TWO_DIMENSION;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(View.GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void deliverScanResult(final String result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (spotting != null && spotting.delegate != null) {
                    spotting.delegate.onScanQRCodeSuccess(result);
                } else {
                    pendingResult = result;
                }
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /**
     * hintMap and barcodeType have no effect in this stub, while BGAQRCode decodes with them.
     */
    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hintMap) {
        this.barcodeType = barcodeType;
    }

    public void changeToScanQRCodeStyle() {
        setType(BarcodeType.TWO_DIMENSION, null);
    }

    public void startCamera() {
    }

    /**
     * Here it only shows the box and makes this view the one that receives results, where
     * BGAQRCode also starts decoding camera frames.
     */
    public void startSpotAndShowRect() {
        scanBoxView.setVisibility(View.VISIBLE);
        spotting = this;
        if (pendingResult != null) {
            final String result = pendingResult;
            pendingResult = null;
            deliverScanResult(result);
        }
    }

    public void stopCamera() {
        scanBoxView.setVisibility(View.GONE);
        if (spotting == this) spotting = null;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
