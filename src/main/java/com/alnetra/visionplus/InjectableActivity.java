/*
 * Base activity that wires Hilt dependency injection into a ComponentActivity. The constructor
 * registers a context-available listener that calls inject, which casts the lazily created
 * component to ActivityAware and attaches this activity as a VisionPlusActivity. onCreate fetches
 * the component's SavedStateHandleHolder and onDestroy clears it, while the view model factory is
 * routed through Hilt's activity factory.
 */
package com.alnetra.visionplus;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class InjectableActivity extends ComponentActivity implements GeneratedComponentManager<Object> {
  private SavedStateHandleHolder viewModelHolder;

  /** Guards the lazy creation of {@link #componentManager}. */
  private final Object componentLock = new Object();

  /**
   * volatile so the double-checked locking in getComponentManager hands a fully built manager to
   * every thread.
   */
  private volatile ActivityComponentManager componentManager;

  InjectableActivity() {
    // Registered in the constructor so the listener is in place before the framework makes the
    // context available.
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
    // The holder is stored so that onDestroy can clear it. It receives the default creation
    // extras only when it is invalid.
    if ((viewModelHolder = getComponentManager().getSavedStateHandleHolder()).isInvalid()) {
      viewModelHolder.setExtras(getDefaultViewModelCreationExtras());
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called after super.onCreate, so the holder is set up once the base activity has initialised.
    initViewModel();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // viewModelHolder stays null if onCreate never reached initViewModel, so nothing is cleared in
    // that case.
    if (viewModelHolder != null) {
      viewModelHolder.clear();
    }
  }

  public final ActivityComponentManager getComponentManager() {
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
   * Subclasses may override this to supply another manager; the locking in getComponentManager
   * keeps it to one call per instance.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    // The flag turns repeated context callbacks into no-ops, so attachActivity runs at most once
    // per instance.
    if (!injected) {
      injected = true;
      ((ActivityAware)
              generatedComponent())
          .attachActivity((VisionPlusActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  private boolean injected = false;
}
