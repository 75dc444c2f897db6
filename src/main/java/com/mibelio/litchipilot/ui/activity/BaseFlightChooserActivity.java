/*
 * Serves as a Hilt-style base activity that lazily builds one ActivityComponentManager and uses
 * its generated component to inject the concrete FlightChooserActivity. The constructor registers
 * a context-available listener, so injection runs once when the activity gains a context. onCreate
 * fetches the SavedStateHandleHolder from the same manager and seeds it with creation extras if it
 * reports invalid, and onDestroy clears it. View models come from Hilt's activity factory wrapped
 * around the default one.
 */
package com.mibelio.litchipilot.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseFlightChooserActivity extends AppCompatActivity
        implements GeneratedComponentManager<Object> {

    /**
     * Null until onCreate runs, which is why onDestroy checks it before clearing.
     */
    private SavedStateHandleHolder componentHolder;
    /**
     * Volatile so the unlocked first check in getComponentManager never sees a half-built manager.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    BaseFlightChooserActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectIfNeeded();
            }
        });
    }

    // Injects this activity once, as soon as a context is available
    protected void injectIfNeeded() {
        if (!injected) {
            // Set before injecting, so a throw inside injectActivity leaves it true and injection
            // is not retried; the generated component must implement FlightChooserInjector, or the
            // cast throws.
            injected = true;
            ((FlightChooserInjector) generatedComponent())
                    .injectActivity(UnsafeCasts.unsafeCast(this));
        }
    }

    // Returns the generated component of the component manager
    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Lets view models from the default provider receive Hilt injection while keeping the
        // superclass factory as fallback.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initComponentHolder();
    }

    private void initComponentHolder() {
        this.componentHolder = getComponentManager().getSavedStateHandleHolder();
        if (this.componentHolder.isInvalid()) {

            this.componentHolder.setExtras(this.getDefaultViewModelCreationExtras());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.componentHolder != null) {
            this.componentHolder.clear();
        }
    }

    // Lazily creates the component manager (double-checked locking)
    public final ActivityComponentManager getComponentManager() {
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
     * Subclasses may override this; it runs at most once per activity because its result is cached
     * under componentLock.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

}
