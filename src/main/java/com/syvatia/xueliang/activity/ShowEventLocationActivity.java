/*
 * Shows one event on an AMap map. It reads the "LAT_LNG" extra as comma-separated text, adds a
 * marker titled with its first field and zooms the camera to that point. The activity forwards its
 * resume, pause and destroy calls to the MapView, which needs them.
 */
package com.syvatia.xueliang.activity;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.utils.ValidationUtils;

/**
 * 显示事件位置
 */
public class ShowEventLocationActivity extends BaseActivity {

    private MapView mapView;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_event_location);
        MyApplication.getInstance().addActivity(this);

        mapView = findViewById(R.id.show_event_location_map_view);
        // The MapView must get onCreate with the saved state before getMap is used in
        // showLocation.
        mapView.onCreate(savedInstanceState);
        setTitleText("事件位置");
        showLocation();
    }

    private void showLocation() {
        // 初始化地图控制器对象
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        String latLng = getIntent().getStringExtra("LAT_LNG");
        if (ValidationUtils.isNotEmpty(latLng)) {
            // The expected form is title,longitude,latitude; for example, "Gate,118.5,31.2" gives
            // LatLng(31.2, 118.5). With fewer than three parts the indexing throws
            // ArrayIndexOutOfBoundsException, and non-numeric parts make Double.valueOf throw
            // NumberFormatException.
            String[] content = latLng.split(",");
            LatLng aLatLng = new LatLng(Double.valueOf(content[2]), Double.valueOf(content[1]));
            aMap.addMarker(new MarkerOptions().position(aLatLng).title(content[0]));
            // Zoom level 14 is used for the centered point.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(aLatLng, 14));// 移动地图到中心点
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


}
