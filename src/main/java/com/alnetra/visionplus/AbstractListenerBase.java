/*
 * Empty abstract base class that declares no fields or methods of its own.
 */
package com.alnetra.visionplus;

public abstract class AbstractListenerBase {
}
