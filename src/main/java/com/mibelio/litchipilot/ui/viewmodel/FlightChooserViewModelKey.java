/*
 * Holds a non-final static string with the fully qualified FlightChooserViewModel class name.
 */
package com.mibelio.litchipilot.ui.viewmodel;

public abstract class FlightChooserViewModelKey {
    public static String flightChooserViewModelClassName = "com.mibelio.litchipilot.ui.viewmodel.FlightChooserViewModel";
}
