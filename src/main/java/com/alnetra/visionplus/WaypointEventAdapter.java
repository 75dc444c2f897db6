/*
 * Abstract type with no members joining Hilt's ViewModel component, its ViewModel factories entry
 * point and the generated-component marker.
 */
package com.alnetra.visionplus;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

public abstract class WaypointEventAdapter implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}
