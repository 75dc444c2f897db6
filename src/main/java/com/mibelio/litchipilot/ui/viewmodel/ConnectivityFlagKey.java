/*
 * Holds a non-final static string with the fully qualified MainViewModel class name.
 */
package com.mibelio.litchipilot.ui.viewmodel;

public abstract class ConnectivityFlagKey {
	public static String mainViewModelClassName = "com.mibelio.litchipilot.ui.viewmodel.MainViewModel";
}
