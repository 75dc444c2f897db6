/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.alnetra.visionplus;

public abstract class AbstractMapHost {
}
