/*
 * Abstract type with no members that joins the app component interface with Hilt's
 * retained-component builder entry point and generated-component marker.
 */
package com.alnetra.visionplus;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

public abstract class MissionEventAdapter implements VisionPlusAppComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
}
