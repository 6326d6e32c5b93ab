// Stand-in for AMap (com.amap.api.*): plain stand-in, no location service, map tiles or search server.
// startLocation answers once, on the main thread, with the stand-in position (see StandInPosition); asked for the
// latest fix (isOnceLocationLatest) it first waits for a fresh wifi scan, as a device does (main-looper time).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final long WIFI_SCAN_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                String address = option.isNeedAddress() ? StandInPosition.address() : "";
                listener.onLocationChanged(new AMapLocation(0, StandInPosition.latitude(), StandInPosition.longitude(), address));
            }
        }, option.isOnceLocationLatest() ? WIFI_SCAN_MS : 0);
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
