/*
 * Read-only wrapper around a native record with four strings: a download delta path, an upload
 * delta path, a geodatabase path and a feature service URL. Each getter fetches UTF-8 bytes for
 * the held handle and decodes them, returning null when native code returns no bytes. Instances
 * come from wrapHandle. The finalizer calls dispose, which destroys the native object once.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.ArcGISRuntimeException;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreGeodatabaseDeltaInfo {
  protected long handle;

  /**
   * Set once by dispose, so the native object is destroyed at most once.
   */
  private final AtomicBoolean mDisposed;

  static {
    ArcGISRuntimeEnvironment.initialize();
  }

  protected CoreGeodatabaseDeltaInfo() {
    mDisposed = new AtomicBoolean(false);
    handle = 0;
  }

  /**
   * A zero handle gives null; any other handle becomes owned by the new wrapper.
   */
  public static CoreGeodatabaseDeltaInfo wrapHandle(long handle_) {
    if (handle_ == 0)
      return null;

    CoreGeodatabaseDeltaInfo object = new CoreGeodatabaseDeltaInfo();
    if (object.handle != 0)
      CoreGeodatabaseDeltaInfo.nativeDestroy(object.handle);
    object.handle = handle_;
    return object;
  }

  /**
   * If decoding fails, the error is wrapped in an ArcGISRuntimeException with the user-defined
   * failure code, and the original exception is kept as the cause.
   */
  public String getDownloadDeltaPath() {
    byte[] bytes = nativeGetDownloadDeltaPath(this.getHandle());

    if (bytes != null) {
      try {
        return new String(bytes, "UTF-8");
      } catch (UnsupportedEncodingException ex) {
        throw new ArcGISRuntimeException(
          ErrorCode.COMMONUSERDEFINEDFAILURE.getValue(), ArcGISRuntimeException.ErrorDomain.ARCGIS_RUNTIME,
          null, null, ex);
      }
    }

    return null;
  }

  /**
   * Decoded the same way as the other getters: null bytes give null.
   */
  public String getFeatureServiceUrl() {
    byte[] bytes = nativeGetFeatureServiceURL(this.getHandle());

    if (bytes != null) {
      try {
        return new String(bytes, "UTF-8");
      } catch (UnsupportedEncodingException ex) {
        throw new ArcGISRuntimeException(
          ErrorCode.COMMONUSERDEFINEDFAILURE.getValue(), ArcGISRuntimeException.ErrorDomain.ARCGIS_RUNTIME,
          null, null, ex);
      }
    }

    return null;
  }

  /**
   * Decoded the same way as the other getters: null bytes give null.
   */
  public String getGeodatabasePath() {
    byte[] bytes = nativeGetGeodatabasePath(this.getHandle());

    if (bytes != null) {
      try {
        return new String(bytes, "UTF-8");
      } catch (UnsupportedEncodingException ex) {
        throw new ArcGISRuntimeException(
          ErrorCode.COMMONUSERDEFINEDFAILURE.getValue(), ArcGISRuntimeException.ErrorDomain.ARCGIS_RUNTIME,
          null, null, ex);
      }
    }

    return null;
  }

  public long getHandle() {
    return handle;
  }

  /**
   * Decoded the same way as the other getters: null bytes give null.
   */
  public String getUploadDeltaPath() {
    byte[] bytes = nativeGetUploadDeltaPath(this.getHandle());

    if (bytes != null) {
      try {
        return new String(bytes, "UTF-8");
      } catch (UnsupportedEncodingException ex) {
        throw new ArcGISRuntimeException(
          ErrorCode.COMMONUSERDEFINEDFAILURE.getValue(), ArcGISRuntimeException.ErrorDomain.ARCGIS_RUNTIME,
          null, null, ex);
      }
    }

    return null;
  }

  /**
   * Exceptions from dispose are printed rather than thrown, so super.finalize always runs.
   */
  protected void finalize() throws Throwable {
    try {
      dispose();
    } catch (Exception e) {
      System.err.println("Error - exception thrown in finalizer of CoreGeodatabaseDeltaInfo.\n" + e.getMessage());
      e.printStackTrace();
    } finally {
      super.finalize();
    }
  }

  private void dispose() {
    // Only the first call destroys the native object and sets the handle to zero.
    if (mDisposed.compareAndSet(false, true)) {
      if (this.getHandle() != 0)
        CoreGeodatabaseDeltaInfo.nativeDestroy(this.getHandle());
      handle = 0;
    }
  }

  protected static native void nativeDestroy(long paramLong);

  private static native byte[] nativeGetDownloadDeltaPath(long paramLong);

  private static native byte[] nativeGetFeatureServiceURL(long paramLong);

  private static native byte[] nativeGetGeodatabasePath(long paramLong);

  private static native byte[] nativeGetUploadDeltaPath(long paramLong);
}
