// Stand-in for AMap (com.amap.api.*): plain stand-in, no location service, map tiles or search server.
// searchPOIAsyn answers on the main thread (code 1000) with up to pageSize points spread inside the bound
// around its centre, titled in order and described by the stand-in address.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.location.StandInPosition;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    private static final int STAND_IN_POINTS = 5;
    private static final double METRES_PER_DEGREE = 111320.0;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(new PoiResult(nearbyPoints()), 1000);
            }
        });
    }

    /**
     * Points are made up on a ring around the bound's centre, and the query's keyword, category
     * and city are ignored, whereas AMap's server search matches results against them; any page
     * after the first comes back as an empty list.
     */
    private ArrayList<PoiItem> nearbyPoints() {
        LatLonPoint centre = bound != null ? bound.centre
                : new LatLonPoint(StandInPosition.latitude(), StandInPosition.longitude());
        int radius = bound != null ? bound.radius : 1000;
        int count = Math.min(STAND_IN_POINTS, query.getPageSize());
        ArrayList<PoiItem> items = new ArrayList<>();
        if (query.getPageNum() > 1) return items;
        for (int i = 0; i < count; i++) {
            double metres = radius * (i + 1.0) / (count + 1);
            double bearing = Math.toRadians(72.0 * i);
            double lat = centre.getLatitude() + metres * Math.cos(bearing) / METRES_PER_DEGREE;
            double lon = centre.getLongitude()
                    + metres * Math.sin(bearing) / (METRES_PER_DEGREE * Math.cos(Math.toRadians(centre.getLatitude())));
            PoiItem item = new PoiItem(new LatLonPoint(lat, lon), "附近地点" + (i + 1), StandInPosition.address());
            item.setDistance(Math.round(CoordinateConverter.calculateLineDistance(
                    new DPoint(centre.getLatitude(), centre.getLongitude()), new DPoint(lat, lon))));
            items.add(item);
        }
        return items;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String query;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public int getPageSize() { return pageSize; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public int getPageNum() { return pageNum; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    }

    public static class SearchBound {
        final LatLonPoint centre;
        final int radius;

        public SearchBound(LatLonPoint centre, int radiusInMeters) {
            this.centre = centre;
            this.radius = radiusInMeters;
        }
    }
}
