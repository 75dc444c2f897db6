package com.alnetra.visionplus;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The app's clock while a test flies: Robolectric's paused clock, moved on at each read by the
 * real time that has run since the last one, times Flights.RATE, so that the app's threads and the
 * aircraft stand-in see time pass as on a device, only faster. The clock itself moves, not a sum
 * read beside it, because the framework's System.nanoTime (the Choreographer's, which lays out the
 * views) reads Robolectric's clock directly. A read moves it by MAX_STEP_NANOS of real time at
 * most: when the host stalls (a loaded machine, a collection), the app's time stops with the
 * aircraft stand-in instead of jumping ahead at the next read, where the stand-in would fly the
 * whole gap on its last command at once.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class FlightClock extends ShadowPausedSystemClock {
    private static final long MAX_STEP_NANOS = 100_000_000L;
    private static long flyingSince;

    static synchronized void start() {
        flyingSince = System.nanoTime();
    }

    static synchronized void stop() {
        catchUp();
        flyingSince = 0;
    }

    private static synchronized void catchUp() {
        if (flyingSince != 0) {
            long now = System.nanoTime();
            long passed = Math.min(now - flyingSince, MAX_STEP_NANOS);
            ShadowSystemClock.advanceBy(Duration.ofNanos((long) (passed * Flights.RATE)));
            flyingSince = now;
        }
    }

    @Implementation
    protected static long uptimeMillis() {
        catchUp();
        return ShadowPausedSystemClock.uptimeMillis();
    }

    @Implementation
    protected static long uptimeNanos() {
        catchUp();
        return ShadowPausedSystemClock.uptimeNanos();
    }

    @Implementation
    protected static long elapsedRealtime() {
        catchUp();
        return ShadowPausedSystemClock.elapsedRealtime();
    }

    @Implementation
    protected static long elapsedRealtimeNanos() {
        catchUp();
        return ShadowPausedSystemClock.elapsedRealtimeNanos();
    }
}
