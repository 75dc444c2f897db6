/*
 * Lists Locales in a spinner, showing each one by its display name in Litchi.appLocale. The closed
 * spinner uses one layout and the dropdown rows use another. Both view methods reuse a recycled
 * view when one is given and inflate a new one only otherwise.
 */
package com.alnetra.visionplus.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnetra.visionplus.Litchi;
import com.mibelio.litchifordji.R;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleArrayAdapter extends ArrayAdapter {
    private ArrayList locales;
    private Context context;
    private final LayoutInflater inflater;

    public LocaleArrayAdapter(Context context, int textViewResourceId, ArrayList locales) {
        super(context, textViewResourceId, locales);

        this.context = context;
        this.locales = locales;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Locale getItem(int i) {
        return (Locale)locales.get(i);

    }
    public int getCount() {
        return locales.size();
    }

    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        if (cnvtView == null)
            cnvtView = inflater.inflate(R.layout.my_simple_spinner_dropdown_item, prnt, false);

        TextView l = (TextView) cnvtView.findViewById(R.id.spinnerText);
        l.setText(((Locale)locales.get(position)).getDisplayName(Litchi.appLocale));

        return cnvtView;
    }

    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        if (cnvtView == null)
            cnvtView = inflater.inflate(R.layout.custom_spinner_item, prnt, false);

        // The root of custom_spinner_item is cast directly, so it must be a TextView; the dropdown
        // layout instead finds its TextView under spinnerText.
        TextView l = (TextView) cnvtView;
        l.setText(((Locale)locales.get(pos)).getDisplayName(Litchi.appLocale));

        return cnvtView;
    }

    /**
     * The id is simply the position.
     */
    public long getItemId(int position) {
        return position;
    }
}
