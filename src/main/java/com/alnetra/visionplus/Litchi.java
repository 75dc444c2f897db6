package com.alnetra.visionplus;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.alnetra.visionplus.manager.PreferenceStore;
import com.alnetra.visionplus.util.ConnectivityHelper;
import com.mibelio.litchipilot.data.defs.LCParseAppBuild;
import com.mibelio.litchipilot.data.defs.LCParseFlight;
import com.mibelio.litchipilot.data.defs.LCParseFolder;
import com.mibelio.litchipilot.util.FileUtils;
import com.mibelio.litchipilot.util.ParseUtils;
import com.parse.Parse;
import com.parse.ParseObject;

import org.greenrobot.eventbus.EventBus;

import okhttp3.OkHttpClient;

/**
 * The application: creates the app's event bus and opens its preference store.
 */
public class Litchi extends InjectableApplication implements Configuration.Provider {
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
        initParse();
    }

    // P8 (cloud): the dependency graph (AppComponent) injects the worker factory before onCreate;
    // WorkManager builds the flights' sync worker through it.
    public HiltWorkerFactory workerFactory;

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setWorkerFactory(workerFactory).build();
    }

    /** Parse: the server from the setting litchi.parse.url, the local datastore, the app's classes. */
    void initParse() {
        ConnectivityHelper.INSTANCE.clearParseOfflineStore(this);
        FileUtils.INSTANCE.init(this);
        ParseObject.registerSubclass(LCParseFlight.class);
        ParseObject.registerSubclass(LCParseFolder.class);
        ParseObject.registerSubclass(LCParseAppBuild.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("com.mibelio.litchifordji")
                .server(ParseUtils.INSTANCE.getParseServerUri().toString())
                .enableLocalDataStore()
                .build());
    }

    /** The application-wide services the graph hands out. */
    public static class AppServiceModule {
        public static OkHttpClient createOkHttpClient() {
            return new OkHttpClient();
        }

        public static WorkManager getWorkManager(Application application) {
            return WorkManager.getInstance(application);
        }

        public static ConnectivityManager getConnectivityManager(Application application) {
            return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }
}
