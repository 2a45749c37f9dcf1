/*
 * Lets the user mark one point on an AMap map and pair it with a typed address. Each map tap
 * stores the tapped LatLng in point and moves a single shared marker there. The confirm button
 * returns the two only when both are set. The activity forwards onCreate, onResume, onPause,
 * onSaveInstanceState and onDestroy to the MapView, which needs these calls to draw and to free
 * its resources.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.Location;

/**
 * Picks the place of an event: a tap on the map sets the point, the user writes its address, and
 * 确定 answers resultCode 4 with "Search_Address", a Location.
 */
public class MapActivity extends BaseActivity implements AMap.OnMapClickListener {

    private MapView mapView;
    /**
     * Created on the first tap and only moved after that, so this code never puts more than one
     * marker on the map.
     */
    private Marker marker;
    /**
     * Null until the first map tap; the confirm button refuses to answer while it is null.
     */
    private LatLng point;
    private EditText addressEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        MyApplication.getInstance().addActivity(this);
        setTitleText("选择位置");

        mapView = findViewById(R.id.map_view);
        // The MapView must get onCreate with the saved state before its map is used, so the click
        // listener is set on getMap() only after this call.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().setOnMapClickListener(this);
        addressEdit = findViewById(R.id.map_address);
        findViewById(R.id.map_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so an address of only spaces counts as empty. The point is checked
                // first, so with neither set the user is asked for the point.
                String address = addressEdit.getText().toString().trim();
                if (point == null) {
                    Toast.makeText(MapActivity.this, "请在地图上点选位置", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(address)) {
                    Toast.makeText(MapActivity.this, "请输入地址", Toast.LENGTH_SHORT).show();
                } else {
                    // The Location holds the typed address together with the tapped latitude and
                    // longitude; the address is not derived from the point.
                    setResult(4, new Intent().putExtra("Search_Address", new Location(address, point.latitude, point.longitude)));
                    finish();
                }
            }
        });
    }

    @Override
    public void onMapClick(LatLng latLng) {
        point = latLng;
        if (marker == null) {
            marker = mapView.getMap().addMarker(new MarkerOptions().position(latLng));
        } else {
            marker.setPosition(latLng);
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
