/*
 * Lets the user choose a burst photo count on one slider and sends it to the camera. Slider steps
 * map to counts through two static tables, step to count and back, which the constructor fills.
 * Drags go through a main-thread handler that re-reads the slider and schedules a delayed send,
 * while show() and refreshFromCamera() load the current count from the shared refresh event. The
 * OK button sends the count and notifies the third-view listener. A new count is published to the
 * rest of the app only after the camera accepts it.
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

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;
import com.mibelio.litchifordji.R;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.sdk.camera.Camera;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BurstSettingsView extends LinearLayout implements View.OnClickListener {
   /**
    * Step-to-count table: steps 0 to 4 map to BURST_COUNT_3, _5, _7, _10 and _14.
    */
   private static final HashMap indexToCount = new HashMap();
   /**
    * Reverse of indexToCount, used to place the thumb for a pushed count; it is created in the
    * static block and filled from indexToCount by the constructor.
    */
   private static final HashMap countToIndex;
   private Context context;
   private Button okButton;
   private View.OnClickListener topClickListener;
   private SeekBar.OnSeekBarChangeListener seekListener;
   private LinearLayout countLayout;
   private TextView valueText;
   private SeekBar valueSeekBar;
   private SettingsDefinitions.PhotoBurstCount count;
   /**
    * True while the thumb is held; it blocks refreshFromCamera and gates progress handling.
    */
   private boolean tracking;
   private BurstSettingsView.BurstSliderHandler handler;
   private int marginLeft;
   private int trackWidth;
   /**
    * Top slider step, set per camera in show(); 1 allows only the BURST_COUNT_3 and _5 steps.
    */
   private int maxCount;
   private CameraSettingsSubSubView.ThirdViewListener thirdViewListener;

   public BurstSettingsView(Context context, AttributeSet atts) {
      this(context, atts, 0);
   }

   static BurstSettingsView.BurstSliderHandler getHandler(BurstSettingsView view) {
      return view.handler;
   }

   static SeekBar getValueSeekBar(BurstSettingsView view) {
      return view.valueSeekBar;
   }

   static boolean isTracking(BurstSettingsView view) {
      return view.tracking;
   }

   static void setTracking(BurstSettingsView view, boolean value) {
      view.tracking = value;
   }

   static void forwardSliderUpdate(BurstSettingsView view, int slider, boolean isFinal, int newValue) {
      view.updateSlider(slider, isFinal, newValue);
   }

   /**
    * Only slider 0 exists here; any other value just cancels the pending send or schedules a new
    * one.
    */
   private void updateSlider(int slider, boolean isFinal, int newValue) {
      // Cancels a pending send, so each update restarts the 50 ms wait.
      this.handler.removeMessages(8192);
      if (slider == 0) {
         this.count = (SettingsDefinitions.PhotoBurstCount)indexToCount.get(newValue);
         Log.d("BurstSettingsView", String.format("setting mNPhotosValue from slider to %d", this.count.value()));
         this.valueText.setText(String.valueOf(this.count.value()));
         this.positionLabel(this.valueText, this.valueSeekBar, newValue, this.maxCount, false);
      }

      // A final update, sent when the thumb is released, schedules no send, and the cancel above
      // has removed any pending one, so the count then goes out through the OK button.
      if (!isFinal) {
         this.handler.sendMessageDelayed(this.handler.obtainMessage(8192, slider, newValue), 50L);
      }

   }

   private void initSliders() {
      int marginLeft = this.context.getResources().getDimensionPixelSize(R.dimen.camera_simple_marginleft);
      int marginRight = this.context.getResources().getDimensionPixelSize(R.dimen.camera_simple_marginright);
      this.marginLeft = marginLeft;
      // Track width is the panel width less both margins, e.g. a 300 px panel with 20 px margins
      // gives a 260 px track.
      this.trackWidth = this.context.getResources().getDimensionPixelSize(R.dimen.camera_setting_width) - marginLeft - marginRight;
      this.handler = new BurstSettingsView.BurstSliderHandler(this);
      this.topClickListener = (v) -> {
         this.onTopLayoutClicked(v);
      };
      this.seekListener = new SeekBar.OnSeekBarChangeListener() {
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags count. Replacing the queued 4096 message collapses many progress
            // events into one re-read on the main looper.
            if (fromUser && BurstSettingsView.isTracking(BurstSettingsView.this) && BurstSettingsView.getValueSeekBar(BurstSettingsView.this) == seekBar) {
               BurstSettingsView.getHandler(BurstSettingsView.this).removeMessages(4096);
               BurstSettingsView.getHandler(BurstSettingsView.this).sendMessageDelayed(BurstSettingsView.getHandler(BurstSettingsView.this).obtainMessage(4096, 0, 0), 0L);
            }

         }

         public void onStartTrackingTouch(SeekBar seekBar) {
            BurstSettingsView.setTracking(BurstSettingsView.this, true);
         }

         public void onStopTrackingTouch(SeekBar seekBar) {
            // Release clears tracking and applies the final position directly as a final update.
            BurstSettingsView.setTracking(BurstSettingsView.this, false);
            if (BurstSettingsView.getValueSeekBar(BurstSettingsView.this) == seekBar) {
               BurstSettingsView.getHandler(BurstSettingsView.this).removeMessages(4096);
               BurstSettingsView.forwardSliderUpdate(BurstSettingsView.this, 0, true, seekBar.getProgress());
            }

         }
      };
   }

   private void onTopLayoutClicked(View view) {
      if (R.id.camera_setting_burst_top_ly == view.getId()) {
         this.thirdViewListener.onThirdViewClicked(this, 0);
      }

   }

   private void onBurstCountSet(DJIError error) {
      // On success the count is copied into the shared refresh event and both events are posted;
      // on error nothing is published and the error is only logged.
      if (error == null) {
         Litchi.refreshEvent.photoBurstCount = this.count;
         Litchi.getEventBus().post(Litchi.refreshEvent);
         Litchi.getEventBus().post(new VisionPlusActivity.CaptureModeChangedEvent());
      } else {
         Log.d("BurstSettingsView", String.format("setPhotoBurstCount error: %s", error.getDescription()));
      }

   }

   private void sendBurstToCamera() {
      // Runs on the thread started by startSendBurst and does nothing when no camera is connected.
      Camera camera = Litchi.getCurrentCamera();
      if (camera != null) {
         camera.setPhotoBurstCount(this.count, (error) -> {
            this.onBurstCountSet(error);
         });
      }

   }

   private void startSendBurst() {
      Log.d("BurstSettingsView", String.format("going to set burst param to %d", this.count.value()));
      (new Thread(() -> {
         this.sendBurstToCamera();
      })).start();
   }

   private void setCountFromPush(SettingsDefinitions.PhotoBurstCount count) {
      Log.d("BurstSettingsView", String.format("setting burst nphotos from push to %d", count.value()));
      // A count outside the range from the step-0 count to the last step's count falls back to the
      // step-0 count, e.g. a value below that of BURST_COUNT_3 becomes BURST_COUNT_3.
      if (count.value() < ((SettingsDefinitions.PhotoBurstCount)indexToCount.get(0)).value() || count.value() > ((SettingsDefinitions.PhotoBurstCount)indexToCount.get(indexToCount.size() - 1)).value()) {
         count = (SettingsDefinitions.PhotoBurstCount)indexToCount.get(0);
      }

      this.count = count;
      this.valueText.setText(String.valueOf(count.value()));
      // The thumb step is the reverse-table entry for the count, e.g. BURST_COUNT_10 gives step 3.
      int index = (Integer)countToIndex.get(this.count);
      this.valueSeekBar.setProgress(index);
      this.positionLabel(this.valueText, this.valueSeekBar, index, this.maxCount, false);
   }

   // Centers the value label above the slider position.
   private void positionLabel(TextView label, SeekBar thumb, int prog, int range, boolean not_used) {
      int real_track_width = this.trackWidth;
      MarginLayoutParams mlp = (MarginLayoutParams)label.getLayoutParams();
      // Same label formula as elsewhere, e.g. a 260 px track, step 2 of 4, margin 20 and a 30 px
      // label give 260*12/24 = 130, then 130 + 20 - 15 = 135.
      int new_left_margin = real_track_width * (prog + 10) / (range + 20) + this.marginLeft - label.getMeasuredWidth() / 2;
      if (new_left_margin != mlp.leftMargin) {
         mlp.leftMargin = new_left_margin;
         label.setLayoutParams(mlp);
      }

   }

   public void refreshFromCamera() {
      // Skipped when hidden or while dragging; a null pushed count falls back to the step-0 count.
      if (this.isShown() && !this.tracking) {
         SettingsDefinitions.PhotoBurstCount count = Litchi.refreshEvent.photoBurstCount != null ? Litchi.refreshEvent.photoBurstCount : (SettingsDefinitions.PhotoBurstCount)indexToCount.get(0);
         this.setCountFromPush(count);
      }

   }

   public void hide(boolean ignored) {
      if (this.getVisibility() != View.GONE) {
         this.setVisibility(GONE);
      }

   }

   public void onClick(View v) {
      // OK button: sends the count, then notifies the third-view listener, which must already be
      // set.
      this.startSendBurst();
      this.thirdViewListener.onThirdViewClicked(this, 0);
   }

   protected void onFinishInflate() {
      // In edit mode nothing is wired. initSliders runs first because it creates the handler and
      // the listeners attached below; the slider max and the shown count are set later in show().
      if (!this.isInEditMode()) {
         this.initSliders();
         this.findViewById(R.id.camera_setting_burst_top_ly).setOnClickListener(this.topClickListener);
         this.okButton = (Button)this.findViewById(R.id.burst_ok_btn);
         this.okButton.setOnClickListener(this);
         this.countLayout = (LinearLayout)this.findViewById(R.id.camera_setting_burst_nphotos_ly);
         this.valueText = (TextView)this.findViewById(R.id.camera_setting_burst_value_tv);
         this.valueSeekBar = (SeekBar)this.findViewById(R.id.camera_setting_burst_value_sb);
         this.valueSeekBar.setOnSeekBarChangeListener(this.seekListener);
         super.onFinishInflate();
      }
   }

   public void show(boolean ignored) {
      if (this.getVisibility() != View.VISIBLE) {
         // Per camera type the top step is 1, 2 or 4. setMax runs before refreshFromCamera so the
         // pushed count's step is not clamped by an older max, and visibility is set first because
         // refreshFromCamera needs isShown().
         this.maxCount = 1;
         if (Litchi.isAirOrMavic2ZoomCamera()) {
            this.maxCount = 2;
         } else if (Litchi.isPhantom4Camera()) {
            this.maxCount = 4;
         }

         this.valueSeekBar.setMax(this.maxCount);
         this.countLayout.setVisibility(VISIBLE);
         this.setVisibility(VISIBLE);
         this.refreshFromCamera();
      }

   }

   public void setOnThirdViewListener(CameraSettingsSubSubView.ThirdViewListener listener) {
      this.thirdViewListener = listener;
   }

   public BurstSettingsView(Context context, AttributeSet atts, int defStyleAttr) {
      super(context, atts, defStyleAttr);
      this.topClickListener = null;
      this.seekListener = null;
      this.valueText = null;
      this.valueSeekBar = null;
      this.tracking = false;
      this.handler = null;
      this.marginLeft = 0;
      this.trackWidth = 0;
      this.maxCount = 1;
      this.thirdViewListener = null;
      this.context = context;
      // Every instance writes the same entries into the shared tables, so building another view
      // leaves them unchanged.
      indexToCount.put(0, SettingsDefinitions.PhotoBurstCount.BURST_COUNT_3);
      indexToCount.put(1, SettingsDefinitions.PhotoBurstCount.BURST_COUNT_5);
      indexToCount.put(2, SettingsDefinitions.PhotoBurstCount.BURST_COUNT_7);
      indexToCount.put(3, SettingsDefinitions.PhotoBurstCount.BURST_COUNT_10);
      indexToCount.put(4, SettingsDefinitions.PhotoBurstCount.BURST_COUNT_14);
      for (Map.Entry entry : (Set<Map.Entry>) indexToCount.entrySet()) {
         countToIndex.put((SettingsDefinitions.PhotoBurstCount)entry.getValue(), (Integer)entry.getKey());
      }

      // The starting count is the step-0 entry until a push or a drag replaces it.
      this.count = (SettingsDefinitions.PhotoBurstCount)indexToCount.get(0);
   }

   static {
      // Only allocation happens here; the entries are added by the constructor.
      countToIndex = new HashMap();
   }

   /**
    * Runs on the main looper and holds the view weakly, so messages for a collected view are
    * dropped.
    */
   private static final class BurstSliderHandler extends Handler {
      private final WeakReference viewRef;

      @Override
      public void handleMessage(Message msg) {
         BurstSettingsView view = (BurstSettingsView)this.viewRef.get();
         if (view != null) {
            switch(msg.what) {
               case 4096:
                  // arg1 is passed on, but the single value slider is always the one re-read.
                  int progress = BurstSettingsView.getValueSeekBar(view).getProgress();
                  BurstSettingsView.forwardSliderUpdate(view, msg.arg1, false, progress);
                  break;
               case 8192:
                  // A drag that rests for 50 ms sends its value to the camera.
                  view.startSendBurst();
            }
         }

      }

      private BurstSliderHandler(BurstSettingsView view) {
         super(Looper.getMainLooper());
         this.viewRef = new WeakReference(view);
      }
   }
}
