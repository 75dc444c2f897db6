package dji.sdk.base;

import android.os.SystemClock;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the DJI Mobile SDK's aircraft component (the aircraft and its SDK are not
 * available here). Every component answers on one SDK thread, as the SDK answers off the main
 * thread. Components that move (flight controller, gimbal) and the remote controller report their
 * state at STATE_RATE_HZ of the app's clock (SystemClock) and move by the time that clock has run.
 * A run whose clock goes faster than real time (a test advancing it) sets the same rate with
 * setTimeRate, so that the reports keep their rate on that clock.
 */
public abstract class BaseComponent {
    public static final int STATE_RATE_HZ = 10;
    private static double timeRate = 1;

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

    /** How many times faster than real time the app's clock runs (1 on a device). */
    public static void setTimeRate(double rate) {
        timeRate = rate;
    }

    /** Seconds on the app's clock. */
    protected static double clock() {
        return SystemClock.elapsedRealtimeNanos() / 1e9;
    }

    /** Runs a component's report on the SDK thread at STATE_RATE_HZ of the app's clock. */
    protected static ScheduledFuture<?> report(Runnable tick) {
        long period = Math.max(1, Math.round(1000.0 / STATE_RATE_HZ / timeRate));
        return sdkThread.scheduleAtFixedRate(tick, period, period, TimeUnit.MILLISECONDS);
    }
}
