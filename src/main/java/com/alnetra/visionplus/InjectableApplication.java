package com.alnetra.visionplus;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base application that runs dependency injection once, before the framework's onCreate work, and
 * exposes the component through generatedComponent().
 */
abstract class InjectableApplication extends Application implements GeneratedComponentManager<Object> {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(
          new ComponentSupplier() {
            @Override
            public Object get() {
              // Each build passes this application to ApplicationContextModule, so the component is tied to this
              // instance.
              return AppComponent.builder()
                  .applicationModule(new ApplicationContextModule(InjectableApplication.this))
                  .build();
            }
          });

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  protected void inject() {
    // The flag keeps the listener from being notified twice if inject() is called again.
    if (!injected) {
      injected = true;
      ((LitchiListener) generatedComponent()).onLitchiReady((Litchi) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate(), so the listener is notified first.
    inject();
    super.onCreate();
  }
}
