/*
 * Holds the lists a profile query fills in, profiles and their linked app entries, as a BaseInfo
 * result that callers cast back to this type. Both lists stay null until a setter supplies them,
 * so readers must check for null.
 */
package com.beldezo.profiles;

import com.beldezo.database.BaseInfo;
import com.beldezo.database.ProfileAppInfo;

import java.util.ArrayList;

public class ProfileModel extends BaseInfo {

    private ArrayList<ProfileInfo> profileList;
    private ArrayList<ProfileAppInfo> profileAppList;

    public ProfileModel(){
        profileList = null;
        profileAppList = null;
    }

    public ArrayList<ProfileInfo> getProfileList() {
        return profileList;
    }

    public void setProfileList(ArrayList<ProfileInfo> profileList) {
        this.profileList = profileList;
    }

    public ArrayList<ProfileAppInfo> getProfileAppList() {
        return profileAppList;
    }

    public void setProfileAppList(ArrayList<ProfileAppInfo> profileAppList) {
        this.profileAppList = profileAppList;
    }
}
