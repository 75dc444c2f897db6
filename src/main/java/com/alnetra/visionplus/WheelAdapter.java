/*
 * Adapter for a wheel of integer positions. setRange replaces the values with 0 up to count minus
 * 1 and notifies the view. getView only inflates the row layout and binds nothing to the position.
 */
package com.alnetra.visionplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mibelio.litchifordji.R;

import java.util.ArrayList;

public class WheelAdapter extends BaseAdapter {

    private ArrayList values = new ArrayList();
    private LayoutInflater inflater;

    public WheelAdapter(Context context) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The values are 0 up to count minus 1, so this returns the position itself; a position
     * outside that range throws.
     */
    public Integer getItem(int position) {
        return (Integer)values.get(position);
    }

    public void setRange(int minFocal, int maxFocal) {
        // count = ceil((maxFocal - minFocal) / VisionPlusActivity.focalLengthStep), clamped to
        // between 10 and 100. A quotient of 4.2 rounds up to 5 and is then raised to 10. A
        // negative span also gives 10.
        int count = (int)Math.max(10, Math.min(100, Math.ceil((maxFocal-minFocal)*1.0f/ VisionPlusActivity.focalLengthStep)));
        ArrayList al = new ArrayList();
        for(int i=0;i<count;i++) {
            al.add(i);
        }
        values = al;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is returned unchanged.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.manualfocus_wheel_row, parent, false);
        }
        return convertView;
    }

}
