/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.mibelio.litchipilot.data.sync;

public abstract class SyncWorkerBase {
}
