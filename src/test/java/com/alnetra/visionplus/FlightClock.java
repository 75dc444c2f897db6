package com.alnetra.visionplus;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The app's clock while a test flies: Robolectric's paused clock, plus the real time that has run
 * since the flight started, times Flights.RATE, so that the app's threads and the aircraft
 * stand-in see time pass as on a device, only faster.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class FlightClock extends ShadowPausedSystemClock {
    private static volatile long flyingSince;

    static synchronized void start() {
        flyingSince = System.nanoTime();
    }

    static synchronized void stop() {
        flyingSince = 0;
    }

    private static long offset() {
        long since = flyingSince;
        return since == 0 ? 0 : (long) ((System.nanoTime() - since) * Flights.RATE);
    }

    @Implementation
    protected static long uptimeMillis() {
        return ShadowPausedSystemClock.uptimeMillis() + offset() / 1_000_000;
    }

    @Implementation
    protected static long uptimeNanos() {
        return ShadowPausedSystemClock.uptimeNanos() + offset();
    }

    @Implementation
    protected static long elapsedRealtime() {
        return ShadowPausedSystemClock.elapsedRealtime() + offset() / 1_000_000;
    }

    @Implementation
    protected static long elapsedRealtimeNanos() {
        return ShadowPausedSystemClock.elapsedRealtimeNanos() + offset();
    }
}
