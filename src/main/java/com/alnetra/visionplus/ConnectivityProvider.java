/*
 * Dagger factory helper that fetches the ConnectivityManager from AppServiceModule and throws if
 * the module returns null.
 */
package com.alnetra.visionplus;

import android.app.Application;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ConnectivityProvider implements Factory {
    public static ConnectivityManager getConnectivityManager(Application application) {
        return (ConnectivityManager) Preconditions.checkNotNullFromProvides(Litchi.AppServiceModule.getConnectivityManager(application));
    }
}
