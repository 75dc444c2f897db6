/*
 * Exposes a static flag method that always returns true.
 */
package com.mibelio.litchipilot.ui.viewmodel;

public abstract class MainViewModelFlags {
    public static boolean isMainEnabled() {
        return true;
    }
}
