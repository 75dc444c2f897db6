/*
 * Wraps a native floor definition that groups a facility, a level and a site layer definition, and
 * converts it to and from JSON. A wrapper is created in one of three ways: by the public
 * constructor from three layer-definition wrappers, by fromJson, or by wrapHandle around an
 * existing handle. Getters wrap the child handles returned by native code, and toJson decodes
 * native UTF-8 bytes. The finalizer calls dispose, which destroys the native object once.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.ArcGISRuntimeException;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreGeoModelFloorDefinition {
  /**
   * Native pointer owned by this wrapper; zero means none.
   */
  protected long handle;

  /**
   * Set once by dispose, so the native object is destroyed at most once.
   */
  private final AtomicBoolean mDisposed;

  static {
    ArcGISRuntimeEnvironment.initialize();
  }

  protected CoreGeoModelFloorDefinition() {
    mDisposed = new AtomicBoolean(false);
    handle = 0;
  }

  /**
   * A zero handle gives null; any other handle becomes owned by the new wrapper.
   */
  public static CoreGeoModelFloorDefinition wrapHandle(long handle_) {
    if (handle_ == 0)
      return null;

    CoreGeoModelFloorDefinition object = new CoreGeoModelFloorDefinition();
    if (object.handle != 0)
      CoreGeoModelFloorDefinition.nativeDestroy(object.handle);
    object.handle = handle_;
    return object;
  }

  public CoreFacilityLayerDefinition getFacilityLayerDefinition() {
    return CoreFacilityLayerDefinition.createFromHandle(nativeGetFacilityLayerDefinition(this.getHandle()));
  }

  public long getHandle() {
    return handle;
  }

  public CoreLevelLayerDefinition getLevelLayerDefinition() {
    return CoreLevelLayerDefinition.createFromHandle(nativeGetLevelLayerDefinition(this.getHandle()));
  }

  public CoreSiteLayerDefinition getSiteLayerDefinition() {
    return CoreSiteLayerDefinition.createFromHandle(nativeGetSiteLayerDefinition(this.getHandle()));
  }

  /**
   * Wraps the dictionary handle that native code returns under the unknown-JSON getter.
   */
  public CoreDictionary getUnknownJson() {
    return CoreDictionary.createFromHandle(nativeGetUnknownJSON(this.getHandle()));
  }

  /**
   * Exceptions from dispose are printed so that super.finalize still runs.
   */
  protected void finalize() throws Throwable {
    try {
      dispose();
    } catch (Exception e) {
      System.err.println("Error - exception thrown in finalizer of CoreGeoModelFloorDefinition.\n" + e.getMessage());
      e.printStackTrace();
    } finally {
      super.finalize();
    }
  }

  /**
   * Wraps the dictionary handle that native code returns under the unsupported-JSON getter.
   */
  public CoreDictionary getUnsupportedJson() {
    return CoreDictionary.createFromHandle(nativeGetUnsupportedJSON(this.getHandle()));
  }

  /**
   * Null bytes from native code give null; anything else is decoded as UTF-8, and a decoding
   * failure becomes an ArcGISRuntimeException that keeps the cause.
   */
  public String toJson() {
    byte[] bytes = nativeToJSON(this.getHandle());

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
   * Each null layer definition is sent as handle zero; the native object that is created is owned
   * by this wrapper.
   */
  public CoreGeoModelFloorDefinition(CoreFacilityLayerDefinition facilityLayerDefinition, CoreLevelLayerDefinition levelLayerDefinition, CoreSiteLayerDefinition siteLayerDefinition) {
    mDisposed = new AtomicBoolean(false);
    this.handle = nativeCreateWithProperties(
      (facilityLayerDefinition != null) ? facilityLayerDefinition.getHandle() : 0,
      (levelLayerDefinition != null) ? levelLayerDefinition.getHandle() : 0,
      (siteLayerDefinition != null) ? siteLayerDefinition.getHandle() : 0);
  }

  public static CoreGeoModelFloorDefinition fromJson(String value) {
    // Goes through wrapHandle, so when native parsing yields handle zero the result is null.
    return CoreGeoModelFloorDefinition.wrapHandle(CoreGeoModelFloorDefinition.nativeFromJSON(value));
  }

  private void dispose() {
    // compareAndSet admits only the first caller, so a second dispose does nothing.
    if (mDisposed.compareAndSet(false, true)) {
      if (this.getHandle() != 0)
        CoreGeoModelFloorDefinition.nativeDestroy(this.getHandle());
      handle = 0;
    }
  }

  private static native long nativeCreateWithProperties(long paramLong1, long paramLong2, long paramLong3);

  protected static native void nativeDestroy(long paramLong);

  private static native long nativeFromJSON(String value);

  private static native long nativeGetFacilityLayerDefinition(long paramLong);

  private static native long nativeGetLevelLayerDefinition(long paramLong);

  private static native long nativeGetSiteLayerDefinition(long paramLong);

  private static native long nativeGetUnknownJSON(long paramLong);

  private static native long nativeGetUnsupportedJSON(long paramLong);

  private static native byte[] nativeToJSON(long paramLong);
}
