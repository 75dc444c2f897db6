/*
 * Dialog that lists saved mission or POI files, filters them by name, sorts them and loads or
 * deletes the selected one. onCreateView binds the views, and each onStart calls initList and then
 * setListeners. initList picks the directory from the app mode and starts reloadItems, which lists
 * the files on a worker thread and hands off to applyFilter on the UI thread. applyFilter rebuilds
 * items from the cached listing and the search text, and then sortItems orders them and refreshes
 * the adapter and count. Load and delete act on selectedIndex, which applyFilter resets on every
 * rebuild. The sort preference is stored on the hosting VisionPlusActivity.
 */
package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnetra.visionplus.manager.FileManager;
import com.alnetra.visionplus.view.FlightListItemType;
import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.data.defs.LCFlightType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.flightlist.LoaderItem;
import app.flightlist.LoaderItemsAdapter;

public class LoadMissionDialog extends DialogFragment implements OnClickListener, OnTouchListener {

    private LinearLayout loadLayout;
    private Button loadButton;
    private Button deleteButton;
    private ImageView closeImage;
    private ListView listView;

    /**
     * Backing list of the adapter. It is cleared and refilled in place, so the adapter sees the
     * changes after notifyDataSetChanged.
     */
    private final ArrayList<LoaderItem> items = new ArrayList<LoaderItem>();
    private LoaderItemsAdapter adapter;
    /**
     * -1 means nothing is selected. onItemClick sets it, and applyFilter resets it because
     * positions change when the list is rebuilt.
     */
    private int selectedIndex = -1;

    private File directory = null;
    /**
     * Last directory listing. It is written on the reloadItems worker thread and read by
     * applyFilter on the UI thread, and stays null until a scan returns a result.
     */
    private File[] files = null;

    private TextView countText;
    private View sortButton;

    // Pull to refresh
    private SwipeRefreshLayout swipeRefresh;

    // Search
    private View searchButton;
    private View searchRow;
    private EditText searchEdit;
    private Button clearButton;
    /**
     * Raw search text; applyFilter trims and lowercases it before matching.
     */
    private String searchQuery = "";
    /**
     * Kept so setListeners can detach the previous watcher. onStart can run more than once, and
     * each extra watcher would call applyFilter again.
     */
    private TextWatcher searchWatcher;
    private TextView loginText;


