package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' MapFragment (play-services-maps needs Google Play services on the
 * device): a framework fragment whose view is an empty FrameLayout (nothing is drawn) and whose
 * one GoogleMap is handed to every getMapAsync callback on the main looper once the view exists.
 * The map: getMap(), for tests.
 */
public class MapFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        deliverLater();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getView() != null) {
            deliverLater();
        }
    }

    private void deliverLater() {
        handler.post(() -> {
            if (getView() == null || waiting.isEmpty()) {
                return;
            }
            if (map == null) {
                map = new GoogleMap(getView());
            }
            List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
            waiting.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
        });
    }

    /** Stand-in getter: the map, or null until the first getMapAsync callback has run. */
    public GoogleMap getMap() {
        return map;
    }
}
