package com.alnetra.visionplus;

import android.app.Application;

/**
 * Base application that runs dependency injection once, before the framework's onCreate work, and
 * exposes the component through a().
 */
abstract class InjectableApplication extends Application implements x0.b_2 {
  private boolean injected = false;

  private final v0.d_2 componentManager =
      new v0.d_2(
          new v0.e_2() {
            @Override
            public Object get() {
              // Each build passes this application to w0.a_2, so the component is tied to this
              // instance.
              return AppComponent.builder()
                  .module(new w0.a_2(InjectableApplication.this))
                  .build();
            }
          });

  @Override
  public final Object a() {
    return getComponentManager().a();
  }

  public final v0.d_2 getComponentManager() {
    return componentManager;
  }

  protected void inject() {
    // The flag keeps the listener from being notified twice if inject() is called again.
    if (!injected) {
      injected = true;
      ((LitchiListener) a()).onLitchiReady((Litchi) x0.d_2.a(this));
    }
  }

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate(), so the listener is notified first.
    inject();
    super.onCreate();
  }
}