    public interface DismissListener {
        void onDismiss(DialogFragment dialog);
    }
    /**
     * Called from dismiss before the fragment is removed.
     */
    private DismissListener dismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.mission_load_dlg, container, false);

        loadLayout = view.findViewById(R.id.dlg_gs_load_ly);
        loadButton = view.findViewById(R.id.gsload_load_btn);
        deleteButton = view.findViewById(R.id.gsload_delete_btn);
        listView = view.findViewById(R.id.gsload_lv);
        closeImage = view.findViewById(R.id.dlg_gsload_titlebar_close_img);

        countText = view.findViewById(R.id.gsload_count_tv);
        sortButton = view.findViewById(R.id.gsload_sort_btn);

        // Search
        searchButton = view.findViewById(R.id.gsload_search_btn);
        searchRow = view.findViewById(R.id.gsload_search_row);
        searchEdit = view.findViewById(R.id.gsload_search_query);
        clearButton = view.findViewById(R.id.gsload_search_clear);

        // Pull to refresh - disabled
        swipeRefresh = view.findViewById(R.id.gsload_swipe_refresh);
        swipeRefresh.setEnabled(false);

        loginText = view.findViewById(R.id.dlg_gsload_titlebar_login_tv);

        return view;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false consumes no touch event.
        return false;
    }


    /**
     * The preference lives on the activity, so it outlasts this dialog. It defaults to date order
     * when the dialog is detached.
     */
    private boolean isSortByDate() {
        if (getActivity() == null) return true;
        return ((VisionPlusActivity) getActivity()).sortByDate;
    }

    private void setSortByDate(boolean sortByDate) {
        // When the dialog is detached, the new choice is silently not stored.
        if (getActivity() == null) return;
        ((VisionPlusActivity) getActivity()).sortByDate = sortByDate;
    }

    /**
     * Hiding the row also closes the keyboard, and showing it focuses the field and asks for the
     * keyboard.
     */
    private void toggleSearchRow() {
        if (searchRow == null) return;

        boolean visible = searchRow.getVisibility() == View.VISIBLE;
        if (visible) {
            hideKeyboard();
            searchRow.setVisibility(View.GONE);
            return;
        }

        searchRow.setVisibility(View.VISIBLE);
        if (searchEdit != null) {
            searchEdit.requestFocus();
            showKeyboard(searchEdit);
        }
    }

    private void showKeyboard(View v) {
        if (getActivity() == null || v == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        if (getActivity() == null || searchEdit == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    private void updateCount() {
        if (countText == null) return;

        int total = items.size();

        // An up entry at index 0 is not counted: five items with an up entry first shows four.
        // This relies on sortItems putting up entries first, and sortItems is the only caller.
        if (total > 0 && items.get(0).isUp()) {
            total -= 1;
        }

        // The plural form is chosen by total, and total is also the format argument.
        countText.setText(getResources().getQuantityString(R.plurals.items_count, total, total));
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // initList runs on every onStart, so each time the dialog becomes visible it gets a new
        // adapter and rescans the disk.
        initList();
        setListeners();
    }

    private void reloadItems() {
        Log.d("LoadDialogFrag", "reloadItemsFromDisk called");

        // Scan filesystem off the UI thread.
        new Thread(() -> {
            try {
                // listFiles returns null when the directory is missing or unreadable, and
                // applyFilter then shows an empty list. A null directory throws and is caught,
                // which leaves the previous listing in place.
                files = directory.listFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (getActivity() != null) {
                getActivity().runOnUiThread(this::applyFilter);
            }
        }).start();
    }

    private void sortItems() {
        final boolean sortByDate = isSortByDate();

        // Up entries come first. In date mode the newest come next, with ties broken by name. In
        // name mode folders come before files, then names are compared ignoring case. For example,
        // A at 10:00 and b at 11:00 sort as b, A by date and as A, b by name.
        Collections.sort(items, (a, b) -> {
            // Handle FOLDER/UP always on top
            boolean aIsFolder = a.getItemType() == FlightListItemType.FOLDER;
            boolean bIsFolder = b.getItemType() == FlightListItemType.FOLDER;

            boolean aUp = aIsFolder && a.isUp();
            boolean bUp = bIsFolder && b.isUp();

            if (aUp && !bUp) return -1;
            if (!aUp && bUp) return 1;

            // If sort by date: newest first
            if (sortByDate) {
                // With the descending compare, Long.MIN_VALUE puts entries without a date after
                // every dated one. Long.compare avoids the overflow that subtracting the
                // timestamps could cause.
                long aTs = a.getLastUpdated() != null ? a.getLastUpdated().getTime() : Long.MIN_VALUE;
                long bTs = b.getLastUpdated() != null ? b.getLastUpdated().getTime() : Long.MIN_VALUE;

                int cmp = Long.compare(bTs, aTs);
                if (cmp != 0) return cmp;
            } else {
                // If sort by alpha: keep folders first, then files
                if (aIsFolder != bIsFolder) {
                    return aIsFolder ? -1 : 1;
                }
            }

            // Default: name sorting
            return a.getName().compareToIgnoreCase(b.getName());
        });

        // Needs the adapter created in initList; calling this earlier would fail on a null
        // adapter.
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void applyFilter() {
        selectedIndex = -1;
        listView.clearChoices();
        items.clear();

        final String query = searchQuery != null ? searchQuery.trim().toLowerCase() : "";
        final boolean filterEnabled = !query.isEmpty();

        if (files != null) {
            // The flight type is decided once per rebuild, so every entry gets ORBIT in orbit mode
            // and WAYPOINT otherwise.
            boolean orbit = VisionPlusActivity.appMode != null && VisionPlusActivity.appMode == VisionPlusActivity.APP_MODE.ORBIT;

            for (File file : files) {
                // Exact, case-sensitive name match.
                if (file.getName().equals("__users")) continue;

                // Folders are not listed
                if (file.isDirectory()) {
                    continue;
                }

                String name = file.getName();
                // File.lastModified returns 0 when the time cannot be read, which gives the epoch
                // date.
                Date updated = new Date(file.lastModified());

                LCFlightType type = orbit ? LCFlightType.ORBIT : LCFlightType.WAYPOINT;

                // Filter matching: contains (case-insensitive)
                if (filterEnabled) {
                    String nameLower = name.toLowerCase();
                    if (!nameLower.contains(query)) continue;
                }

                // Every listed file becomes a FLIGHT entry with its absolute path and a null id.
                items.add(new LoaderItem(
                        null,
                        name,
                        file.getAbsolutePath(),
                        updated,
                        false,
                        FlightListItemType.FLIGHT,
                        type,
                        false
                ));
            }
        }

        // Reorder according to sort mode
        sortItems();
    }


    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void initList()
    {

        // Mission or POI?
        final boolean isMissionMode =
                (VisionPlusActivity.appMode != null && VisionPlusActivity.appMode == VisionPlusActivity.APP_MODE.WAYPOINT);

        // Only WAYPOINT mode uses "missions"; any other mode, including a null appMode, uses
        // "pois".
        directory = FileManager.INSTANCE.getExternalDir(isMissionMode ? "missions" : "pois");

        loginText.setVisibility(isMissionMode ? View.VISIBLE : View.GONE);

        adapter = new LoaderItemsAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, pos, id) -> onItemClick(adapterView, view, pos, id));

        // The scan is asynchronous, so the list stays empty until the worker thread posts
        // applyFilter.
        reloadItems();

        loadButton.setOnClickListener(v -> onLoadClick(v));
        deleteButton.setOnClickListener(v -> onDeleteClick(v));


    }

    private void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        LoaderItem item = items.get(pos);
        if (item.getItemType() == FlightListItemType.FOLDER) {
            listView.clearChoices();
            adapter.notifyDataSetChanged();
            listView.scrollTo(0, 0);

            // The folder id is read but not used; the list is rebuilt from the same directory
            if (item.isUp()) {
                String folderName = item.getId();
                if (folderName != null) {
                    folderName.isEmpty();
                }
            } else {
                item.getId();
            }

            applyFilter();
            return;
        } else {
            // Only flight entries become the selection used by load and delete.
            selectedIndex = pos;
        }
    }

    private void onLoadClick(View view)
    {
        // Only flight entries with a path are loaded. The path goes to the activity's loadMission in
        // waypoint mode and to loadPoi otherwise.
        if(selectedIndex != -1) {
            LoaderItem item = items.get(selectedIndex);
            if (item.getItemType() == FlightListItemType.FLIGHT && item.getAbsolutePath() != null) {
                String fileName = item.getAbsolutePath();
                if (VisionPlusActivity.appMode == VisionPlusActivity.APP_MODE.WAYPOINT)
                    ((VisionPlusActivity) getActivity()).loadMission(fileName);
                else
                    ((VisionPlusActivity) getActivity()).loadPoi(fileName);
            }
        }
    }

    /**
     * On success the rescan rebuilds the list and clears the selection. On failure the event is
     * only logged and the list is left as it was.
     */
    private void deleteFile(LoaderItem item, DialogInterface dialogInterface, int i) {
        File file = new File(item.getAbsolutePath());
        if (file.delete()) {
            reloadItems();
        } else {
            Log.d("LoadDialogFrag", "failed to delete " + file.getName());
        }
    }

    private void onDeleteClick(View view)
    {
        if(selectedIndex != -1 && getActivity() != null) {
            LoaderItem item = items.get(selectedIndex);
            // Folder entries and entries without a path return without asking for confirmation.
            if (item.getItemType() == FlightListItemType.FOLDER || item.getAbsolutePath() == null) return;

            // Confirming runs deleteFile; cancelling does nothing.
            VisionTools.showAlertDialogFromRes(getActivity(),
                R.string.confirm,
                R.string.load_delete_mission_confirm_msg,
                R.string.btn_dlg_ok,
                R.string.btn_dlg_cancel,
                (__, ___) -> deleteFile(item, __, ___),
                (__, ___) -> {},
                true);
        }
    }


    private void setListeners()
    {
        // Both views share this class as click handler, and onClick only reacts to the close image
        // id.
        loadLayout.setOnClickListener(this);

        closeImage.setOnClickListener(this);

        if (sortButton != null) {
            ((ImageButton) sortButton).setImageResource(isSortByDate() ? R.drawable.icon_clock_arrow_down_24 : R.drawable.icon_sort_by_alpha_24);
            sortButton.setOnClickListener(v -> onSortClick(v));
        }

        if (searchButton != null) {
            searchButton.setOnClickListener(v -> onSearchButtonClick(v));
        }

        if (clearButton != null) {
            clearButton.setOnClickListener(v -> onClearSearchClick(v));
        }

        if (searchEdit != null) {
            if (searchWatcher != null) searchEdit.removeTextChangedListener(searchWatcher);
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    searchQuery = s != null ? s.toString() : "";
                    applyFilter();
                }
                @Override
                public void afterTextChanged(Editable s) {}
            };
            searchEdit.addTextChangedListener(searchWatcher);
        }

        if (loginText != null) {
            loginText.setOnClickListener(v -> onLoginClick(v));
        }
    }

    /**
     * Closes this dialog and posts ShowLoadDialogTask on the event bus; what follows depends on
     * the subscribers.
     */
    private void onLoginClick(View view) {
        if (getActivity() instanceof VisionPlusActivity) {
            dismiss();
            Litchi.getEventBus().post(new VisionPlusActivity.ShowLoadDialogTask());
        }
    }

    /**
     * Flips the stored preference, shows the new mode's icon and re-sorts the current items
     * without rescanning.
     */
    private void onSortClick(View view) {
        boolean current = isSortByDate();
        setSortByDate(!current);
        ((ImageButton) sortButton).setImageResource(!current ? R.drawable.icon_clock_arrow_down_24 : R.drawable.icon_sort_by_alpha_24);
        sortItems();
    }

    private void onSearchButtonClick(View view)
    {
        toggleSearchRow();
    }

    private void onClearSearchClick(View view)
    {
        // Reset before setText, so the text watcher and the final applyFilter both see an empty
        // query.
        searchQuery = "";
        if (searchEdit != null) searchEdit.setText("");
        hideKeyboard();
        if (searchRow != null) searchRow.setVisibility(View.GONE);
        applyFilter();
    }



    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dlg_gsload_titlebar_close_img) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The listener runs before the fragment is removed. dismissAllowingStateLoss does not
        // throw when the state is already saved.
        if(dismissListener != null) dismissListener.onDismiss(this);
        super.dismissAllowingStateLoss();

        try {
            if (getFragmentManager() != null) {
                // popBackStack throws IllegalStateException after the state is saved, and that
                // exception is swallowed here.
                getFragmentManager().popBackStack();
            }
        } catch (IllegalStateException e) {
            // Ignored
        }

    }
}
