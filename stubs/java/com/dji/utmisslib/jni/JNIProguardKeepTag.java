package com.dji.utmisslib.jni;

/**
 * Stand-in for the DJI Mobile SDK's marker of classes its native code reads (the aircraft and its
 * SDK are not available here).
 */
public interface JNIProguardKeepTag {
}
