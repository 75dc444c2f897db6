/*
 * Lets the user pick an auto exposure bracketing photo count (3, 5 or 7) and an exposure offset on
 * two sliders, and sends both to the camera. Slider drags go through a main-thread handler: each
 * progress change queues a re-read of the slider, which updates the value label and schedules a
 * delayed send, so the camera is written once the thumb has rested. show() and refreshFromCamera()
 * load state from the shared refresh event and the saved settings. The OK button sends the current
 * values and notifies the third-view listener. setNPhotos must run before setOffset, because the
 * offset range is taken from the count slider's position.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;
import com.alnetra.visionplus.VisionTools;
import com.alnetra.visionplus.util.LitchiCaptureMode;
import com.mibelio.litchifordji.R;

import dji.common.camera.SettingsDefinitions;
import dji.sdk.camera.Camera;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AEBSettingsView extends LinearLayout implements View.OnClickListener {
   private Context context;
   private Button okButton;
   private View.OnClickListener topClickListener = null;
   private SeekBar.OnSeekBarChangeListener nPhotosSeekListener = null;
   private SeekBar.OnSeekBarChangeListener offsetSeekListener = null;
   private LinearLayout nPhotosLayout;
   private TextView nPhotosValueText = null;
   private SeekBar nPhotosSeekBar = null;
   private LinearLayout offsetLayout;
   private TextView offsetValueText;
   private SeekBar offsetSeekBar;
   /**
    * True while the user holds either thumb; both sliders share it. It gates progress handling and
    * stops refreshFromCamera from overwriting a drag.
    */
   private boolean tracking = false;
   private AEBSettingsView.AEBSliderHandler handler = null;
   /**
    * Pixel geometry set in initSliders and used by positionLabel to place the value labels.
    */
   private int marginLeft = 0;
   private int trackWidth = 0;
   /**
    * Highest step of the count slider: 0 allows only 3 photos, 1 adds 5, and 2 adds 7.
    */
   private int maxPhotos = 1;
   /**
    * Highest step of the offset slider: 4 when the count slider is at step 0 and 0 otherwise, so
    * only a 3-photo bracket can carry an offset.
    */
   private int offsetMax = 4;
   private CameraSettingsSubSubView.ThirdViewListener thirdViewListener = null;
   /**
    * Photo count that is sent, not the slider step; updateSlider and setNPhotos convert between
    * the two.
    */
   private int nPhotos = 3;
   /**
    * Offset in slider steps, saved to settings as is and shown through stepsToEv.
    */
   private int offset = 0;

   /**
    * Inflation constructor; delegates with a zero default style attribute.
    */
   public AEBSettingsView(Context context, AttributeSet atts) {
      this(context, atts, 0);
   }

   /**
    * These static accessors let the anonymous seek listeners and the static handler reach private
    * state.
    */
   static AEBSettingsView.AEBSliderHandler getHandler(AEBSettingsView view) {
      return view.handler;
   }

   static SeekBar getNPhotosSeekBar(AEBSettingsView view) {
      return view.nPhotosSeekBar;
   }

   static boolean isTracking(AEBSettingsView view) {
      return view.tracking;
   }

   static SeekBar getOffsetSeekBar(AEBSettingsView view) {
      return view.offsetSeekBar;
   }

   static void setTracking(AEBSettingsView view, boolean value) {
      view.tracking = value;
   }

   static void forwardSliderUpdate(AEBSettingsView view, int slider, boolean isFinal, int newValue) {
      view.updateSlider(slider, isFinal, newValue);
   }

   /**
    * Applies a slider step to the model and the labels; slider 0 is the count slider and any other
    * value is the offset slider.
    */
   private void updateSlider(int slider, boolean isFinal, int newValue) {
      // Drops any pending delayed send, so a send fires only after 50 ms pass with no further
      // update.
      handler.removeMessages(8192);
      int i;
      // Step to count: 0 gives 3, 1 gives 5, and any higher step gives 7.
      if (slider == 0) {
         if (newValue == 0) {
            i = 3;
         } else if (newValue == 1) {
            i = 5;
         } else {
            i = 7;
         }

         this.nPhotos = i;
         Log.d("AEBSettingsView", String.format("setting mNPhotosValue from slider to %d", this.nPhotos));
         this.nPhotosValueText.setText(String.valueOf(this.nPhotos));
         // Changing the count resets the offset to 0 unless the new count is 3, in which case the
         // saved offset comes back; setOffset also recomputes the offset range from the count
         // slider.
         i = 0;
         if (this.nPhotos == 3) {
            i = VisionPlusActivity.settings.aebOffset;
         }

         this.setOffset(i);
         this.positionLabel(this.nPhotosValueText, this.nPhotosSeekBar, newValue, this.maxPhotos, false);
      } else {
         this.offset = newValue;
         Log.d("AEBSettingsView", String.format("setting mOffsetValue from slider to %d", this.offset));
         this.offsetValueText.setText(String.format(Locale.US, "%.1f", VisionTools.stepsToEv(this.offset)));
         this.positionLabel(this.offsetValueText, this.offsetSeekBar, newValue, this.offsetMax, false);
      }

      // A final update, sent when the thumb is released, schedules nothing, and the removeMessages
      // above has already cancelled any pending send, so the value then goes out through the OK
      // button.
      if (!isFinal) {
         this.handler.sendMessageDelayed(this.handler.obtainMessage(8192, slider, newValue), 50L);
      }

   }

   private void initSliders() {
      int marginLeft = this.context.getResources().getDimensionPixelSize(R.dimen.camera_simple_marginleft);
      int marginRight = this.context.getResources().getDimensionPixelSize(R.dimen.camera_simple_marginright);
      this.marginLeft = marginLeft;
      // Track width is the panel width less both side margins, e.g. a 300 px panel with 20 px
      // margins gives a 260 px track.
      this.trackWidth = this.context.getResources().getDimensionPixelSize(R.dimen.camera_setting_width) - marginLeft - marginRight;
      // The handler must exist before any listener fires, because every listener method posts to
      // it.
      this.handler = new AEBSettingsView.AEBSliderHandler(this);
      this.topClickListener = (v) -> {
         this.onTopLayoutClicked(v);
      };
      this.offsetSeekListener = new SeekBar.OnSeekBarChangeListener() {
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are handled. The queued 4096 message is replaced by a new one with
            // arg1 1, so a burst of progress events collapses into one re-read of the offset
            // slider on the main looper.
            if (fromUser && AEBSettingsView.isTracking(AEBSettingsView.this) && AEBSettingsView.getOffsetSeekBar(AEBSettingsView.this) == seekBar) {
               AEBSettingsView.getHandler(AEBSettingsView.this).removeMessages(4096);
               AEBSettingsView.getHandler(AEBSettingsView.this).sendMessageDelayed(AEBSettingsView.getHandler(AEBSettingsView.this).obtainMessage(4096, 1, 0), 0L);
            }

         }

         public void onStartTrackingTouch(SeekBar seekBar) {
            AEBSettingsView.setTracking(AEBSettingsView.this, true);
         }

         // Release clears tracking and applies the final position directly as a final update.
         public void onStopTrackingTouch(SeekBar seekBar) {
            AEBSettingsView.setTracking(AEBSettingsView.this, false);
            if (AEBSettingsView.getOffsetSeekBar(AEBSettingsView.this) == seekBar) {
               AEBSettingsView.getHandler(AEBSettingsView.this).removeMessages(4096);
               AEBSettingsView.forwardSliderUpdate(AEBSettingsView.this, 1, true, seekBar.getProgress());
            }

         }
      };
      this.nPhotosSeekListener = new SeekBar.OnSeekBarChangeListener() {
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same scheme as the offset listener, with arg1 0 selecting the count slider.
            if (fromUser && AEBSettingsView.isTracking(AEBSettingsView.this) && AEBSettingsView.getNPhotosSeekBar(AEBSettingsView.this) == seekBar) {
               AEBSettingsView.getHandler(AEBSettingsView.this).removeMessages(4096);
               AEBSettingsView.getHandler(AEBSettingsView.this).sendMessageDelayed(AEBSettingsView.getHandler(AEBSettingsView.this).obtainMessage(4096, 0, 0), 0L);
            }

         }

         public void onStartTrackingTouch(SeekBar seekBar) {
            AEBSettingsView.setTracking(AEBSettingsView.this, true);
         }

         public void onStopTrackingTouch(SeekBar seekBar) {
            AEBSettingsView.setTracking(AEBSettingsView.this, false);
            if (AEBSettingsView.getNPhotosSeekBar(AEBSettingsView.this) == seekBar) {
               AEBSettingsView.getHandler(AEBSettingsView.this).removeMessages(4096);
               AEBSettingsView.forwardSliderUpdate(AEBSettingsView.this, 0, true, seekBar.getProgress());
            }

         }
      };
   }

   private void onTopLayoutClicked(View view) {
      if (R.id.camera_setting_aeb_top_ly == view.getId()) {
         this.thirdViewListener.onThirdViewClicked(this, 0);
      }

   }

   private void sendAebToCamera() {
      // Runs on the worker thread started by startSendAeb; with no camera it does nothing, and the
      // offset is not saved either.
      Camera camera = Litchi.getCurrentCamera();
      if (camera != null) {
         VisionPlusActivity.settings.setAebOffset(this.offset);
         // The count is looked up from the photo number, e.g. nPhotos 5 finds the five-photo AEB
         // count, and is stored in the refresh event before the camera answers.
         SettingsDefinitions.PhotoAEBCount photoAEBCount = SettingsDefinitions.PhotoAEBCount.find(this.nPhotos);
         Litchi.refreshEvent.photoAebCount = photoAEBCount;
         // The AEB count is set only inside the capture-mode callback. Both events are posted
         // whether or not setting the count failed; an error is only logged.
         Litchi.refreshEvent.cameraModeManager.setCaptureMode(LitchiCaptureMode.PHOTO_AEB, (Consumer<String>) (str) -> {
            camera.setPhotoAEBCount(photoAEBCount, (error) -> {
               if (error != null) {
                  Log.d("AEBSettingsView", String.format("setPhotoAEBCount error: %s", error.getDescription()));
               }

               Litchi.getEventBus().post(new VisionPlusActivity.CaptureModeChangedEvent());
               Litchi.getEventBus().post(Litchi.refreshEvent);
            });
         });
      }

   }

   private void startSendAeb() {
      Log.d("AEBSettingsView", String.format("going to set aeb param to %d (offset = %d)", this.nPhotos, this.offset));
      (new Thread(() -> {
         this.sendAebToCamera();
      })).start();
   }

   // Centers the value label above the slider position.
   private void positionLabel(TextView label, SeekBar thumb, int prog, int range, boolean not_used) {
      // Left margin = track * (step + 10) / (steps + 20) + marginLeft - half the label width, in
      // integer math. E.g. a 260 px track, step 1 of 2, margin 20 and a 30 px label give 260*11/22
      // = 130, then 130 + 20 - 15 = 135.
      int real_track_width = this.trackWidth;
      MarginLayoutParams mlp = (MarginLayoutParams)label.getLayoutParams();
      int new_left_margin = real_track_width * (prog + 10) / (range + 20) + this.marginLeft - label.getMeasuredWidth() / 2;
      // Layout params are reassigned only when the margin changes, so an unchanged position
      // requests no new layout.
      if (new_left_margin != mlp.leftMargin) {
         mlp.leftMargin = new_left_margin;
         label.setLayoutParams(mlp);
      }

   }

   public void refreshFromCamera() {
      // Skipped while hidden or during a drag, so a camera push never moves a thumb under the
      // user's finger.
      if (this.isShown() && !this.tracking) {
         // Camera-type checks choose the count slider's top step: 2, 1 or 0.
         this.maxPhotos = Litchi.isPhantom4Camera() ? 2 : (Litchi.isNotMiniCamera() ? (Litchi.isMiniOrSparkCamera() ? 0 : 1) : 0);
         // An unknown count falls back to 3.
         int nPhotos = Litchi.refreshEvent.photoAebCount != SettingsDefinitions.PhotoAEBCount.UNKNOWN ? Litchi.refreshEvent.photoAebCount.value() : 3;
         int offset = 0;
         // The saved offset is reused only for a 3-photo count and only when settings are loaded;
         // otherwise the offset is 0.
         if (VisionPlusActivity.settings != null && Litchi.refreshEvent.photoAebCount == SettingsDefinitions.PhotoAEBCount.AEB_COUNT_3) {
            offset = VisionPlusActivity.settings.aebOffset;
         }

         // Order matters: setOffset reads the count slider's position, which setNPhotos has just
         // set.
         this.setNPhotos(nPhotos);
         this.setOffset(offset);
      }

   }

   public void hide(boolean ignored) {
      if (this.getVisibility() != View.GONE) {
         this.setVisibility(GONE);
      }

   }

   /**
    * OK button: sends the current values, then notifies the third-view listener, which must
    * already be set.
    */
   public void onClick(View v) {
      this.startSendAeb();
      this.thirdViewListener.onThirdViewClicked(this, 0);
   }

   protected void onFinishInflate() {
      // In edit mode nothing is wired. initSliders runs first because it creates the listeners
      // that are attached below.
      if (!this.isInEditMode()) {
         this.initSliders();
         this.findViewById(R.id.camera_setting_aeb_top_ly).setOnClickListener(this.topClickListener);
         this.okButton = (Button)this.findViewById(R.id.aeb_ok_btn);
         this.okButton.setOnClickListener(this);
         this.nPhotosLayout = (LinearLayout)this.findViewById(R.id.camera_setting_aeb_nphotos_ly);
         this.nPhotosValueText = (TextView)this.findViewById(R.id.camera_setting_aeb_value_tv);
         this.nPhotosSeekBar = (SeekBar)this.findViewById(R.id.camera_setting_aeb_value_sb);
         this.nPhotosSeekBar.setOnSeekBarChangeListener(this.nPhotosSeekListener);
         this.offsetLayout = (LinearLayout)this.findViewById(R.id.camera_setting_aeb_offset_ly);
         this.offsetValueText = (TextView)this.findViewById(R.id.camera_setting_aeb_offset_value_tv);
         this.offsetSeekBar = (SeekBar)this.findViewById(R.id.camera_setting_aeb_offset_value_sb);
         this.offsetSeekBar.setOnSeekBarChangeListener(this.offsetSeekListener);
         // Initial state is the 3-photo step with offset 0; the offset range is 4 because the
         // count slider sits at step 0.
         this.maxPhotos = 0;
         this.setNPhotos(3);
         this.setOffset(0);
         super.onFinishInflate();
      }
   }

   public void show(boolean ignored) {
      // Acts only when not yet visible. Visibility is set before refreshFromCamera, which requires
      // isShown().
      if (this.getVisibility() != 0) {
         this.nPhotosLayout.setVisibility(VISIBLE);
         this.offsetLayout.setVisibility(VISIBLE);
         this.setVisibility(VISIBLE);
         this.refreshFromCamera();
      }

   }

   public void setNPhotos(int nphotos) {
      // The max is set before the progress, so the new step is not clamped by an older, smaller
      // max.
      this.nPhotosSeekBar.setMax(this.maxPhotos);
      this.nPhotos = nphotos;
      Log.d("AEBSettingsView", String.format("setting aeb nphotos slider to %d", this.nPhotos));
      this.nPhotosValueText.setText(String.valueOf(this.nPhotos));
      int i;
      // Count to step: 7 gives 2, 5 gives 1, and anything else gives 0, while the label still
      // shows the given count.
      if (this.nPhotos == 7) {
         i = 2;
      } else if (this.nPhotos == 5) {
         i = 1;
      } else {
         i = 0;
      }

      this.nPhotosSeekBar.setProgress(i);
      this.positionLabel(this.nPhotosValueText, this.nPhotosSeekBar, i, this.maxPhotos, false);
   }

   public void setOnThirdViewListener(CameraSettingsSubSubView.ThirdViewListener listener) {
      this.thirdViewListener = listener;
   }

   public void setOffset(int offset) {
      // The offset range is 0 to 4 steps when the count slider is at step 0, and fixed at 0
      // otherwise.
      this.offsetMax = this.nPhotosSeekBar.getProgress() == 0 ? 4 : 0;
      this.offsetSeekBar.setMax(this.offsetMax);
      this.offset = offset;
      Log.d("AEBSettingsView", String.format("setting aeb slider to %d", this.offset));
      this.offsetValueText.setText(String.format(Locale.US, "%.1f", VisionTools.stepsToEv(this.offset)));
      this.offsetSeekBar.setProgress(this.offset);
      this.positionLabel(this.offsetValueText, this.offsetSeekBar, this.offset, this.offsetMax, false);
   }

   public AEBSettingsView(Context context, AttributeSet atts, int defStyleAttr) {
      super(context, atts, defStyleAttr);
      this.context = context;
   }

   /**
    * Runs on the main looper and holds the view only weakly, so queued messages do not keep the
    * view alive and are dropped once it has been collected.
    */
   private static final class AEBSliderHandler extends Handler {
      private final WeakReference viewRef;

      @Override
      public void handleMessage(Message msg) {
         AEBSettingsView view = (AEBSettingsView)this.viewRef.get();
         if (view != null) {
            switch(msg.what) {
               // Re-reads the slider named by arg1 (0 for count, else offset) and applies its
               // current progress as a non-final update, which in turn queues the delayed 8192
               // send.
               case 4096:
                  SeekBar seekBar;
                  if (msg.arg1 == 0) {
                     seekBar = AEBSettingsView.getNPhotosSeekBar(view);
                  } else {
                     seekBar = AEBSettingsView.getOffsetSeekBar(view);
                  }

                  int progress = seekBar.getProgress();
                  AEBSettingsView.forwardSliderUpdate(view, msg.arg1, false, progress);
                  break;
               case 8192:
                  // A drag that rests for 50 ms sends its value to the camera.
                  view.startSendAeb();
            }
         }

      }

      private AEBSliderHandler(AEBSettingsView view) {
         super(Looper.getMainLooper());
         this.viewRef = new WeakReference(view);
      }
   }
}
