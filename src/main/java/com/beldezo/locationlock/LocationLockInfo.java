/*
 * Serializable record of one location lock: its id, title, Wi-Fi network name and network id, and
 * the names and ids of the near and away profiles, all held as strings, plus an active flag. The
 * detail screen receives it as an intent extra, parses the profile ids as integers, and stores it
 * through DatabaseManager.updateLocationLock.
 */
package com.beldezo.locationlock;

import com.beldezo.database.BaseInfo;

import java.io.Serializable;

public class LocationLockInfo extends BaseInfo implements Serializable {
    /**
     * Fixed serialization version; changing it makes instances serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 3L;

    /**
     * Strings start empty rather than null, so the getters return empty text for fields never set.
     */
    private String lockId = "";
    private String lockTitle = "";
    private String lockHotspot = "";
    private String lockHotspotId = "";
    private String lockNearProfileName = "";
    private String lockNearProfileId = "";
    private String lockAwayProfileName = "";
    private String lockAwayProfileId = "";
    /**
     * Starts true; the detail screen overwrites it on every save with whether the chosen network
     * is the one currently connected.
     */
    private boolean active = true;


    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public String getLockTitle() {
        return lockTitle;
    }

    public void setLockTitle(String lockTitle) {
        this.lockTitle = lockTitle;
    }

    public String getLockHotspot() {
        return lockHotspot;
    }

    public void setLockHotspot(String lockHotspot) {
        this.lockHotspot = lockHotspot;
    }

    public String getLockHotspotId() {
        return lockHotspotId;
    }

    public void setLockHotspotId(String lockHotspotId) {
        this.lockHotspotId = lockHotspotId;
    }

    public String getLockNearProfileName() {
        return lockNearProfileName;
    }

    public void setLockNearProfileName(String lockNearProfileName) {
        this.lockNearProfileName = lockNearProfileName;
    }

    public String getLockNearProfileId() {
        return lockNearProfileId;
    }

    public void setLockNearProfileId(String lockNearProfileId) {
        this.lockNearProfileId = lockNearProfileId;
    }

    public String getLockAwayProfileName() {
        return lockAwayProfileName;
    }

    public void setLockAwayProfileName(String lockAwayProfileName) {
        this.lockAwayProfileName = lockAwayProfileName;
    }

    public String getLockAwayProfileId() {
        return lockAwayProfileId;
    }

    public void setLockAwayProfileId(String lockAwayProfileId) {
        this.lockAwayProfileId = lockAwayProfileId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
