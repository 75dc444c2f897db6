/*
 * Exposes a static flag method that always returns true.
 */
package com.mibelio.litchipilot.ui.viewmodel;

public abstract class ChooserViewModelFlags {

    public static boolean isChooserEnabled() {
        return true;
    }
}
