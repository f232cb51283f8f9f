/*
 * Tracked app model exposing process and package names, plus the Bundle keys used to pass it.
 */
package com.dalrotia.applockmodule;

public interface IAppModel {

    String getProcessName();

    String getAppPackageName();

    String APP_PACKAGE_NAME_BUNDLE_KEY = "appPackageNameBundleKey";
    String IS_PROFILE_APP_BUNDLE_KEY = "isProfileAppBundleKey";
    String DB_ID_BUNDLE_KEY = "dbIdBundleKey";
}
