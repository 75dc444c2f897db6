/*
 * Static helper that stores the given Hilt worker factory in the given Litchi object's
 * workerFactory field.
 */
package com.alnetra.visionplus;

import androidx.hilt.work.HiltWorkerFactory;

public abstract class WorkerFactoryInjector {
    public static void injectWorkerFactory(Litchi litchi, HiltWorkerFactory workerFactory) {
        litchi.workerFactory = workerFactory;
    }
}
