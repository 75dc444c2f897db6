/*
 * A switch whose setCheckedSilently changes its state without firing the change listener, by
 * detaching the first registered listener and then reattaching it.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class BetterSwitchView extends Switch {
   private OnCheckedChangeListener checkedListener = null;

   public BetterSwitchView(Context context, AttributeSet atts) {
      super(context, atts);
   }

   public void setCheckedSilently(boolean isChecked) {
      this.setOnCheckedChangeListener(null);
      this.setChecked(isChecked);
      this.setOnCheckedChangeListener(this.checkedListener);
   }

   @Override
   public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
      // Only the first listener is kept, so the null set during a silent change never replaces it.
      if (this.checkedListener == null) {
         this.checkedListener = listener;
      }

      super.setOnCheckedChangeListener(listener);
   }
}
