/*
 * Spinner adapter over three privacy options, 0, 1 and 2. Each value indexes both a string array
 * for its label and a typed array for its icon, and the closed view and the drop-down rows get
 * identical styling.
 */
package com.alnetra.visionplus;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mibelio.litchifordji.R;

import java.util.Arrays;

public class PrivacyAdapter extends ArrayAdapter<Integer> {
    private Context context;

    public PrivacyAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        addAll(Arrays.asList(0, 1, 2));
    }

    /**
     * The option value is an index into both resource arrays, so each array needs at least three
     * entries in matching order. An icon id of 0 means no drawable, and the TypedArray is recycled
     * once the id has been read.
     */
    private void bindPrivacyOption(int position, TextView view) {
        final Integer privacyOpt = getItem(position);
        view.setText(context.getResources().getStringArray(R.array.fb_privacy_strings)[privacyOpt]);
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.fb_privacy_icons);
        int iconResId = typedArray.getResourceId(privacyOpt, 0);
        view.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        typedArray.recycle();
        view.setCompoundDrawablePadding(10);
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        view.setTextSize(18);
        view.setTextColor(0xFF000000);
    }

    /**
     * super.getDropDownView must return a TextView, so the layout resource given to the
     * constructor needs a TextView root.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView)super.getDropDownView(position, convertView, parent);
        bindPrivacyOption(position, textView);
        return textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView)super.getView(position, convertView, parent);
        bindPrivacyOption(position, textView);
        return textView;
    }
}
