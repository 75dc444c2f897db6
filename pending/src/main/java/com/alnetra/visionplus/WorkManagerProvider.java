package com.alnetra.visionplus;

import android.app.Application;

import androidx.work.WorkManager;

import com.alnetra.visionplus.ServiceAccessor;
import com.alnetra.visionplus.ServiceLocator;

public abstract class WorkManagerProvider implements ServiceAccessor {
    /**
     * Static accessor: the module's WorkManager passes through checkNotNull before the cast.
     */
    public static WorkManager getWorkManager(Application application) {
        return (WorkManager) ServiceLocator.checkNotNull(Litchi.AppServiceModule.getWorkManager(application));
    }
}
