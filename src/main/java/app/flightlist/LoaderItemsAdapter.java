package app.flightlist;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mibelio.litchifordji.R;

import java.util.ArrayList;

/**
 * Shows LoaderItems in a ListView: the file name and the date it was last changed. The adapter
 * wraps the caller's list, so changes to it show after notifyDataSetChanged.
 */
public class LoaderItemsAdapter extends ArrayAdapter<LoaderItem> {

    public LoaderItemsAdapter(Context context, ArrayList<LoaderItem> items) {
        super(context, R.layout.loader_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.loader_item, parent, false);
        LoaderItem item = getItem(position);
        ((TextView) view.findViewById(R.id.loader_item_name_tv)).setText(item.getName());
        ((TextView) view.findViewById(R.id.loader_item_date_tv)).setText(item.getLastUpdated() == null ? ""
                : DateFormat.getDateFormat(getContext()).format(item.getLastUpdated()) + " "
                + DateFormat.getTimeFormat(getContext()).format(item.getLastUpdated()));
        return view;
    }
}
