/*
 * Holds a non-final static string with the same FlightChooserViewModel class name as
 * FlightChooserViewModelKey.
 */
package com.mibelio.litchipilot.ui.viewmodel;

public abstract class FlightChooserViewModelRef {
    public static String flightChooserViewModelName = "com.mibelio.litchipilot.ui.viewmodel.FlightChooserViewModel";
}
