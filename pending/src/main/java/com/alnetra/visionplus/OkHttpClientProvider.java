package com.alnetra.visionplus;

import com.alnetra.visionplus.ServiceAccessor;
import com.alnetra.visionplus.ServiceLocator;
import okhttp3.w_2;

public abstract class OkHttpClientProvider implements ServiceAccessor {
    /**
     * Static accessor whose client passes through checkNotNull before the cast.
     */
    public static w_2 getHttpClient() {
        return (w_2) ServiceLocator.checkNotNull(Litchi.AppServiceModule.createOkHttpClient());
    }
}
