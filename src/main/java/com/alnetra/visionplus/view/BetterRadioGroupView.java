/*
 * A radio group whose checkSilently changes the checked button without firing the change listener,
 * by detaching the first registered listener and then reattaching it.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class BetterRadioGroupView extends RadioGroup {
   private RadioGroup.OnCheckedChangeListener checkedListener = null;

   public BetterRadioGroupView(Context context, AttributeSet atts) {
      super(context, atts);
   }

   public void checkSilently(int id) {
      this.setOnCheckedChangeListener(null);
      this.check(id);
      this.setOnCheckedChangeListener(this.checkedListener);
   }

   @Override
   public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
      // Only the first listener is remembered, so the null that checkSilently passes never
      // replaces it.
      if (this.checkedListener == null) {
         this.checkedListener = listener;
      }

      super.setOnCheckedChangeListener(listener);
   }
}
