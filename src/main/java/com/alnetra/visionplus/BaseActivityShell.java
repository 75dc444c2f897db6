/*
 * Empty abstract class with no members or behaviour of its own.
 */
package com.alnetra.visionplus;

public abstract class BaseActivityShell {
}
