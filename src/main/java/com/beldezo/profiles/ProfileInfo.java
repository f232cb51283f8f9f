package com.beldezo.profiles;

import com.beldezo.database.BaseInfo;

/**
 * A profile record: its database id, its name and whether it is the activated profile.
 */
public class ProfileInfo extends BaseInfo {

    private int profileId;
    private String profileName;
    private boolean activated;

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
