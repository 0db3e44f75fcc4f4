/*
 * Holds one process-wide list of checked Location objects and a static add-mode flag. addLocation
 * and removeLocation change the list, raise LOCATION_ADD_CHANGED on MainContext.sController with
 * the location, position and an added flag, and turn add mode on. The add overloads and
 * resetLocationList change the list without raising events. closeAddMode turns the mode off and
 * empties the list. getInstance creates the instance on first call.
 */
package com.jalrarex.brinenex.app;

import com.jalrarex.brinenex.common.controller.MainContext;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.model.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationAddManager {

    /**
     * getCheckedList hands out this list itself, so callers' changes show up here.
     */
    private ArrayList<Location> mCheckedList = new ArrayList<Location>();
    private static LocationAddManager instance;

    private static boolean isLocationAddMode = false;

    private LocationAddManager(){}

    public static LocationAddManager getInstance() {
        if (instance == null) {
            instance = new LocationAddManager();
        }
        return instance;
    }

    public boolean getLocationAddMode() {
        return isLocationAddMode;
    }

    public void changeLocation(Location location, int position, boolean isAdd) {
        if (isAdd) {
            addLocation(location, position);
        } else {
            removeLocation(location, position);
        }
    }
    public void addLocation(Location location) {
        // Forwards position -2, which goes into the raised event unchanged.
        addLocation(location, -2);
    }

    /**
     * Converts through LocationUtil and appends without a duplicate check or event, unlike
     * addLocation.
     */
    public void add(LocationTransport locationTransport) {
        if (locationTransport != null) {
            final Location location = LocationUtil.toLocation(locationTransport);
            mCheckedList.add(location);
        }
    }

    public void add(LocationMemo locationMemo) {
        if (locationMemo != null) {
            final Location location = LocationUtil.toLocation(locationMemo);
            mCheckedList.add(location);
        }
    }

    public void addLocation(Location location, int position) {
        // A null or already-checked location, matched by equals, is neither added nor announced.
        // Add mode is opened either way.
        if (location != null && !isLocationChecked(location)) {
            mCheckedList.add(location);
            MainContext.sController.raiseEvent(MainContext.MainEvent.LOCATION_ADD_CHANGED, location, position, true);
        }
        openAddMode();
    }

    public void removeLocation(Location location) {
        removeLocation(location, -2);
    }

    /**
     * Removes the first equal entry. The event is raised even when the location was not in the
     * list.
     */
    public void removeLocation(Location location, int position) {
        if (location != null && mCheckedList != null) {
            mCheckedList.remove(location);
            MainContext.sController.raiseEvent(MainContext.MainEvent.LOCATION_ADD_CHANGED, location, position, false);
        }
        openAddMode();
    }

    /**
     * A null argument leaves the list untouched.
     */
    public void resetLocationList(List<Location> locations) {
        if (locations != null) {
            mCheckedList.clear();
            mCheckedList.addAll(locations);
        }
    }

    public ArrayList<Location> getCheckedList() {
        return mCheckedList;
    }

    public void clearAll() {
        if (mCheckedList != null) {
            mCheckedList.clear();
        }
    }

    public boolean isLocationChecked(Location location) {
        return mCheckedList != null && mCheckedList.contains(location);
    }

    public void openAddMode() {
        if (!isLocationAddMode) {
            isLocationAddMode = true;
        }
    }

    /**
     * Always clears the checked list, even when add mode was already off.
     */
    public void closeAddMode() {
        if (isLocationAddMode) {
            isLocationAddMode = false;
        }
        clearAll();
    }
}
