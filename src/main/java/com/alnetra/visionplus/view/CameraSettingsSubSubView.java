/*
 * Shows a grid of up to 32 camera-setting choices for one setting type (0 to 11) and applies the
 * tapped choice to the current camera through the DJI SDK. applyType loads the labels, SDK values
 * and icons for a type from the CameraOptions singleton into three parallel arrays, fills that
 * many cells, hides the rest and rounds the grid corners. A tap goes through handleItemClick and
 * onItemClick to applySelection on a new thread, which changes the camera, updates the shared
 * cache Litchi.refreshEvent and posts events on the Litchi event bus. markSelectedCell shows a
 * check mark on the cell that matches the cached value. Some choices open a follow-up view
 * (interval, AEB, burst, white balance) and hide this grid, and those views call back through
 * ThirdViewListener to bring the grid back, so onFinishInflate must run before the set*CustomView
 * setters.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.alnetra.visionplus.CameraSettings;
import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;
import com.alnetra.visionplus.VisionTools;
import com.alnetra.visionplus.manager.CameraOptions;
import com.alnetra.visionplus.util.LitchiCaptureMode;
import com.mibelio.litchifordji.R;

import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions;
import dji.common.camera.WhiteBalance;
import dji.common.error.DJIError;
import dji.sdk.camera.Camera;

public class CameraSettingsSubSubView extends CameraSettingsGridView {
  /**
   * Cell containers in grid order, two per row. A cell's position in this array is its tag, its
   * index in cells and its index into the three value arrays.
   */
  private static final int[] cellLayoutIds = {
      R.id.camera_setting_first_ly,
      R.id.camera_setting_second_ly,
      R.id.camera_setting_third_ly,
      R.id.camera_setting_forth_ly,
      R.id.camera_setting_fifth_ly,
      R.id.camera_setting_sixth_ly,
      R.id.camera_setting_seven_ly,
      R.id.camera_setting_eight_ly,
      R.id.camera_setting_nine_ly,
      R.id.camera_setting_ten_ly,
      R.id.camera_setting_eleven_ly,
      R.id.camera_setting_twelve_ly,
      R.id.camera_setting_thirteen_ly,
      R.id.camera_setting_fourteen_ly,
      R.id.camera_setting_fifthteen_ly,
      R.id.camera_setting_sixteen_ly,
      R.id.camera_setting_seventeen_ly,
      R.id.camera_setting_eighteen_ly,
      R.id.camera_setting_nineteen_ly,
      R.id.camera_setting_twenty_ly,
      R.id.camera_setting_twentyone_ly,
      R.id.camera_setting_twentytwo_ly,
      R.id.camera_setting_twentythird_ly,
      R.id.camera_setting_twentyfourth_ly,
      R.id.camera_setting_twentyfive_ly,
      R.id.camera_setting_twentysix_ly,
      R.id.camera_setting_twentyseven_ly,
      R.id.camera_setting_twentyeight_ly,
      R.id.camera_setting_twentynine_ly,
      R.id.camera_setting_thirty_ly,
      R.id.camera_setting_thirtyone_ly,
      R.id.camera_setting_thirtytwo_ly};
  /**
   * Filled only in onFinishInflate, so every method that touches cells needs inflation to have
   * finished.
   */
  private CellHolder[] cells = new CellHolder[cellLayoutIds.length];
  /**
   * This is volatile because applySelection reads it on a background thread started by
   * onItemClick, while applyType writes it on the UI thread. A value of -1 means no type is loaded
   * yet, so the first applyType call with any type 0 to 11 always runs.
   */
  public volatile int modeType = -1;

  /**
   * Created in setupListeners, which onFinishInflate calls before attaching it to the cells, so no
   * cell gets a null listener.
   */
  private View.OnClickListener itemClickListener = null;
  /**
   * One listener shared by all five follow-up views; it tells them apart by object identity.
   */
  private ThirdViewListener thirdViewListener;

  /**
   * The follow-up views are assigned by the setters, and the disable and show methods use them
   * with no null check, so all five must be set before hideAll, resetAll or a follow-up click.
   */
  private TimerSettingsView timerView;
  private WhiteBalanceSettingsView whiteBalanceView;
  private IntervalSettingsView intervalView;
  private AEBSettingsView aebView;
  private BurstSettingsView burstView;

  /**
   * Source of each type's names, values and icons, and of the value-to-cell-position lookups used
   * by markSelectedCell.
   */
  private CameraOptions settingsStore;
  /**
   * Labels for the current type; its length decides how many cells are shown. It stays null until
   * the first applyType call.
   */
  private String[] valueList = null;
  /**
   * Raw SDK value behind each cell, indexed by cell position. It is null for types 1 and 3.
   */
  private int[] valuesIndexList = null;
  private int[] resValuesList = null;

  public CameraSettingsSubSubView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The CameraOptions singleton is fetched here, and child views are looked up later in
   * onFinishInflate.
   */
  public CameraSettingsSubSubView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    settingsStore = CameraOptions.getInstance();
  }

  /**
   * Caches the child views of one cell so they are looked up only once.
   */
  private static final class CellHolder {
    public RelativeLayout itemContainer = null;
    public ImageView bgImage = null;
    public ImageView selectImage = null;
    public LinearLayout frontLayout = null;
    public ImageView icon = null;
    public TextView label = null;
    public ImageView selectedImage = null;
  }

  /**
   * Clears every check mark right away on the UI thread. The new mark is not drawn here and
   * appears only when markSelectedCell runs again.
   */
  private void onItemClick(int index) {
    for (int i = 0; i < cellLayoutIds.length; i++) {
      cells[i].selectedImage.setVisibility(View.GONE);
    }
    Log.d("CameraSettingsSubSub", "onclick "+index+" "+modeType);
    // applySelection runs on a new thread, so every view change it makes goes back through
    // post() or postDelayed() to reach the UI thread.
    new Thread(() -> { applySelection(index); }).start();
  }

  /**
   * Each disable method hides one follow-up view; the interval view's hide takes no argument.
   */
  private void disableAeb() {
    aebView.hide(false);
  }
  private void disableBurst() {
    burstView.hide(false);
  }
  private void disableInterval() {
    intervalView.hide();
  }
  private void disableTimer() {
    timerView.hide(false);
  }
  private void disableWhiteBalance() {
    whiteBalanceView.hide(false);
  }

  /**
   * Must run before the cells get their listener and before any follow-up view is registered,
   * because the setters hand out thirdViewListener.
   */
  private void setupListeners() {
    itemClickListener = (View view) -> handleItemClick(view);

    // Whichever follow-up view reports a click is hidden and this grid is shown again, which
    // re-marks the selection. The index argument is not used, and a sender that matches none of
    // the five changes nothing.
    thirdViewListener = new ThirdViewListener() {
      @Override
      public void onThirdViewClicked(View thirdView, int index) {
        if (thirdView == intervalView) {
          disableInterval();
          show();
        } else if (thirdView == whiteBalanceView) {
          disableWhiteBalance();
          show();
        } else if (thirdView == timerView) {
          disableTimer();
          show();
        } else if (thirdView == aebView) {
          disableAeb();
          show();
        } else if (thirdView == burstView) {
          disableBurst();
          show();
        }
      }
    };
  }

  /**
   * hideAll first hides every follow-up view and sets this grid to GONE, so only the requested
   * panel stays visible.
   */
  private void showIntervalView() {
    hideAll();
    intervalView.show();
  }
  private void showAebView() {
    hideAll();
    aebView.show(false);
  }

  private void showWhiteBalanceView() {
    hideAll();
    whiteBalanceView.show(false);
  }
  private void showBurstView() {
    hideAll();
    burstView.show(false);
  }

  /**
   * The cell's value is used as an ordinal into PhotoFileFormat.values(), so a value of 2 picks
   * the third constant. The error string from the mode switch is ignored and the set call always
   * runs. On success it posts PhotoFormatChangedEvent instead of the refresh event.
   */
  private void applyPhotoFormat(int index, Camera camera, String error) {
    final SettingsDefinitions.PhotoFileFormat photoFormat =
        SettingsDefinitions.PhotoFileFormat.values()[valuesIndexList[index]];
    camera.setPhotoFileFormat(photoFormat, (DJIError e) -> {
      if (e != null) {
        Log.d("CameraSettingsSubSub", "setPhotoFileFormat errorDescription = "+e.getDescription());
      } else {
        Litchi.refreshEvent.photoFileFormat = photoFormat;
        Litchi.getEventBus().post(new VisionPlusActivity.PhotoFormatChangedEvent());
      }
    });
  }

  /**
   * Unlike the file formats, the ratio is looked up with find(value), not by ordinal.
   * CameraSettingsChangingEvent is posted before the call, but CameraSettingsChangedEvent follows
   * only on success.
   */
  private void applyPhotoAspectRatio(int index, Camera camera, String error) {
    final SettingsDefinitions.PhotoAspectRatio ratio =
        SettingsDefinitions.PhotoAspectRatio.find(valuesIndexList[index]);
    Litchi.getEventBus().post(new VisionPlusActivity.CameraSettingsChangingEvent());
    camera.setPhotoAspectRatio(ratio, (DJIError e) -> {
      if (e != null) {
        Log.d("CameraSettingsSubSub", "setPhotoAspectRatio errorDescription = "+e.getDescription());
      } else {
        Litchi.refreshEvent.photoAspectRatio = ratio;
        Litchi.getEventBus().post(Litchi.refreshEvent);
        Litchi.getEventBus().post(new VisionPlusActivity.CameraSettingsChangedEvent());
      }
    });
  }

  /**
   * With a delay of 250 ms or 0, postDelayed makes the SDK call from the UI thread's queue. On
   * failure the unchanged refresh event is still posted so listeners redraw the old color. On
   * success the color is cached in the form given by VisionTools.toFilmColor.
   */
  private void applyColor(Camera camera, SettingsDefinitions.CameraColor color, String error) {
    // cameras supporting flat mode get the color applied after a short delay
    long delay = (camera.isFlatCameraModeSupported() ? 250 : 0);
    this.postDelayed(() -> { camera.setColor(color, (DJIError e) -> {
      if (e != null) {
        Log.d("CameraSettingsSubSub", "setColor errorDescription = "+e.getDescription());
        Litchi.getEventBus().post(Litchi.refreshEvent);
      }
      else {
        Litchi.refreshEvent.cameraColor = VisionTools.toFilmColor(color);
        Litchi.getEventBus().post(Litchi.refreshEvent);
      }
    });}, delay);
  }

  /**
   * Called from the SDK callback of setSaturation. It caches the raw value, not the cell position,
   * which is what markSelectedCell later turns back into a position.
   */
  private void applySaturation(int index, DJIError error) {
    if (error != null) {
      Log.d("CameraSettingsSubSub", "setSaturation errorDescription = "+error);
    }
    else {
      Litchi.refreshEvent.saturation = valuesIndexList[index];
      Litchi.getEventBus().post(Litchi.refreshEvent);
    }
  }

  /**
   * Same pattern as applySaturation, for sharpness.
   */
  private void applySharpness(int index, DJIError error) {
    if (error != null) {
      Log.d("CameraSettingsSubSub", "setSharpness errorDescription = "+error);
    }
    else {
      Litchi.refreshEvent.sharpness = valuesIndexList[index];
      Litchi.getEventBus().post(Litchi.refreshEvent);
    }
  }

  /**
   * Same pattern as applySaturation, for contrast.
   */
  private void applyContrast(int index, DJIError error) {
    if (error != null) {
      Log.d("CameraSettingsSubSub", "setContrast errorDescription = "+error);
    }
    else {
      Litchi.refreshEvent.contrast = valuesIndexList[index];
      Litchi.getEventBus().post(Litchi.refreshEvent);
    }
  }

  /**
   * Like the photo format, the video format is chosen by ordinal into VideoFileFormat.values(),
   * and the mode-switch error string is ignored.
   */
  private void applyVideoFormat(int index, Camera camera, String error) {
    final SettingsDefinitions.VideoFileFormat vFormat = SettingsDefinitions.VideoFileFormat.values()[valuesIndexList[index]];
    camera.setVideoFileFormat(vFormat, (DJIError e) -> {
      if (e != null) {
            Log.d("CameraSettingsSubSub", "setVideoFileFormat errorDescription = "+e.getDescription());
      } else {
          Litchi.refreshEvent.videoFileFormat = vFormat;
          Litchi.getEventBus().post(Litchi.refreshEvent);
      }
    });
  }

  /**
   * Applies the tapped choice for the current modeType to the current camera, and returns if there
   * is no camera. On success it updates Litchi.refreshEvent and posts it on the event bus. Type
   * 1 does nothing.
   */
  private void applySelection(int index) {
    // The camera is looked up on every tap. When there is none, the tap has only cleared the check
    // marks.
    final Camera camera = Litchi.getCurrentCamera();
    if (camera == null)
      return;
    // capture mode:
    if (modeType == 0) {
      // valuesIndexList holds ordinals of LitchiCaptureMode for this type, not SDK values.
      final LitchiCaptureMode captureMode = LitchiCaptureMode.values()[valuesIndexList[index]];
      // The camera mode manager sets the capture mode (and ends an emulated AEB), with no
      // completion callback. Interval, AEB and burst then open their own settings views; burst
      // does not open on the Spark display camera.
      Litchi.refreshEvent.cameraModeManager.setCaptureMode(captureMode, null);
      Litchi.getEventBus().post(new VisionPlusActivity.CaptureModeChangedEvent());
      Litchi.getEventBus().post(Litchi.refreshEvent);
      if (captureMode == LitchiCaptureMode.PHOTO_INTERVAL) {
        post(() -> { showIntervalView(); });
      } else if (captureMode == LitchiCaptureMode.PHOTO_AEB) {
        post(() -> { showAebView(); });
      } else if (captureMode == LitchiCaptureMode.PHOTO_BURST && !Litchi.isSparkModel()) {
        post(() -> { showBurstView(); });
      }
      // Capture mode never reaches the camera-mode switches below.
      return;
    } else if (modeType == 1) {
      return;
    } else if (modeType == 2) {
      // The camera is switched to RECORD_VIDEO first, and the format is set in the switch
      // callback.
      Litchi.refreshEvent.switchCameraMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, (Consumer<String>) (String error) -> { applyVideoFormat(index, camera, error); });
    } else if (modeType == 3) {
      // Resolution cells map straight to positions in the supported-modes list, because
      // valuesIndexList is null for type 3. A missing capability set, a missing list, an index
      // past the end or a null entry each return before any event is posted.
      if (camera.getCapabilities() == null)
        return;
      ResolutionAndFrameRate[] videoList = Litchi.refreshEvent.getSupportedVideoModes();
      if (videoList == null)
        return;
      if (videoList.length <= index)
        return;
      final ResolutionAndFrameRate vFormat = videoList[index];
      if (vFormat == null)
        return;
      // The Changing event goes out before the mode switch. The matching Changed event is posted
      // only on the success path, and on the Inspire 2 path only after two more mode switches.
      Litchi.getEventBus().post(new VisionPlusActivity.CameraSettingsChangingEvent());
      Litchi.refreshEvent.switchCameraMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, (Consumer<String>) (String error) -> {
        camera.setVideoResolutionAndFrameRate(vFormat, (DJIError e) -> {
          if (e == null) {
            // update cached settings
            Litchi.refreshEvent.videoResolution = vFormat.getResolution();
            Litchi.refreshEvent.videoFrameRate = vFormat.getFrameRate();
            Litchi.refreshEvent.videoFov = vFormat.getFov();
            Litchi.getEventBus().post(Litchi.refreshEvent);
            if (Litchi.isInspire2Model()) {
              // switch to media download and back to video before reporting the change
              Litchi.refreshEvent.setCameraMode(SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD, (Consumer<String>) (String error2) -> {
                Litchi.refreshEvent.setCameraMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, (Consumer<String>) (String error3) -> {
                  Litchi.getEventBus().post(new VisionPlusActivity.CameraSettingsChangedEvent());
                });
              });
            } else {
              Litchi.getEventBus().post(new VisionPlusActivity.CameraSettingsChangedEvent());
            }
          } else {
            // On failure nothing follows the earlier Changing event, and the cache keeps the old
            // resolution.
            Log.d("CameraSettingsSubSub", "failed to setVideoResolutionAndFrameRate errorDescription = "+e.getDescription());
          }
        });
      });
      return;
    } else if (modeType == 4) {
      // Photo settings switch to SHOOT_PHOTO first, then apply the format in the callback.
      Litchi.refreshEvent.switchCameraMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO, (Consumer<String>) (String error) -> { applyPhotoFormat(index, camera, error); });
    } else if (modeType == 5) {
      // Same SHOOT_PHOTO switch, then the aspect ratio is applied in the callback.
      Litchi.refreshEvent.switchCameraMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO, (Consumer<String>) (String error) -> { applyPhotoAspectRatio(index, camera, error); });
    } else if (modeType == 6) {
      // Cell position 5 is fixed to open the custom white balance view instead of applying a
      // preset; it is not derived from the value list.
      if (index == 5) {
        post(() -> { showWhiteBalanceView(); });
        return;
      }
      // The preset is found by its SDK value and wrapped in a WhiteBalance before being sent.
      final WhiteBalance whiteBalance = new WhiteBalance(
          SettingsDefinitions.WhiteBalancePreset.find(valuesIndexList[index]));
      camera.setWhiteBalance(whiteBalance, (DJIError e) -> {
        if (e != null) {
          Log.d("CameraSettingsSubSub", "setWhiteBalance errorDescription = " + e.getDescription());
        } else {
          Litchi.refreshEvent.whiteBalance = whiteBalance;
          Litchi.getEventBus().post(Litchi.refreshEvent);
        }
      });
    } else if (modeType == 7) {
      // The remapping below is an else-if chain. For example, TRUE_COLOR_EXT where
      // isPhantom4OrX5Camera is false becomes TRUE_COLOR and skips the film remap. FILM_C where
      // isPhantom4OrMavicCamera is false becomes M_31, and colors not named in the switch pass
      // through unchanged.
      SettingsDefinitions.CameraColor color = SettingsDefinitions.CameraColor.find(valuesIndexList[index]);
      // Validate color if not supported
      if (color == SettingsDefinitions.CameraColor.TRUE_COLOR_EXT && !Litchi.isPhantom4OrX5Camera()) {
        color = SettingsDefinitions.CameraColor.TRUE_COLOR;
      }
      // Map advanced film modes for others:
      else if (!Litchi.isPhantom4OrMavicCamera()) {
        switch (color) {
          case FILM_A:
            color = SettingsDefinitions.CameraColor.BRIGHT;
            break;
          case FILM_B:
            color = SettingsDefinitions.CameraColor.BLACK_AND_WHITE;
            break;
          case FILM_C:
            color = SettingsDefinitions.CameraColor.M_31;
            break;
          case FILM_D:
            color = SettingsDefinitions.CameraColor.K_DX;
            break;
          case FILM_E:
            color = SettingsDefinitions.CameraColor.PRISMO;
            break;
          case FILM_F:
            color = SettingsDefinitions.CameraColor.JUGO;
            break;
        }
      }
      // model 27 with H.264 compression: report the color as unsupported
      if (Litchi.getModelCode(true) == 27 && (color != SettingsDefinitions.CameraColor.NONE) &&
          Litchi.refreshEvent.videoCompressionStandard == SettingsDefinitions.VideoFileCompressionStandard.H264) {
        Litchi.getEventBus().post(new VisionPlusActivity.UnsupportedColorEvent());
        Litchi.getEventBus().post(Litchi.refreshEvent);
        return;
      }
      // Copied into a final local because the lambda below can only capture an effectively final
      // variable.
      final SettingsDefinitions.CameraColor color2 = color;
      // Color is applied after switching to RECORD_VIDEO, and applyColor may add a further 250 ms
      // delay.
      Litchi.refreshEvent.switchCameraMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, (Consumer<String>) (String error) -> { applyColor(camera, color2, error); });

    } else if (modeType == 8) {
      // The raw value goes to the camera, and the callback caches it on success.
      camera.setSaturation(valuesIndexList[index], (DJIError e) -> {
        applySaturation(index, e);
      });
    } else if (modeType == 9) {
      camera.setSharpness(valuesIndexList[index], (DJIError e) -> {
        applySharpness(index, e);
      });
    } else if (modeType == 10) {
      camera.setContrast(valuesIndexList[index], (DJIError e) -> {
        applyContrast(index, e);
      });
    } else if (modeType == 11) {
      // Focus mode is not set on the camera here; the event carries the chosen mode for a bus
      // listener to apply. Its cells are loaded from the metering getters.
      Litchi.getEventBus().post(new VisionPlusActivity.FocusModeSelectedEvent(SettingsDefinitions.FocusMode.find(valuesIndexList[index])));
    }
  }

  /**
   * Taps on a cell's background image are ignored. Other views carry the position string set in
   * onFinishInflate, and a tag that fails to parse is dropped without effect.
   */
  private void handleItemClick(View view) {
    if (view.getId() == R.id.camera_advance_item_bg_img) {
      return;
    }
    Object viewTag = view.getTag();
    Log.d("camerasubview", "click on tag: "+viewTag.toString());
    if (viewTag instanceof String) {
      try {
        onItemClick(Integer.parseInt((String)viewTag));
      } catch (Exception e) {
      }
    }
  }

  /**
   * forceReload makes applyType rebuild the cells even though the type has not changed.
   */
  private void refreshCurrentType() {
    applyType(modeType, true);
  }

  /**
   * Marking is done only on a hidden-to-visible change, and it must follow setVisibility because
   * markSelectedCell returns early while the grid is not visible.
   */
  private void show() {
    if (getVisibility() != VISIBLE) {
      setVisibility(VISIBLE);
      markSelectedCell();
    }
  }

  /**
   * thirdViewListener is null until onFinishInflate runs setupListeners, so this setter and the
   * other four must be called after inflation.
   */
  public void setAEBCustomView(AEBSettingsView view) {
    this.aebView = view;
    view.setOnThirdViewListener(this.thirdViewListener);
  }

  public void setBurstCustomView(BurstSettingsView view) {
    this.burstView = view;
    view.setOnThirdViewListener(this.thirdViewListener);
  }

  public void setIntervalCustomView(IntervalSettingsView view) {
    this.intervalView = view;
    view.setOnThirdViewListener(this.thirdViewListener);
  }

  public void setTimerCustomView(TimerSettingsView view) {
    this.timerView = view;
    view.setOnThirdViewListener(this.thirdViewListener);
  }

  /**
   * Does nothing when the type is already loaded; refreshCurrentType forces a reload.
   */
  public void setType(int type) {
    applyType(type, false);
  }

  public void setWBCustomView(WhiteBalanceSettingsView view) {
    this.whiteBalanceView = view;
    view.setOnThirdViewListener(this.thirdViewListener);
  }

  /**
   * Loads the three parallel arrays for a type. valueList holds the labels, valuesIndexList the
   * SDK value behind each cell, and resValuesList the icons, all indexed by cell position. Type 3
   * loads labels only, and type 1 leaves an empty label list and clears the other two.
   */
  private void loadTypeData(int type) {
    if (type == 0) {
      valueList = settingsStore.getCaptureModeNames();
      valuesIndexList = settingsStore.getCaptureModeValues();
      resValuesList = settingsStore.getCaptureModeKeys();
    } else if (type == 1) {
      valueList = new String[0];
      valuesIndexList = null;
      resValuesList = null;
    } else if (type == 2) {
      valueList = settingsStore.getVideoStorageNames();
      valuesIndexList = settingsStore.getVideoStorageValues();
      resValuesList = settingsStore.getVideoModeIcons();
    } else if (type == 3) {
      valueList = settingsStore.getResolutionNames();
      valuesIndexList = null;
      resValuesList = null;
    } else if (type == 4) {
      valueList = settingsStore.getPhotoFormatNames();
      valuesIndexList = settingsStore.getPhotoFormatValues();
      resValuesList = settingsStore.getPhotoFormatIcons();
    } else if (type == 5) {
      valueList = settingsStore.getAspectRatioNames();
      valuesIndexList = settingsStore.getAspectRatioValues();
      resValuesList = settingsStore.getPictureSizeIcons();
    } else if (type == 6) {
      valueList = settingsStore.getWhiteBalanceNames();
      valuesIndexList = settingsStore.getWhiteBalanceValues();
      resValuesList = settingsStore.getWhiteBalanceIcons();
    } else if (type == 7) {
      valueList = settingsStore.getColorFilterNames();
      valuesIndexList = settingsStore.getColorFilterValues();
      resValuesList = settingsStore.getFilterIcons();
    } else if (type == 8) {
      valueList = settingsStore.getSaturationNames();  // saturation
      valuesIndexList = settingsStore.getSaturationValues();
      resValuesList = settingsStore.getSaturationIcons();
    } else if (type == 9) {
      valueList = settingsStore.getSharpnessNames();  // sharpness
      valuesIndexList = settingsStore.getSharpnessValues();
      resValuesList = settingsStore.getSharpnessIcons();
    } else if (type == 10) {
      valueList = settingsStore.getContrastNames();    // contrast
      valuesIndexList = settingsStore.getContrastValues();
      resValuesList = settingsStore.getContrastIcons();
    } else if (type == 11) {
      valueList = settingsStore.getMeteringNames();    // focus mode
      valuesIndexList = settingsStore.getMeteringValues();
      resValuesList = settingsStore.getMeteringIcons();
    }
    // markSelectedCell branches on modeType, which applyType sets before calling this method.
    markSelectedCell();
  }

  /**
   * Clears all marks, reads the cached setting from Litchi.refreshEvent and turns it into a cell
   * position through a CameraOptions index method. If the grid is hidden, there is no camera, the
   * cache is null or a cached value is null, it returns with nothing marked. Types 0 to 11 other
   * than 1 each mark at most one cell.
   */
  public void markSelectedCell() {
    if (getVisibility() != VISIBLE)
      return;
    // unselect all
    for (int i = 0; i < cellLayoutIds.length; i++) {
      cells[i].selectedImage.setVisibility(View.GONE);
    }
    final Camera camera = Litchi.getCurrentCamera();
    if (camera == null)
      return;
    CameraSettings props = Litchi.refreshEvent;
    Log.d("CameraSettingsSubSub", "is props null? "+String.valueOf(props == null));
    if (props == null)
      return;
    Log.d("CameraSettingsSubSub", "mtype is? "+modeType);
    if (modeType == 0) {
      // capture mode
      final int captureMode = props.getCaptureMode().getValue();
      final int index = settingsStore.captureModeIndex(captureMode);
      cells[index].selectedImage.setSelected(true);
      cells[index].selectedImage.setVisibility(View.VISIBLE);
    }
    if (2 == modeType) {
      // video format
      final SettingsDefinitions.VideoFileFormat vFormat = props.videoFileFormat;
      if (vFormat == null)
        return;
      final int index = settingsStore.videoStorageIndex(vFormat.value());
      cells[index].selectedImage.setSelected(true);
      cells[index].selectedImage.setVisibility(View.VISIBLE);
    }
    if (3 == modeType) {
      // video size
      int selectIndex = 0;
      if (camera.getCapabilities() != null) {
        ResolutionAndFrameRate[] videoList = Litchi.refreshEvent.getSupportedVideoModes();
        if (videoList != null) {
          for (int i = 0; i < videoList.length; ++i) {
            ResolutionAndFrameRate vFormat = videoList[i];
            if(vFormat.getResolution() == props.videoResolution
                && vFormat.getFrameRate() == props.videoFrameRate
                    && vFormat.getFov() == props.videoFov) {
              selectIndex = i;
              break;
            }
          }
        }
      }
      // mark the matching video mode, or the first one if none matches
      cells[selectIndex].selectedImage.setSelected(true);
      cells[selectIndex].selectedImage.setVisibility(View.VISIBLE);
    }
    if (4 == modeType) {
      // photo format
      final SettingsDefinitions.PhotoFileFormat pFormat = props.photoFileFormat;
      if (pFormat == null)
        return;
      final int idx = settingsStore.photoFormatIndex(pFormat.value());
      cells[idx].selectedImage.setSelected(true);
      cells[idx].selectedImage.setVisibility(View.VISIBLE);
    }
    if (5 == modeType) {
      // photo size
      final SettingsDefinitions.PhotoAspectRatio aspectRatio = props.photoAspectRatio;
      if (aspectRatio == null)
        return;
      final int index = settingsStore.aspectRatioIndex(aspectRatio.value());
      cells[index].selectedImage.setSelected(true);
      cells[index].selectedImage.setVisibility(View.VISIBLE);
    }
    if (6 == modeType) {//white balance
      final int idx = settingsStore.whiteBalanceIndex(props.whiteBalance.getWhiteBalancePreset().value());
      cells[idx].selectedImage.setSelected(true);
      cells[idx].selectedImage.setVisibility(View.VISIBLE);
    }
    if (7 == modeType) {//color filter
      // toFilmColor is applied before the lookup so the value is in the same form applyColor
      // caches.
      final int idx = settingsStore.colorFilterIndex(VisionTools.toFilmColor(props.cameraColor).value());
      cells[idx].selectedImage.setSelected(true);
      cells[idx].selectedImage.setVisibility(View.VISIBLE);
    }
    if (8 == modeType) {//saturation
      final int idx = settingsStore.saturationIndex(props.saturation);
      cells[idx].selectedImage.setSelected(true);
      cells[idx].selectedImage.setVisibility(View.VISIBLE);
    }
    if (9 == modeType) {//sharpness
      final int idx = settingsStore.sharpnessIndex(props.sharpness);
      cells[idx].selectedImage.setSelected(true);
      cells[idx].selectedImage.setVisibility(View.VISIBLE);
    }
    if (10 == modeType) { //contrast
      final int idx = settingsStore.contrastIndex(props.contrast);
      cells[idx].selectedImage.setSelected(true);
      cells[idx].selectedImage.setVisibility(View.VISIBLE);
    }
    if (11 == modeType) {//focus mode
      final int idx = settingsStore.meteringIndex(props.focusMode.value());
      cells[idx].selectedImage.setSelected(true);
      cells[idx].selectedImage.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hides all five follow-up views and then this grid, so all five must already be set.
   */
  public void hideAll() {
    disableInterval();
    disableWhiteBalance();
    disableTimer();
    disableAeb();
    disableBurst();
    if (getVisibility() != GONE)
      setVisibility(GONE);
  }

  /**
   * Called by the grid base class when scrolling puts cell cellSelected at the top left, so that
   * the visible window gets rounded corners again. The window holds at most 8 cells (4 rows), and
   * lastRow is computed as in applyType.
   */
  @Override
  protected void onTopIndexChanged(int cellSelected, int newScrollY) {
    int childCount = valueList.length > 8 ? 8 : valueList.length;
    final int lastRow = (childCount - 1) / 2 + 1;
    // first cell's selectImage keeps to be top left
    cells[cellSelected].selectImage.setBackgroundResource(R.drawable.camsettings_radius_topleft_selector);
    // second one is top right
    cells[cellSelected+1].selectImage.setBackgroundResource(R.drawable.camsettings_radius_topright_selector);
    // remaining cells become middle or bottom
    for (int i = cellSelected+2; i < valueList.length; ++i) {
      // first, calculate row and column of cell
      int offset = i - cellSelected;
      // Example: with 8 values lastRow is 4, and for cellSelected 2 and i 8 the offset is 6,
      // giving row 4, column 0 and a bottom-left corner. Cells past the window get row 5 or more
      // and take the middle style.
      int colIndex = offset % 2;
      int row = offset / 2 + 1;
      if (row == lastRow) {
        if (colIndex == 0) {
          // left column
          cells[i].selectImage.setBackgroundResource(R.drawable.camsettings_radius_bottomleft_selector);
        } else {
          // right column
          cells[i].selectImage.setBackgroundResource(R.drawable.camsettings_radius_bottomright_selector);
        }
      } else {
        cells[i].selectImage.setBackgroundResource(R.drawable.camsettings_radius_middle_selector);
      }
    }
  }

  /**
   * Returns early when the type is unchanged and not forced. Otherwise it scrolls back to the top,
   * stores the type before loading its data and fills the first min(labels, 32) cells. Type 1 has
   * no labels, so every cell is hidden.
   */
  public void applyType(int type, boolean forceReload) {
    Log.d("CameraSettingsSubSub", String.format("%d, %d", modeType, type));
    if (modeType == type && !forceReload)
      return;
    // reset scrolling position
    scrollTo(0, 0);
    modeType = type;
    loadTypeData(type);
    for (int i = 0; i < valueList.length && i < cellLayoutIds.length; ++i) {
      cells[i].itemContainer.setVisibility(View.VISIBLE);
      cells[i].label.setBackground(null);

      RelativeLayout.LayoutParams lp;
      lp = (RelativeLayout.LayoutParams) cells[i].frontLayout.getLayoutParams();
      // Clearing ALIGN_PARENT_BOTTOM and adding CENTER_IN_PARENT centers each cell's icon and
      // label block.
      lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      cells[i].frontLayout.setLayoutParams(lp);

      cells[i].bgImage.setVisibility(View.GONE);
      cells[i].icon.setVisibility(View.VISIBLE);
      // resolution mode needs to strip icon
      if (type == 3) {
        cells[i].icon.setVisibility(View.GONE);
      } else {
        cells[i].icon.setImageResource(resValuesList[i]);
      }
      cells[i].itemContainer.setOnClickListener(itemClickListener);
      cells[i].label.setTextColor(getResources().getColor(R.color.white_dark));
      cells[i].itemContainer.setBackgroundResource(0);
      cells[i].label.setText(valueList[i]);
    }
    // Cells past the label count are hidden so no labels from the previous type remain.
    if (valueList.length < cellLayoutIds.length) {
      for (int i = valueList.length; i < cellLayoutIds.length; i++) {
        cells[i].itemContainer.setVisibility(View.GONE);
      }
    }
    setPadding(1);
    setLargeChildCount(0);
    // calculate last-row
    int childCount = valueList.length > 8 ? 8 : valueList.length;
    final int lastRow = (childCount - 1) / 2 + 1;
    // single row: cells 0 and 1 are rounded on the left and right
    if (lastRow <= 1) {
      cells[0].selectImage.setBackgroundResource(R.drawable.camsettings_radius_left_selector);
      cells[1].selectImage.setBackgroundResource(R.drawable.camsettings_radius_right_selector);
    } else {
      cells[0].selectImage.setBackgroundResource(R.drawable.camsettings_radius_topleft_selector);
      cells[1].selectImage.setBackgroundResource(R.drawable.camsettings_radius_topright_selector);
    }
    // Only the first 8 cells are restyled here. Cells beyond them keep the middle style from
    // inflation or whatever onTopIndexChanged last set.
    for (int i = 2; i < valueList.length && i < 8; ++i) {
      // first, calculate row and column of cell
      int row = i / 2 + 1;
      int colIndex = i % 2;
      if (row == lastRow) {
        if (colIndex == 0) {
          // left column
          cells[i].selectImage.setBackgroundResource(R.drawable.camsettings_radius_bottomleft_selector);
        } else {
          // right column
          cells[i].selectImage.setBackgroundResource(R.drawable.camsettings_radius_bottomright_selector);
        }
      } else {
        cells[i].selectImage.setBackgroundResource(R.drawable.camsettings_radius_middle_selector);
      }
    }
  }

  /**
   * Like hideAll, this hides the follow-up views, and then it shows this grid.
   */
  public void resetAll() {
    disableInterval();
    disableWhiteBalance();
    disableTimer();
    disableAeb();
    disableBurst();
    show();
  }

  /**
   * The edit-mode check skips all setup when the layout editor inflates the view, so cells stay
   * empty there.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    if (isInEditMode())
      return;
    setClip(true);
    // Listeners are created first so the loop below attaches a non-null itemClickListener.
    setupListeners();
    for (int i = 0; i < cellLayoutIds.length; i++) {
      cells[i] = new CellHolder();
      cells[i].itemContainer = (RelativeLayout) this.findViewById(cellLayoutIds[i]);
      cells[i].bgImage = (ImageView) cells[i].itemContainer.findViewById(R.id.camera_advance_item_bg_img);
      cells[i].selectImage = (ImageView) cells[i].itemContainer.findViewById(R.id.camera_advance_item_select_img);
      cells[i].frontLayout = (LinearLayout) cells[i].itemContainer.findViewById(R.id.camera_advance_item_front_ly);
      cells[i].icon = (ImageView) cells[i].itemContainer.findViewById(R.id.camera_advance_item_img);
      cells[i].label = (TextView) cells[i].itemContainer.findViewById(R.id.camera_advance_item_tv);
      cells[i].selectedImage = (ImageView) cells[i].itemContainer.findViewById(R.id.camera_advance_item_selected_img);
      // Every cell starts with the middle shape until applyType sets the corner shapes.
      cells[i].selectImage.setBackgroundResource(R.drawable.camsettings_radius_middle_selector);
      cells[i].itemContainer.setOnClickListener(itemClickListener);
      // The position is stored as a String because handleItemClick only parses String tags.
      cells[i].itemContainer.setTag(String.valueOf(i));
    }
  }

  /**
   * Posted to the UI thread, so it can be called from any thread. Only the resolution list (type
   * 3) is rebuilt, by a forced reload, and only while the grid is shown.
   */
  public void refreshIfShown() {
    if (!this.isShown())
      return;
    // currently, only video resolution is being refreshed on demand
    if (modeType == 3) {
      post(() -> { refreshCurrentType(); });
    }
  }

  /**
   * Implemented by this grid and given to each follow-up view, which passes itself as view so the
   * grid knows which view to hide.
   */
  public interface ThirdViewListener {
    void onThirdViewClicked(View view, int index);
  }
}
