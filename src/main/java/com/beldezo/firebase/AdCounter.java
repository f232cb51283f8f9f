/*
 * Decides whether each ad placement should show. Show rates are read once from Firebase Remote
 * Config into a lazily created singleton, and per-placement counters are kept in LockerUtil
 * preferences. Callers bump a placement's counter with its increment method when the event
 * happens, then ask the matching isShow method. A rate of 0 turns the placement off; otherwise an
 * ad shows when the stored count is a multiple of the rate. Most checks first return false for
 * users with the no-ads purchase or within 48 hours of first install. showBannerOnLockManager
 * picks Tappx or AdMob from config and attaches that banner to a given container.
 */
package com.beldezo.firebase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.beldezo.in_app_billing.GoPremiumActivity;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.beldezo.videovault.VideoVaultDetailActivity;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxBanner;
import com.tappx.sdk.android.TappxBannerListener;

public class AdCounter {

    private static final String TAG = "AdCounter";

    /**
     * Preference keys for the per-placement counters. Each counter is stored as an int and reads
     * as 0 until its first increment, so a fresh install starts every placement at count 0.
     */
    private static final String PREF_COUNTER_LOCK_SCREEN_BANNER = "lockScreenBannerCounter";
    private static final String PREF_COUNTER_EVERY_PAGE_BANNER = "bannerOnEveryPageCounter";
    private static final String PREF_COUNTER_PHOTO_VAULT_ON_RETURN = "whenWeReturnFromPhotoVaultDetailsActivityBackToVault";
    private static final String PREF_COUNTER_VIDEO_VAULT_ON_RETURN = "whenWeReturnFromVideoVaultDetailsActivityBackToVault";
    private static final String PREF_COUNTER_DOC_VAULT_ON_RETURN = "whenWeReturnFromDoVaultDetailActivityBackToVault";
    private static final String PREF_COUNTER_PHOTO_VAULT_ON_EXIT = "whenWeExitFromAppInPhotoVault";
    private static final String PREF_COUNTER_VIDEO_VAULT_ON_EXIT = "whenWeExitFromAppInVideoVault";
    private static final String PREF_COUNTER_DOC_VAULT_ON_EXIT = "whenWeExitFromAppInDocVault";
    private static final String PREF_COUNTER_VIDEO_PLAYER_ON_EXIT = "whenUserExitsTheVideoPlayer";
    private static final String PREF_COUNTER_UNINSTALL_BUTTON = "whenUserPressUninstallButtonInSettings";
    private static final String PREF_COUNTER_ON_APP_EXIT = "whenUserExitsTheApp";
    private static final String PREF_COUNTER_ON_PROTECTED_APP_CLOSED= "whenUserClosesProtectedApp";

    /**
     * Static methods lock on the class, while the counter and check methods lock on the current
     * instance, so a rebuilt instance does not share a lock with the old one.
     */
    private static AdCounter instance;

    /**
     * Remote config is read only when the instance is built here. Values fetched afterwards are
     * not seen until refreshInstance runs.
     */
    public static synchronized AdCounter getInstance() {
        if (instance == null) {
            instance = new AdCounter();
        }
        return instance;
    }

    /**
     * Rebuilds the singleton so every rate is read again from remote config. Counters live in
     * preferences, so they carry over unchanged. Code that kept a reference to the old instance
     * keeps its old rates.
     */
    public static synchronized void refreshInstance() {
        instance = null;
        instance = getInstance();
    }

