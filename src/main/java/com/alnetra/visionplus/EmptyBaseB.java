/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package com.alnetra.visionplus;

public abstract class EmptyBaseB {
}
