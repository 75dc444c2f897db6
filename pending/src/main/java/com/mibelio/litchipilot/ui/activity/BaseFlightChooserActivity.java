package com.mibelio.litchipilot.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import v0.a_2;
import v0.f;

import x0.b_2;
import x0.d_2;

public abstract class BaseFlightChooserActivity extends AppCompatActivity
        implements b_2 {

    private f componentHolder;
    private volatile a_2 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * The listener is registered in the constructor so it is in place before onCreate dispatches
     * context availability.
     */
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
        // The flag limits injection to once per instance, even if the context becomes available
        // again.
        if (!injected) {
            injected = true;
            ((FlightChooserInjector) a())
                    .injectActivity((FlightChooserActivity) d_2.a(this));
        }
    }

    // Returns the generated component of the component manager
    @Override
    public final Object a() {
        return getComponentManager().a();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return u0.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // super.onCreate fires the context listener, so injection has finished before the
        // component holder is set up.
        super.onCreate(bundle);
        initComponentHolder();
    }

    private void initComponentHolder() {
        this.componentHolder = getComponentManager().c();
        if (this.componentHolder.b()) {

            this.componentHolder.c(this.getDefaultViewModelCreationExtras());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The holder is null if onDestroy runs without initComponentHolder having completed.
        if (this.componentHolder != null) {
            this.componentHolder.a();
        }
    }

    // Lazily creates the component manager (double-checked locking)
    public final a_2 getComponentManager() {
        // The field is volatile, so the unlocked read sees a fully built manager. The second check
        // under the lock stops two threads from each creating one.
        if (componentManager == null) {
            Object lock = componentLock;
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }

        return componentManager;
    }

    /**
     * Runs at most once per activity, guarded by getComponentManager. Subclasses may override it.
     */
    protected a_2 createComponentManager() {
        return new a_2(this);
    }

}
