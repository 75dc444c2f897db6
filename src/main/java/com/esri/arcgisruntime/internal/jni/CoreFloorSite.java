/*
 * Wraps a native floor-site object held through a long handle, and exposes its name, site id,
 * geometry and facilities. Each getter passes the handle to a static native call, then either
 * wraps the returned handle or decodes the returned bytes. Instances come from wrapHandle, which
 * adopts a native handle that already exists. The finalizer calls dispose, which destroys the
 * native object once.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.ArcGISRuntimeException;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreFloorSite implements InstanceHolder {
  /**
   * Native pointer owned by this wrapper; zero means no native object, and dispose sets it back to
   * zero.
   */
  protected long handle;

  /**
   * Flipped once by dispose, so the native object is destroyed at most one time even if dispose is
   * reached twice.
   */
  private final AtomicBoolean mDisposed;

  /**
   * Identity fetched from native code on the first getInstanceId call and then cached; volatile so
   * other threads see the stored value.
   */
  private volatile Long mInstanceId;

  static
  {
    ArcGISRuntimeEnvironment.initialize();
  }

  protected CoreFloorSite() {
    mDisposed = new AtomicBoolean(false);
    handle = 0;
  }

  /**
   * Returns null for a zero handle, so a native result can be passed straight through; any other
   * handle becomes owned by the new wrapper and is destroyed when the wrapper is finalized.
   */
  public static CoreFloorSite wrapHandle(long handle_) {
    if (handle_ == 0)
      return null;

    CoreFloorSite object = new CoreFloorSite();
    if (object.handle != 0)
      CoreFloorSite.nativeDestroy(object.handle);
    object.handle = handle_;
    return object;
  }

  public CoreArray getFacilities() {
    return CoreArray.createFromHandle(nativeGetFacilities(this.getHandle()));
  }

  public CoreGeometry getGeometry() {
    return CoreGeometry.createFromHandle(nativeGetGeometry(this.getHandle()));
  }

  @Override
  public Long getInstanceId() {
    // Only the first call goes to native code; later calls return the cached Long.
    if (mInstanceId == null)
      mInstanceId = new Long(nativeGetInstanceId(this.getHandle()));
    return mInstanceId;
  }

  public long getHandle() {
    return handle;
  }

  /**
   * Native code returns UTF-8 bytes, or null when there is no name, and null is passed back
   * unchanged.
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
   * Exceptions from dispose are printed rather than rethrown, so super.finalize still runs.
   */
  protected void finalize() throws Throwable {
    try {
      dispose();
    } catch (Exception e) {
      System.err.println("Error - exception thrown in finalizer of CoreFloorSite.\n" + e.getMessage());
      e.printStackTrace();
    } finally {
      super.finalize();
    }
  }

  /**
   * Decoded the same way as getName: null bytes give null, and anything else is read as UTF-8.
   */
  public String getSiteId() {
    byte[] bytes = nativeGetSiteId(this.getHandle());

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

  private void dispose() {
    // compareAndSet admits only the first caller, so a repeated dispose does nothing.
    if (mDisposed.compareAndSet(false, true)) {
      if (this.getHandle() != 0)
        CoreFloorSite.nativeDestroy(this.getHandle());
      handle = 0;
    }
  }

  protected static native void nativeDestroy(long paramLong);

  private static native long nativeGetFacilities(long paramLong);

  private static native long nativeGetGeometry(long paramLong);

  private static native long nativeGetInstanceId(long paramLong);

  private static native byte[] nativeGetName(long paramLong);

  private static native byte[] nativeGetSiteId(long paramLong);
}
