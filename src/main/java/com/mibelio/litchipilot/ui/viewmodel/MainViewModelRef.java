/*
 * Holds a non-final static string with the same MainViewModel class name as ConnectivityFlagKey.
 */
package com.mibelio.litchipilot.ui.viewmodel;

public abstract class MainViewModelRef {
    public static String mainViewModelName = "com.mibelio.litchipilot.ui.viewmodel.MainViewModel";
}
