package com.alnetra.visionplus;

import android.app.Application;

import com.alnetra.visionplus.manager.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: creates the app's event bus and opens its preference store.
 */
public class Litchi extends Application {
    public static EventBus eventBus;

    public static EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        eventBus = EventBus.builder().build();
        // Opens the app's preference file, which Settings reads and writes.
        PreferenceStore.getPreferences(this);
    }
}
