/*
 * Dagger factory helper that returns the WorkManager obtained from AppServiceModule for the given
 * application, throwing if it is null.
 */
package com.alnetra.visionplus;

import android.app.Application;

import androidx.work.WorkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class WorkManagerProvider implements Factory {
    public static WorkManager getWorkManager(Application application) {
        return (WorkManager) Preconditions.checkNotNullFromProvides(Litchi.AppServiceModule.getWorkManager(application));
    }
}
