package com.alnetra.visionplus.flightcontroller.controllers;

/**
 * Mutable holder for a double value.
 */
public final class DoubleValue
{
    /**
     * Starts at 0.0 until setValue is called; access is not synchronized.
     */
    private double value;

    public final double getValue()
    {
        return value;
    }

    public final void setValue(double value)
    {
        this.value = value;
    }
}
