package com.dalrotia.applockmodule;

import android.content.Context;

import java.util.List;

public interface ITrackDataHelper {
    /**
     * retrieve the app models of all locked applications
     *
     * @param context the context
     * @return the list of app model
     */
    List<IAppModel> getAppModels(Context context);

    /**
     * launch the appLockerActivity
     *
     * @param context the context
     * @param appModel   the locked app model
     */
    void launchAppLockActivity(Context context, IAppModel appModel);

    /**
     * Whether app locking is active. CopyOfTrackDataTask skips every check on a tick when this is
     * false.
     */
    boolean useAppLock(Context context);
}
