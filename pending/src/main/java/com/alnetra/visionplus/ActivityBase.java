package com.alnetra.visionplus;

import com.mibelio.litchipilot.ui.activity.FlightChooserInjector;

import components.ActivityComponentEntry;
import factories.DefaultFactoryWrapper;
import managers.ComponentManagerEntry;

/**
 * Joins several injector entry interfaces into one type and declares no members itself.
 */
public abstract class ActivityBase implements ActivityAware, FlightChooserInjector, ActivityComponentEntry, DefaultFactoryWrapper.ActivityFactoryEntry, ComponentManagerEntry {
}
