/*
 * Does the same as the Google map screen, but with Mapbox classes. The label gets the saved last
 * coordinates or the no-position text. A new Mapbox fragment goes into the same container, and its
 * ready callback adds a marker and moves the camera only when the position passed the checks. An
 * invalid position leaves the Mapbox map at its starting view.
 */
package com.alnetra.visionplus;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapFragment;
import com.mibelio.litchifordji.R;

/**
 * Find my aircraft, on the Mapbox map: a marker at the aircraft's last known position (the one the
 * settings keep), with its coordinates.
 */
public class FindMyAircraftMapboxActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_aircraft);
        double lat = VisionPlusActivity.settings.lastLat;
        double lng = VisionPlusActivity.settings.lastLong;
        // Latitude and longitude are checked separately; either failing counts as no known
        // position.
        boolean known = VisionTools.isValidLatitude(lat) && VisionTools.isValidLongitude(lng);
        ((TextView) findViewById(R.id.find_position_tv)).setText(known
                ? getString(R.string.find_last_position_fmt, lat, lng) : getString(R.string.find_no_position));
        MapFragment fragment = new MapFragment();
        // The fragment is committed, not committed now, so the map container fills in after
        // onCreate returns.
        getFragmentManager().beginTransaction().add(R.id.find_map_container, fragment).commit();
        fragment.getMapAsync(map -> {
            if (known) {
                LatLng position = new LatLng(lat, lng);
                map.addMarker(new MarkerOptions().position(position));
                // Mapbox's newLatLngZoom takes a double zoom, so the int 17 is widened; the camera
                // jumps without animation.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
            }
        });
    }
}
