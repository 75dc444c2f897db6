/*
 * Base wrapper for native geotriggers, exposing a feed, a name and a message expression through
 * the held handle. wrapHandle does not build a plain CoreGeotrigger. Instead, it asks native code
 * for the object's type and hands off to the factory of the matching concrete type. The finalizer
 * calls dispose, which destroys the native object once.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.ArcGISRuntimeException;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreGeotrigger {
  protected long handle;

  /**
   * Set once by dispose, so the native object is destroyed at most once.
   */
  private final AtomicBoolean mDisposed;

  static {
    ArcGISRuntimeEnvironment.initialize();
  }

  protected CoreGeotrigger() {
    mDisposed = new AtomicBoolean(false);
    handle = 0;
  }

  /**
   * A zero handle gives null. Only FENCEGEOTRIGGER is handled; any other reported type leaves the
   * switch and throws UnsupportedOperationException, with the type named in the message.
   */
  public static CoreGeotrigger wrapHandle(long handle_) {
    if (handle_ == 0)
      return null;

    GeotriggerType objectType =
      GeotriggerType.fromValue(CoreGeotrigger.nativeGetObjectType(handle_));

    switch (objectType) {
      case FENCEGEOTRIGGER:
        return CoreFenceGeotrigger.createFromHandle(handle_);
    }

    throw new UnsupportedOperationException(
      "Unable to create Java wrapper for handle of type: "
        + objectType.toString());
  }

  public CoreGeotriggerFeed getFeed() {
    return CoreGeotriggerFeed.createFromHandle(nativeGetFeed(this.getHandle()));
  }

  public long getHandle() {
    return handle;
  }

  public CoreArcadeExpression getMessageExpression() {
    return CoreArcadeExpression.createFromHandle(nativeGetMessageExpression(this.getHandle()));
  }

  /**
   * Native code returns UTF-8 bytes or null; null is returned as null, and a decoding failure
   * becomes an ArcGISRuntimeException that keeps the cause.
   */
  public String getName() {
    byte[] bytes = nativeGetName(this.getHandle());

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
   * Exceptions from dispose are printed so that super.finalize still runs.
   */
  protected void finalize() throws Throwable {
    try {
      dispose();
    } catch (Exception e) {
      System.err.println("Error - exception thrown in finalizer of CoreGeotrigger.\n" + e.getMessage());
      e.printStackTrace();
    } finally {
      super.finalize();
    }
  }

  /**
   * A null expression is sent to native code as handle zero.
   */
  public void setMessageExpression(CoreArcadeExpression value) {
    CoreGeotrigger.nativeSetMessageExpression(this.getHandle(), (value != null) ? value.getHandle() : 0);
  }

  public void setName(String value) {
    // The Java String goes to native code as-is, whereas getName receives raw bytes and decodes
    // them.
    nativeSetName(this.getHandle(), value);
  }

  private void dispose() {
    // compareAndSet admits only the first caller, so a second dispose does nothing.
    if (mDisposed.compareAndSet(false, true)) {
      if (this.getHandle() != 0)
        CoreGeotrigger.nativeDestroy(this.getHandle());
      handle = 0;
    }
  }

  protected static native void nativeDestroy(long paramLong);

  private static native long nativeGetFeed(long paramLong);

  private static native long nativeGetMessageExpression(
    long paramLong);

  private static native byte[] nativeGetName(long paramLong);

  private static native int nativeGetObjectType(long paramLong);

  private static native void nativeSetMessageExpression(
    long paramLong1, long paramLong2);

  private static native void nativeSetName(long paramLong, String paramString);
}
