/*
 * Dagger factory helper that returns the module-built OkHttpClient and throws if the module
 * produces null.
 */
package com.alnetra.visionplus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

public abstract class OkHttpClientProvider implements Factory {
    public static OkHttpClient getHttpClient() {
        return (OkHttpClient) Preconditions.checkNotNullFromProvides(Litchi.AppServiceModule.createOkHttpClient());
    }
}
