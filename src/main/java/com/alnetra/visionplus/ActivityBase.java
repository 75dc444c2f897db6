/*
 * Abstract base with no members of its own; it only combines activity attachment with Hilt's
 * activity component and entry-point interfaces.
 */
package com.alnetra.visionplus;

import com.mibelio.litchipilot.ui.activity.FlightChooserInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityBase implements ActivityAware, FlightChooserInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, GeneratedComponent {
}
