/*
 * Empty abstract base type with no fields or methods to inherit.
 */
package com.alnetra.visionplus;

public abstract class BaseHelper {}
