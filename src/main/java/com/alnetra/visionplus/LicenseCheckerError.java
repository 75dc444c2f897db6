package com.alnetra.visionplus;

/**
 * Outcome of a licence check (LicenseChecker).
 */
public enum LicenseCheckerError {
    NotConnectedToAccount, NotConnectedToInternet, ServerError, NoLicense, DeviceLimitReached, Success
}
