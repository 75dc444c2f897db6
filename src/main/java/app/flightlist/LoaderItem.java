/*
 * Immutable holder for one list row. The constructor stores its eight values without checks, so
 * nulls pass straight through to the getters.
 */
package app.flightlist;

import com.alnetra.visionplus.view.FlightListItemType;
import com.mibelio.litchipilot.data.defs.LCFlightType;

import java.util.Date;

/**
 * One row of LoadMissionDialog's list: a mission or POI file, or a folder ("up" for the parent).
 */
public class LoaderItem {
    private final String id;
    private final String name;
    private final String absolutePath;
    /**
     * May be null; LoaderItemsAdapter then leaves the date text empty.
     */
    private final Date lastUpdated;
    private final boolean up;
    private final FlightListItemType itemType;
    private final LCFlightType flightType;
    private final boolean shared;

    public LoaderItem(String id, String name, String absolutePath, Date lastUpdated, boolean up,
                      FlightListItemType itemType, LCFlightType flightType, boolean shared) {
        this.id = id;
        this.name = name;
        this.absolutePath = absolutePath;
        this.lastUpdated = lastUpdated;
        this.up = up;
        this.itemType = itemType;
        this.flightType = flightType;
        this.shared = shared;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public Date getLastUpdated() {
        // Returns the stored Date object itself, so a caller that changes it changes this item.
        return lastUpdated;
    }

    /**
     * True for the entry that leads out of the current folder.
     */
    public boolean isUp() {
        return up;
    }

    public FlightListItemType getItemType() {
        return itemType;
    }
}
