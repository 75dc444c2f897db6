package com.alnetra.visionplus;

import android.app.Application;
import android.net.ConnectivityManager;

import com.alnetra.visionplus.ServiceAccessor;
import com.alnetra.visionplus.ServiceLocator;

public abstract class ConnectivityProvider implements ServiceAccessor {
    /**
     * Static accessor: the module's ConnectivityManager passes through checkNotNull before the
     * cast.
     */
    public static ConnectivityManager getConnectivityManager(Application application) {
        return (ConnectivityManager) ServiceLocator.checkNotNull(Litchi.AppServiceModule.getConnectivityManager(application));
    }
}
