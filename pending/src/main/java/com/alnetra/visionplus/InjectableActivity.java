package com.alnetra.visionplus;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base activity that injects itself as soon as a context is available and that lazily creates its
 * component manager.
 */
abstract class InjectableActivity extends ComponentActivity implements x0.b_2 {
  private v0.f viewModelHolder;

  /** Guards the lazy creation of {@link #componentManager}. */
  private final Object componentLock = new Object();

  private volatile v0.a_2 componentManager;

  /**
   * The listener is registered in the constructor because it must exist before the context becomes
   * available.
   */
  InjectableActivity() {
    addContextListener();
  }

  private void addContextListener() {
    // Injection runs as soon as the activity's context is available.
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
  }

  private void initViewModel() {
    // The holder is stored so that onDestroy can call a() on it. c() receives the default creation
    // extras only when b() is true.
    if ((viewModelHolder = getComponentManager().c()).b()) {
      viewModelHolder.c(getDefaultViewModelCreationExtras());
    }
  }

  @Override
  public final Object a() {
    return getComponentManager().a();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return u0.a_2.a(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViewModel();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The holder is null when onDestroy runs without initViewModel having run.
    if (viewModelHolder != null) {
      viewModelHolder.a();
    }
  }

  public final v0.a_2 getComponentManager() {
    // Double checked locking
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Called at most once, under componentLock. Subclasses may override it to supply a different
   * manager.
   */
  protected v0.a_2 createComponentManager() {
    return new v0.a_2(this);
  }

  protected void inject() {
    // The flag makes attachActivity run only once, even if the context becomes available again.
    if (!injected) {
      injected = true;
      ((ActivityAware)
              a())
          .attachActivity((VisionPlusActivity) x0.d_2.a(this));
    }
  }

  private boolean injected = false;
}
