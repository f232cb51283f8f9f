package com.beldezo.database;

import com.dalrotia.applockmodule.IAppModel;

/**
 * A locked application row: database id, label, package, process and the time of the last
 * successful unlock. The password time is "-1" until an unlock is recorded.
 */
public class LockedApplicationInfo extends BaseInfo implements IAppModel {

    private int dbId;
    private String appName;
    private String appPackageName;
    private String processName;
    private String appPasswordTime = "-1";

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    @Override
    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getAppPasswordTime() {
        return appPasswordTime;
    }

    public void setAppPasswordTime(String appPasswordTime) {
        this.appPasswordTime = appPasswordTime;
    }
}
