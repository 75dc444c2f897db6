package dji.sdk.base;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for the DJI Mobile SDK's aircraft component (the aircraft and its SDK are not
 * available here). Every component answers on one SDK thread, as the SDK answers off the main
 * thread.
 */
public abstract class BaseComponent {
    protected static final ScheduledExecutorService sdkThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "dji-sdk");
        thread.setDaemon(true);
        return thread;
    });

    /** Answers a command on the SDK thread; a null error means it succeeded. */
    protected static void answer(CommonCallbacks.CompletionCallback<DJIError> callback, DJIError error) {
        if (callback != null) {
            sdkThread.execute(() -> callback.onResult(error));
        }
    }

    /** Answers a query on the SDK thread with its value. */
    protected static <T> void answer(CommonCallbacks.CompletionCallbackWith<T> callback, T value) {
        if (callback != null) {
            sdkThread.execute(() -> callback.onSuccess(value));
        }
    }

    public boolean isConnected() {
        return true;
    }
}
