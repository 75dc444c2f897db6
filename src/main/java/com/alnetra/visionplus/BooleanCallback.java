/*
 * Interface that receives one boolean value through onValueChanged.
 */
package com.alnetra.visionplus;

interface BooleanCallback {
    public void onValueChanged(final boolean value);
}
