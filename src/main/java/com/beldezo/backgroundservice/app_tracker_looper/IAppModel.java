/*
 * Declares the bundle key strings and the package-name and process-name accessors an app model
 * provides.
 */
package com.beldezo.backgroundservice.app_tracker_looper;

public interface IAppModel {
    public final String IS_PROFILE_APP_BUNDLE_KEY = "isProfileAppBundleKey";
    public final String APP_PACKAGE_NAME_BUNDLE_KEY = "appPackageNameBundleKey";
    public final String DB_ID_BUNDLE_KEY = "dbIdBundleKey";

    public String getAppPackageName();

    public String getProcessName();

}
