package com.beldezo.landing;

/**
 * An installed, launchable application as listed on the landing screen: label, package, process,
 * icon bytes, the section it is shown under and whether it is locked. The app type decides the
 * section: 0 (not set) or ADVANCE_APPLICATION go to the advanced section.
 */
public class InstalledAppInfo {

    public static final int ADVANCE_APPLICATION = 1;
    public static final int SYSTEM_APPLICATION = 2;
    public static final int THIRD_PARTY_APPLICATION = 3;

    private String appName;
    private String appPackageName;
    private String processName;
    private int appType;
    private byte[] appIcon;
    private String appTitle;
    private boolean locked;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public byte[] getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(byte[] appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
