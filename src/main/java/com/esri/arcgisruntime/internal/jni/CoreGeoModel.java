/*
 * Wraps a native geo-model through a long handle and relays native loading events to Java
 * listeners. Getters pass the handle to static native calls and wrap the returned handle, while
 * setters pass a child's handle, or zero for null. Each of the three callbacks is registered
 * natively with this wrapper as the target, and the class keeps the native callback handle plus a
 * weak reference to the listener. Native code then calls onDoneLoading, onLoadStatusChanged or
 * onRequestRequired, and each forwards to its listener if the listener is still reachable. release
 * runs from the finalizer and unregisters every callback before it destroys the native model.
 */
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.ArcGISRuntimeException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreGeoModel implements InstanceHolder, Loadable {
  /**
   * Held weakly so the registration does not keep the listener alive; once the listener is
   * collected, its events are dropped or their payload is disposed.
   */
  private WeakReference<DoneLoadingListener> mDoneLoadingCallbackListener;
  /**
   * Native registration handle for the done-loading callback; zero means no callback is
   * registered, and the same rule applies to the other two callback handles.
   */
  private long mDoneLoadingCallbackHandle;
  private WeakReference<LoadStatusListener> mLoadStatusChangedCallbackListener;
  private long mLoadStatusChangedCallbackHandle;
  private WeakReference<RequestRequiredListener> mRequestRequiredCallbackListener;
  private long mRequestRequiredCallbackHandle;
  /**
   * Native pointer for the model; release sets it to zero.
   */
  protected long handle;
  /**
   * Guards release so that callbacks are cleared and the model is destroyed only once.
   */
  private final AtomicBoolean mDisposed;
  private volatile Long mInstanceId;

  static {
    ArcGISRuntimeEnvironment.initialize();
  }

  protected CoreGeoModel() {
    mDisposed = new AtomicBoolean(false);

    this.mDoneLoadingCallbackHandle = 0;
    this.mLoadStatusChangedCallbackHandle = 0;
    this.mRequestRequiredCallbackHandle = 0;
    this.handle = 0;
  }

  /**
   * Unregistering needs both the model handle and the callback handle; the stored handle is then
   * set to zero, so calling this again does nothing.
   */
  private void clearDoneLoadingCallback() {
    if (this.mDoneLoadingCallbackHandle != 0) {
      nativeDestroyGeoModelDoneLoadingCallback(this.handle, this.mDoneLoadingCallbackHandle);
      this.mDoneLoadingCallbackHandle = 0;
      this.mDoneLoadingCallbackListener = null;
    }
  }

  /**
   * Callbacks are cleared first because each removal passes this.handle, which is set to zero
   * immediately afterwards.
   */
  private void release() {
    if (mDisposed.compareAndSet(false, true)) {
      clearCallbacks();
      if (this.getHandle() != 0)
        CoreGeoModel.nativeDestroy(this.getHandle());
      this.handle = 0;
    }
  }

  /**
   * Follows the same pattern as clearDoneLoadingCallback, for the load-status callback.
   */
  private void clearLoadStatusChangedCallback() {
    if (this.mLoadStatusChangedCallbackHandle != 0) {
      nativeDestroyGeoModelLoadStatusChangedCallback(this.handle, this.mLoadStatusChangedCallbackHandle);
      this.mLoadStatusChangedCallbackHandle = 0;
      this.mLoadStatusChangedCallbackListener = null;
    }
  }

  /**
   * Follows the same pattern as clearDoneLoadingCallback, for the request-required callback.
   */
  private void clearRequestRequiredCallback() {
    if (this.mRequestRequiredCallbackHandle != 0) {
      nativeDestroyGeoModelRequestRequiredCallback(this.handle, this.mRequestRequiredCallbackHandle);
      this.mRequestRequiredCallbackHandle = 0;
      this.mRequestRequiredCallbackListener = null;
    }
  }

  public void setBasemap(CoreBasemap value) {
    // A null basemap is sent to native code as handle zero.
    CoreGeoModel.nativeSetBasemap(this.getHandle(), (value != null) ? value.getHandle() : 0);
  }

  @Override
  public void cancelLoad() {
    nativeCancelLoad(this.getHandle());
  }

  @Override
  public Long getInstanceId() {
    // Only the first call goes to native code; the Long is cached for later calls.
    if (mInstanceId == null) {
      mInstanceId = new Long(nativeGetInstanceId(this.getHandle()));
    }
    return mInstanceId;
  }

  @Override
  public void load() {
    nativeLoad(this.getHandle());
  }

  @Override
  public void retryLoad() {
    nativeRetryLoad(this.getHandle());
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      release();
    } catch (Exception e) {
      System.err.println("Error - exception thrown in finalizer of CoreGeoModel.\n" + e.getMessage());
      e.printStackTrace();
    } finally {
      super.finalize();
    }
  }

  @Override
  public CoreError getLoadError() {
    return CoreError.createFromHandle(nativeGetLoadError(this.getHandle()));
  }

  @Override
  public LoadStatus2 getLoadStatus() {
    // Native code reports the status as an int, which LoadStatus2.fromValue maps to the enum.
    return LoadStatus2.fromValue(nativeGetLoadStatus(this.getHandle()));
  }

  public CoreBasemap getBasemap() {
    return CoreBasemap.createFromHandle(nativeGetBasemap(this.getHandle()));
  }

  public CoreVector getBookmarks() {
    return CoreVector.createFromHandle(nativeGetBookmarks(this.getHandle()));
  }

  public CoreGeoModelFloorDefinition getFloorDefinition() {
    // Uses wrapHandle, so a zero handle from native code comes back as null.
    return CoreGeoModelFloorDefinition.wrapHandle(nativeGetFloorDefinition(this.getHandle()));
  }

  public CoreFloorManager getFloorManager() {
    return CoreFloorManager.createFromHandle(nativeGetFloorManager(this.getHandle()));
  }

  public long getHandle() {
    return handle;
  }

  public CoreViewpoint getInitialViewpoint() {
    return CoreViewpoint.createFromHandle(nativeGetInitialViewpoint(this.getHandle()));
  }

  public CoreItem getItem() {
    return CoreItem.createFromHandle(nativeGetItem(this.getHandle()));
  }

  /**
   * Called from native code with an error handle. The wrapped error goes to the listener; when no
   * listener is reachable, it is disposed here instead.
   */
  protected void onDoneLoading(long error) {
    CoreError errorObj = CoreError.createFromHandle(error);

    DoneLoadingListener listener = (this.mDoneLoadingCallbackListener != null) ? this.mDoneLoadingCallbackListener.get() : null;

    if (listener != null) {
      listener.onDoneLoading(errorObj);
    } else if (errorObj != null) {
      errorObj.dispose();
    }
  }

  /**
   * With no reachable listener, the status change is ignored; unlike the other callbacks, there is
   * nothing to dispose.
   */
  protected void onLoadStatusChanged(int status) {
    LoadStatusListener listener = (this.mLoadStatusChangedCallbackListener != null) ? this.mLoadStatusChangedCallbackListener.get() : null;

    if (listener != null) {
      listener.onLoadStatusChanged(LoadStatus2.fromValue(status));
    }
  }

  /**
   * Uses the same ownership rule as onDoneLoading: the request goes to the listener, or it is
   * disposed here when there is no listener.
   */
  protected void onRequestRequired(long request) {
    CoreRequest requestObj = CoreRequest.createFromHandle(request);

    RequestRequiredListener listener = (this.mRequestRequiredCallbackListener != null) ? this.mRequestRequiredCallbackListener.get() : null;

    if (listener != null) {
      listener.onRequestRequired(requestObj);
    } else if (requestObj != null) {
      requestObj.dispose();
    }
  }

  public CoreLoadSettings getLoadSettings() {
    return CoreLoadSettings.createFromHandle(nativeGetLoadSettings(this.getHandle()));
  }

  public ObjectType getObjectType() {
    return ObjectType.fromValue(nativeGetObjectType(this.getHandle()));
  }

  public CoreVector getOperationalLayers() {
    return CoreVector.createFromHandle(nativeGetOperationalLayers(this.getHandle()));
  }

  public CoreSpatialReference getSpatialReference() {
    return CoreSpatialReference.createFromHandle(nativeGetSpatialReference(this.getHandle()));
  }

  public CoreVector getTables() {
    return CoreVector.createFromHandle(nativeGetTables(this.getHandle()));
  }

  public CoreArray getTransportationNetworks() {
    return CoreArray.createFromHandle(nativeGetTransportationNetworks(this.getHandle()));
  }

  /**
   * Native code returns UTF-8 bytes or null; null is returned as null, and a decoding failure is
   * wrapped in an ArcGISRuntimeException that keeps the cause.
   */
  public String getVersion() {
    byte[] bytes = nativeGetVersion(this.getHandle());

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

  public void setFloorDefinition(CoreGeoModelFloorDefinition value) {
    // A null definition is sent to native code as handle zero; the same applies to the setters
    // below.
    CoreGeoModel.nativeSetFloorDefinition(this.getHandle(), (value != null) ? value.getHandle() : 0);
  }

  public void setInitialViewpoint(CoreViewpoint value) {
    CoreGeoModel.nativeSetInitialViewpoint(this.getHandle(), (value != null) ? value.getHandle() : 0);
  }

  public void setItem(CoreItem value) {
    CoreGeoModel.nativeSetItem(this.getHandle(), (value != null) ? value.getHandle() : 0);
  }

  public void setLoadSettings(CoreLoadSettings loadSettings) {
    CoreGeoModel.nativeSetLoadSettings(this.getHandle(), (loadSettings != null) ? loadSettings.getHandle() : 0);
  }

  @Override
  public void setDoneLoadingListener(DoneLoadingListener callbackListener) {
    // The earlier registration is removed first, so at most one done-loading callback is active,
    // and passing null only unregisters. Native code receives this wrapper rather than the
    // listener, so events come back through onDoneLoading.
    clearDoneLoadingCallback();
    if (callbackListener != null) {
      this.mDoneLoadingCallbackListener = new WeakReference<>(callbackListener);
      this.mDoneLoadingCallbackHandle = nativeSetDoneLoadingCallback(this.handle, this);
    }
  }

  @Override
  public void setLoadStatusChangedListener(LoadStatusListener callbackListener) {
    // Replaces any earlier registration; after it, status events come back through
    // onLoadStatusChanged.
    clearLoadStatusChangedCallback();

    if (callbackListener != null) {
      this.mLoadStatusChangedCallbackListener = new WeakReference<>(callbackListener);
      this.mLoadStatusChangedCallbackHandle = nativeSetLoadStatusChangedCallback(this.handle, this);
    }
  }

  @Override
  public void setRequestRequiredListener(RequestRequiredListener callbackListener) {
    // Replaces any earlier registration; after it, requests come back through onRequestRequired.
    clearRequestRequiredCallback();
    if (callbackListener != null) {
      this.mRequestRequiredCallbackListener = new WeakReference<>(callbackListener);
      this.mRequestRequiredCallbackHandle = nativeSetRequestRequiredCallback(this.handle, this);
    }
  }

  /**
   * The three removals are independent, and each is a no-op when nothing is registered.
   */
  private void clearCallbacks() {
    clearDoneLoadingCallback();
    clearLoadStatusChangedCallback();
    clearRequestRequiredCallback();
  }

  private static native void nativeCancelLoad(long paramLong);

  protected static native void nativeDestroy(long paramLong);

  private static native void nativeDestroyGeoModelDoneLoadingCallback(long paramLong1, long paramLong2);

  private static native void nativeDestroyGeoModelLoadStatusChangedCallback(long paramLong1, long paramLong2);

  private static native void nativeDestroyGeoModelRequestRequiredCallback(long paramLong1, long paramLong2);

  private static native long nativeGetBasemap(long paramLong);

  private static native long nativeGetBookmarks(long paramLong);

  private static native long nativeGetFloorDefinition(long paramLong);

  private static native long nativeGetFloorManager(long paramLong);

  private static native long nativeGetInitialViewpoint(long paramLong);

  private static native long nativeGetInstanceId(long paramLong);

  private static native long nativeGetItem(long paramLong);

  private static native long nativeGetLoadError(long paramLong);

  private static native long nativeGetLoadSettings(long paramLong);

  private static native int nativeGetLoadStatus(long paramLong);

  private static native int nativeGetObjectType(long paramLong);

  private static native long nativeGetOperationalLayers(long paramLong);

  private static native long nativeGetSpatialReference(long paramLong);

  private static native long nativeGetTables(long paramLong);

  private static native long nativeGetTransportationNetworks(long paramLong);

  private static native byte[] nativeGetVersion(long paramLong);

  private static native void nativeLoad(long paramLong);

  private static native void nativeRetryLoad(long paramLong);

  private static native void nativeSetBasemap(long paramLong1, long paramLong2);

  /**
   * The returned handle is kept and later passed, together with the model handle, to
   * nativeDestroyGeoModelDoneLoadingCallback.
   */
  private static native long nativeSetDoneLoadingCallback(long paramLong, Object paramObject);

  private static native void nativeSetFloorDefinition(long paramLong1, long paramLong2);

  private static native void nativeSetInitialViewpoint(long paramLong1, long paramLong2);

  private static native void nativeSetItem(long paramLong1, long paramLong2);

  private static native void nativeSetLoadSettings(long paramLong1, long paramLong2);

  private static native long nativeSetLoadStatusChangedCallback(long paramLong, Object paramObject);

  private static native long nativeSetRequestRequiredCallback(long paramLong, Object paramObject);
}
