/*
 * Wraps a list of LocationLockInfo entries as a BaseInfo; the list starts null and the setter
 * keeps the given reference.
 */
package com.beldezo.locationlock;

import com.beldezo.database.BaseInfo;

import java.util.ArrayList;

public class LocationLockModel extends BaseInfo{

    private ArrayList<LocationLockInfo> locationLockList = null;

    public ArrayList<LocationLockInfo> getLocationLockList() {
        return locationLockList;
    }

    public void setLocationLockList(ArrayList<LocationLockInfo> locationLockList) {
        this.locationLockList = locationLockList;
    }
}