    /**
     * Converted in isItFreeOfAdsTrialPeriod to 48 * 60 * 60 * 1000 = 172,800,000 ms, which still
     * fits in int arithmetic.
     */
    private static final int FREE_OF_ADS_TRIAL_PERIOD_IN_HOURS = 48;
    /**
     * Defaults apply only when RemoteConfigUtil returns null. A rate of 0 disables the placement,
     * 1 shows on every check, and N shows whenever the counter is a multiple of N.
     */
    private long SHOW_RATE_LOCK_SCREEN_BANNER = 1;
    private long SHOW_RATE_EVERY_PAGE_BANNER = 1;
    private long SHOW_RATE_PHOTO_VAULT_ON_RETURN = 0;
    private long SHOW_RATE_VIDEO_VAULT_ON_RETURN = 0;
    private long SHOW_RATE_DOC_VAULT_ON_RETURN = 0;
    private long SHOW_RATE_PHOTO_VAULT_ON_EXIT = 0;
    private long SHOW_RATE_VIDEO_VAULT_ON_EXIT = 0;
    private long SHOW_RATE_DOC_VAULT_ON_EXIT = 0;
    private long SHOW_RATE_VIDEO_PLAYER_ON_EXIT = 10;
    private long SHOW_RATE_UNINSTALL_BUTTON = 1;
    private long SHOW_RATE_ON_APP_EXIT = 0;
    private long SHOW_RATE_ON_PROTECTED_APP_CLOSED = 0;
    /**
     * A value of 1 selects Tappx and 0 selects AdMob. Any other value makes
     * showBannerOnLockManager show nothing.
     */
    private long SELECT_BANNER_HOST_FOR_LM = 0;

    /**
     * Every rate is replaced by its remote config value, so the field initializers do not apply
     * once config is present.
     */
    private AdCounter() {
        FirebaseRemoteConfig firebaseRemoteConfig = RemoteConfigUtil.getRemoteConfig();
        // With no config object, the constructor returns early and every field keeps its
        // initializer default.
        if (firebaseRemoteConfig == null) {
            return;
        }
        // Firebase getLong yields 0 for a key with no remote or in-app default value, so an unset
        // key silently disables its placement.
        SHOW_RATE_PHOTO_VAULT_ON_RETURN = firebaseRemoteConfig.getLong("show_rate_photo_vault_on_return");
        SHOW_RATE_VIDEO_VAULT_ON_RETURN = firebaseRemoteConfig.getLong("show_rate_video_vault_on_return");
        SHOW_RATE_DOC_VAULT_ON_RETURN = firebaseRemoteConfig.getLong("show_rate_doc_vault_on_return");
        SHOW_RATE_LOCK_SCREEN_BANNER = firebaseRemoteConfig.getLong("show_rate_lock_screen_banner");
        SHOW_RATE_EVERY_PAGE_BANNER = firebaseRemoteConfig.getLong("show_rate_every_page_banner");
        SHOW_RATE_UNINSTALL_BUTTON = firebaseRemoteConfig.getLong("show_rate_uninstall_button");
        SHOW_RATE_PHOTO_VAULT_ON_EXIT = firebaseRemoteConfig.getLong("show_rate_photo_vault_on_exit");
        SHOW_RATE_VIDEO_VAULT_ON_EXIT = firebaseRemoteConfig.getLong("show_rate_video_vault_on_exit");
        SHOW_RATE_DOC_VAULT_ON_EXIT = firebaseRemoteConfig.getLong("show_rate_doc_vault_on_exit");
        SHOW_RATE_VIDEO_PLAYER_ON_EXIT = firebaseRemoteConfig.getLong("show_rate_video_player_on_exit");
        SHOW_RATE_ON_APP_EXIT = firebaseRemoteConfig.getLong("show_rate_on_app_exit");
        SHOW_RATE_ON_PROTECTED_APP_CLOSED = firebaseRemoteConfig.getLong("show_rate_on_protected_app_closed");
        SELECT_BANNER_HOST_FOR_LM = firebaseRemoteConfig.getLong("select_banner_host_on_lock_manager");
    }

    /**
     * Adds 48 hours to the package's firstInstallTime and compares it with the current clock. For
     * example, an app installed at time T gets true until T + 172,800,000 ms. If the package
     * lookup fails, the error is printed and false is returned, so ads are allowed.
     */
    public static boolean isItFreeOfAdsTrialPeriod(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if ((packageInfo.firstInstallTime + (FREE_OF_ADS_TRIAL_PERIOD_IN_HOURS * 60 * 60 * 1000)) > System.currentTimeMillis()) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The read and the write are separate steps. Synchronizing on the instance keeps two
     * increments through the singleton from both reading the same value and losing a count.
     * apply() persists the value asynchronously.
     */
    public synchronized void incrementLockScreenCounter(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_LOCK_SCREEN_BANNER, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_LOCK_SCREEN_BANNER, ++count).apply();
    }

