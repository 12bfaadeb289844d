/*
 * Shows stored plane positions on a map. The positions are read from SharedPreferencesUtils only
 * inside the map-ready callback, and each marker gets its longitude, latitude, time and list
 * index. Resume, pause, state saving and destroy are all forwarded to CustomMapView.
 */
package melratro.vison.com.ceshi.activity;

import android.os.Bundle;
import android.view.View;

import com.valdelix.baselibrary.base.BaseActivity;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import java.util.List;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.utils.LanguageUtils;
import melratro.vison.com.ceshi.utils.SharedPreferencesUtils;

/**
 * 寻找飞机: 在地图上标出保存的飞机位置 (最多 5 个).
 */
public class SeekPlaneActivity extends BaseActivity {

    private CustomMapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        LanguageUtils.setLocale(this);
        setContentView(R.layout.activity_seek_plane);

        mapView = findViewById(R.id.seek_map_view);
        // The Google map exists only once it is ready, so the markers wait for that.
        mapView.setOnMapReadyListener(new CustomMapView.OnMapReadyListener() {
            @Override
            public void onMapReady() {
                // An empty list adds no markers and leaves the map bare.
                List<LngLat> locations = new SharedPreferencesUtils(getContext()).getAllLocation();
                // Slots are filled from 0 upwards and never emptied, so the list index is the slot.
                for (int i = 0; i < locations.size(); i++) {
                    LngLat lngLat = locations.get(i);
                    mapView.addPlaneMarker(lngLat.getLongitude(), lngLat.getLatitude(), lngLat.getTime(), i);
                }
            }
        });
        // The listener is registered before init, so it is already in place whenever the map
        // reports ready.
        mapView.init(this);

        findViewById(R.id.seek_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback is passed on to the map view after super, which keeps the map's
        // state in step with the activity.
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
