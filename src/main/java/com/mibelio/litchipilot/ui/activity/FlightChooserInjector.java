/*
 * Declares the injection call that BaseFlightChooserActivity makes on its generated component.
 */
package com.mibelio.litchipilot.ui.activity;

public interface FlightChooserInjector {
    void injectActivity(FlightChooserActivity activity);
}