    /**
     * Only reads the counter and never increments it; the caller must call
     * incrementLockScreenCounter itself. Trace with rate 3: counter 0 gives true, 1 and 2 give
     * false, 3 gives true. Because counters start at 0, the first check after install passes.
     */
    public synchronized boolean isShowLockScreenBanner(Context context) {
        if (GoPremiumActivity.isNoAds(context) || isItFreeOfAdsTrialPeriod(context)) {
            return false;
        } else {
            if (SHOW_RATE_LOCK_SCREEN_BANNER == 0) {
                return false;
            } else {
                int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_LOCK_SCREEN_BANNER, 0);
                // The int counter is widened to long before the modulo with the long rate.
                if (counter % SHOW_RATE_LOCK_SCREEN_BANNER == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void incrementEveryPageBannerCounter(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_EVERY_PAGE_BANNER, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_EVERY_PAGE_BANNER, ++count).apply();
    }

    /**
     * Same gate as the lock screen banner, with its own counter. With the default rate of 1, every
     * check passes once the no-ads and trial conditions clear.
     */
    public synchronized boolean isShowEveryPageBanner(Context context) {
        if (GoPremiumActivity.isNoAds(context) || isItFreeOfAdsTrialPeriod(context)) {
            return false;
        } else {
            if (SHOW_RATE_EVERY_PAGE_BANNER == 0) {
                return false;
            } else {
                int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_EVERY_PAGE_BANNER, 0);
                if (counter % SHOW_RATE_EVERY_PAGE_BANNER == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void incrementPhotoVaultOnReturn(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_PHOTO_VAULT_ON_RETURN, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_PHOTO_VAULT_ON_RETURN, ++count).apply();
    }

    /**
     * The default rate here is 0, so this placement is off unless remote config supplies a nonzero
     * rate.
     */
    public synchronized boolean isShowPhotoVaultOnReturn(Context context) {
        if (GoPremiumActivity.isNoAds(context) || isItFreeOfAdsTrialPeriod(context)) {
            return false;
        } else {
            if (SHOW_RATE_PHOTO_VAULT_ON_RETURN == 0) {
                return false;
            } else {
                int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_PHOTO_VAULT_ON_RETURN, 0);
                if (counter % SHOW_RATE_PHOTO_VAULT_ON_RETURN == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void incrementVideoVaultOnReturn(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_VIDEO_VAULT_ON_RETURN, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_VIDEO_VAULT_ON_RETURN, ++count).apply();
    }

    /**
     * Adds one condition beyond the usual gate: a static flag on VideoVaultDetailActivity. That
     * flag is consulted only after the rate is known to be nonzero.
     */
    public synchronized boolean isShowVideoVaultOnReturn(Context context) {
        if (GoPremiumActivity.isNoAds(context) || isItFreeOfAdsTrialPeriod(context)) {
            return false;
        } else {
            if (SHOW_RATE_VIDEO_VAULT_ON_RETURN == 0) {
                return false;
            } else {
                // No ad once a video has been opened
                if (VideoVaultDetailActivity.atLeastOneVideoWasOpened) {
                    return false;
                }
                int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_VIDEO_VAULT_ON_RETURN, 0);
                if (counter % SHOW_RATE_VIDEO_VAULT_ON_RETURN == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void incrementDocVaultOnReturn(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_DOC_VAULT_ON_RETURN, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_DOC_VAULT_ON_RETURN, ++count).apply();
    }

    /**
     * Same counter-modulo gate as the photo vault return check, using the doc vault counter.
     */
    public synchronized boolean isShowDocVaultOnReturn(Context context) {
        if (GoPremiumActivity.isNoAds(context) || isItFreeOfAdsTrialPeriod(context)) {
            return false;
        } else {
            if (SHOW_RATE_DOC_VAULT_ON_RETURN == 0) {
                return false;
            } else {
                int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_DOC_VAULT_ON_RETURN, 0);
                if (counter % SHOW_RATE_DOC_VAULT_ON_RETURN == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void incrementPhotoVaultOnExit(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_PHOTO_VAULT_ON_EXIT, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_PHOTO_VAULT_ON_EXIT, ++count).apply();
    }

    /**
     * A rate of 1 returns true without reading the counter. This gives the same result as the
     * modulo path, since any count mod 1 is 0; it only skips a preference read.
     */
    public synchronized boolean isShowPhotoVaultOnExit(Context context) {
        if (GoPremiumActivity.isNoAds(context) || isItFreeOfAdsTrialPeriod(context)) {
            return false;
        } else {
            if (SHOW_RATE_PHOTO_VAULT_ON_EXIT == 0) {
                return false;
            } else if (SHOW_RATE_PHOTO_VAULT_ON_EXIT == 1) {
                return true;
            } else {
                int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_PHOTO_VAULT_ON_EXIT, 0);
                if (counter % SHOW_RATE_PHOTO_VAULT_ON_EXIT == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void incrementVideoVaultOnExit(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_VIDEO_VAULT_ON_EXIT, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_VIDEO_VAULT_ON_EXIT, ++count).apply();
    }

    /**
     * Same structure as the photo vault exit check, including the rate-1 shortcut.
     */
    public synchronized boolean isShowVideoVaultOnExit(Context context) {
        if (GoPremiumActivity.isNoAds(context) || isItFreeOfAdsTrialPeriod(context)) {
            return false;
        } else {
            if (SHOW_RATE_VIDEO_VAULT_ON_EXIT == 0) {
                return false;
            } else if (SHOW_RATE_VIDEO_VAULT_ON_EXIT == 1) {
                return true;
            } else {
                int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_VIDEO_VAULT_ON_EXIT, 0);
                if (counter % SHOW_RATE_VIDEO_VAULT_ON_EXIT == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void incrementDocVaultOnExit(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_DOC_VAULT_ON_EXIT, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_DOC_VAULT_ON_EXIT, ++count).apply();
    }

    /**
     * Same structure as the photo vault exit check, using the doc vault counter.
     */
    public synchronized boolean isShowDocVaultOnExit(Context context) {
        if (GoPremiumActivity.isNoAds(context) || isItFreeOfAdsTrialPeriod(context)) {
            return false;
        } else {
            if (SHOW_RATE_DOC_VAULT_ON_EXIT == 0) {
                return false;
            } else if (SHOW_RATE_DOC_VAULT_ON_EXIT == 1) {
                return true;
            } else {
                int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_DOC_VAULT_ON_EXIT, 0);
                if (counter % SHOW_RATE_DOC_VAULT_ON_EXIT == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void incrementVideoPlayerOnExit(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_VIDEO_PLAYER_ON_EXIT, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_VIDEO_PLAYER_ON_EXIT, ++count).apply();
    }

    /**
     * With the default rate of 10, the ad shows at counts 0, 10, 20 and so on, skipping the nine
     * exits between them.
     */
    public synchronized boolean isShowVideoPlayerOnExit(Context context) {
        if (GoPremiumActivity.isNoAds(context) || isItFreeOfAdsTrialPeriod(context)) {
            return false;
        } else {
            if (SHOW_RATE_VIDEO_PLAYER_ON_EXIT == 0) {
                return false;
            } else {
                int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_VIDEO_PLAYER_ON_EXIT, 0);
                if (counter % SHOW_RATE_VIDEO_PLAYER_ON_EXIT == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void incrementUninstallButton(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_UNINSTALL_BUTTON, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_UNINSTALL_BUTTON, ++count).apply();
    }

    /**
     * Unlike the other checks, this one skips the trial-period test. A user in the first 48 hours
     * without the no-ads purchase can still get true here.
     */
    public synchronized boolean isShowUninstallButton(Context context) {
        if (GoPremiumActivity.isNoAds(context)) {
            return false;
        }
        if (SHOW_RATE_UNINSTALL_BUTTON == 0) {
            return false;
        }
        int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_UNINSTALL_BUTTON, 0);
        if (counter % SHOW_RATE_UNINSTALL_BUTTON == 0) {
            return true;
        }
        return false;
    }

    public synchronized void incrementOnAppExit(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_ON_APP_EXIT, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_ON_APP_EXIT, ++count).apply();
    }

    /**
     * Same counter-modulo gate, keyed to the app-exit counter.
     */
    public synchronized boolean isShowOnAppExit(Context context) {
        if (GoPremiumActivity.isNoAds(context) || isItFreeOfAdsTrialPeriod(context)) {
            return false;
        } else {
            if (SHOW_RATE_ON_APP_EXIT == 0) {
                return false;
            } else {
                int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_ON_APP_EXIT, 0);
                if (counter % SHOW_RATE_ON_APP_EXIT == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void incrementOnProtectedAppClosed(Context context) {
        int count = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_ON_PROTECTED_APP_CLOSED, 0);
        LockerUtil.getPreferences(context).edit().putInt(PREF_COUNTER_ON_PROTECTED_APP_CLOSED, ++count).apply();
    }

    /**
     * Same counter-modulo gate, keyed to the protected-app-closed counter.
     */
    public synchronized boolean isShowOnProtectedAppClosed(Context context) {
        if (GoPremiumActivity.isNoAds(context) || isItFreeOfAdsTrialPeriod(context)) {
            return false;
        } else {
            if (SHOW_RATE_ON_PROTECTED_APP_CLOSED == 0) {
                return false;
            } else {
                int counter = LockerUtil.getPreferences(context).getInt(PREF_COUNTER_ON_PROTECTED_APP_CLOSED, 0);
                if (counter % SHOW_RATE_ON_PROTECTED_APP_CLOSED == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the created banner as a plain Object so either host's result fits. It returns null
     * when ads are off for this user or the host value is neither 0 nor 1. The caller supplies the
     * container the banner is placed into.
     */
    public synchronized Object showBannerOnLockManager(Context context, ViewGroup adView) {
        if (GoPremiumActivity.isNoAds(context) || AdCounter.isItFreeOfAdsTrialPeriod(context)) {
            return null;
        }

        // 1 = Tappx, 0 = AdMob
        if (SELECT_BANNER_HOST_FOR_LM == 1) {
            // Tappx Adaptive ID - Lock Manager screen - Android
            TappxBanner tappxBanner = new TappxBanner(context, "YOUR_TAPPX_BANNER_KEY");
            // Only clicks have an effect; load failures, expansion and collapse are ignored, so a
            // failed load leaves the empty banner view in the container.
            tappxBanner.setListener(new TappxBannerListener() {
                @Override
                public void onBannerLoaded(TappxBanner tappxBanner) {
                }

                @Override
                public void onBannerLoadFailed(TappxBanner tappxBanner, TappxAdError tappxAdError) {
                }

                @Override
                public void onBannerClicked(TappxBanner tappxBanner) {
                    // A click sets the static flag on LandingScreen to true.
                    LandingScreen.isLockNeeded = true;
                }

                @Override
                public void onBannerExpanded(TappxBanner tappxBanner) {
                }

                @Override
                public void onBannerCollapsed(TappxBanner tappxBanner) {
                }
            });
            // The size is set before the banner is attached and loaded.
            tappxBanner.setAdSize(TappxBanner.AdSize.SMART_BANNER);

            // The view is added to the container before loadAd, so the ad appears in place once it
            // loads.
            adView.addView(tappxBanner);
            tappxBanner.loadAd();
            return tappxBanner;
        } else if (SELECT_BANNER_HOST_FOR_LM == 0) {
            // The AdMob path is handled entirely by AdMobUtil, and its return value is passed
            // straight back.
            return AdMobUtil.showAdOnEveryPage(context, "YOUR_ADMOB_AD_UNIT_ID", adView);
        }
        // Reached only for a host value other than 0 or 1; no view is added to the container.
        return null;
    }
}
