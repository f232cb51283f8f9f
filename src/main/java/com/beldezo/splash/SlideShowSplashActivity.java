/*
 * Decides at launch whether to show the first-run slide show or move straight on, and always
 * starts AppLockerManager.initializeApp on a background task. On first run it fills a ViewPager
 * with the seven page layouts, and each page reports its inflated view back through
 * pageReadyListener to wire the close, link and finish controls. Closing or finishing the slides
 * goes through PermissionActivity when permissions are needed, then to ResetPinPswActivity; later
 * launches reach LandingScreen the same way. A launch flagged as coming from the service check
 * shows no layout and starts no other screen.
 */
package com.beldezo.splash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.landing.LandingScreen;
import com.beldezo.settings_combined.ResetPinPswActivity;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.PermissionActivity;
import com.beldezo.util.PrivacyPolicyActivity;
import com.dalrotia.mydevicelock.R;

public class SlideShowSplashActivity extends FragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener {
    /**
     * Preference key read in onCreate; true or absent means the slide show is due.
     */
    public static final String FIRST_TIME = "firsttime_key";
    public static final String FROM_SERVICE_CHECK_EXTRA = "from_service_check_extra";
    public static final int REQ_CODE_IS_PERMISSIONS_NEEDED_FIRST_TIME = 10777;
    public static final int REQ_CODE_IS_PERMISSIONS_NEEDED = 10778;
    public static final String PREF_KEY_IS_APP_INSTALLED_FIRST_TIME_UNIVERSAL_UNLOCK
            = "isAppWasInstalledFirstTime";

    private static final String HTML_FONT_SIZE = "30";
    private static final String HTML_FONT_COLOR = "#36B4C2";
    private static final String APP_NAME = "AppLocker";
    private static final String SPLASH_LINK_URI = "www.google.com";
    private static final int key = 148;
    private final int STOP_SPLASH = 200;
    private int[] pagesLayouts = new int[]{
            R.layout.splash_slide_page_1,
            R.layout.splash_slide_page_2,
            R.layout.splash_slide_page_3,
            R.layout.splash_slide_page_4,
            R.layout.splash_slide_page_4_1,
            R.layout.splash_slide_page_5,
            R.layout.splash_slide_page_6
    };
    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private int lastIndex = 0;
    private View finishBtn;

    /**
     * Called by each page once its layout is inflated. It looks for each optional view and skips
     * any that the page does not contain, so one listener serves every page layout.
     */
    private ScreenSlidePageFragment.FinishUpdateListener pageReadyListener = new ScreenSlidePageFragment.FinishUpdateListener() {

        @Override
        public void onFinishUpdate(View container) {
            // set HTML with the highlighted second part for the middle text
            TextView v = (TextView) container
                    .findViewById(R.id.splash1_middle_text);
            if (v != null) {

                String nextLine = getResources()
                        .getText(R.string.personalized_security).toString()
                        .replace("\n", "<br/>");
                String highlightText = getResources()
                        .getText(R.string.for_your_mobile_phone).toString()
                        .replace("\n", "<br/>");
                // The second string is wrapped in a font tag so Html.fromHtml renders it in the
                // highlight colour after the first; the newlines were turned into br tags above
                // because HTML ignores raw line breaks.
                v.setText(Html.fromHtml(nextLine + "<font size='"
                        + HTML_FONT_SIZE + "' color='" + HTML_FONT_COLOR + "'> "
                        + highlightText + "</font>"));
            }
            View view = container.findViewById(R.id.close_img);
            // The close image and the policy link are wired together, on the page that holds the
            // close image.
            if (view != null) {
                view.setOnTouchListener(SlideShowSplashActivity.this);
                view = container.findViewById(R.id.splash_link);
                view.setOnTouchListener(SlideShowSplashActivity.this);
            }
            view = container.findViewById(R.id.finish_btn);
            if (view != null) {
                view.setOnClickListener(SlideShowSplashActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LockerUtil.updateDefaultLocale(this);

        boolean fromServiceCheck = false;
		// If started from the service check, don't show the splash pages
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(FROM_SERVICE_CHECK_EXTRA, false)) {
            fromServiceCheck = true;
        }
        // A missing preference counts as a first run; this activity never writes FIRST_TIME
        // itself.
        boolean firstTime = LockerUtil.getPreferences(this).getBoolean(
                FIRST_TIME, true);

        if (firstTime && !fromServiceCheck) {
            // Only the slide-show path sets a content view; the other paths either move to another
            // activity or show no layout.
            setContentView(R.layout.activity_splash_slide);

            ThemesStorageHelper.initPreInstalledThemes(this);
        }

        // Initialisation runs off the main thread on every path, including the service-check one,
        // and the navigation below does not wait for it.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AppLockerManager.initializeApp(SlideShowSplashActivity.this);
                return null;
            }
        };

        task.execute();

        // Example: firstTime false and not from the service check goes to the permission check or
        // LandingScreen; from the service check, nothing further happens, whatever firstTime is.
        if (!firstTime || fromServiceCheck) {

            if (!fromServiceCheck) {
                // Passes false for the optional-permission check here, unlike the first-run path
                // in finishSplashScreen, which passes true.
                if (PermissionActivity.isPermissionNeeded(false, this)) {
                    Intent intentLaunchNext = new Intent(this,
                            PermissionActivity.class);
                    intentLaunchNext.putExtra("EXTRA_CHECK_OPTIONAL_PERMISSIONS", false);
                    startActivityForResult(intentLaunchNext, REQ_CODE_IS_PERMISSIONS_NEEDED);
                } else {
                    launchNext();
                }
            }
        } else if (!fromServiceCheck) {
            // Reached only when it is a first run and not a service-check launch, the same case
            // that set the content view, so the pager exists in the layout.
            mPager = (ViewPager) findViewById(R.id.pager);

            mPagerAdapter = new ScreenSlidePagerAdapter(
                    getSupportFragmentManager(), pagesLayouts, pageReadyListener);
            mPager.setAdapter(mPagerAdapter);
            // The three page-change callbacks below are empty, so registering this has no effect
            // yet.
            mPager.setOnPageChangeListener(this);

            // Recorded under its own key, separate from FIRST_TIME, each time the slides are
            // shown.
            LockerUtil.getPreferences(this).edit().putBoolean(PREF_KEY_IS_APP_INSTALLED_FIRST_TIME_UNIVERSAL_UNLOCK, true).apply();
		}
    }

    @Override
    public void onBackPressed() {
        // mPager is null when the slides were never shown, so back just closes the activity; on
        // the first slide the default behaviour runs, otherwise the pager steps back one page.
        if (mPager == null) {
            finish();
        } else if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_btn:
                finishSplashScreen();
                break;
        }
    }

    /**
     * Both request codes follow one rule: RESULT_OK moves on to the screen for that path, and any
     * other result, including a cancelled permission screen, closes this activity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_IS_PERMISSIONS_NEEDED:
                if (resultCode == RESULT_OK) {
                    launchNext();
                } else {
                    finish();
                }
                break;
            case REQ_CODE_IS_PERMISSIONS_NEEDED_FIRST_TIME:
                if (resultCode == RESULT_OK) {
                    firstLandingScreenStart();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Shared by the finish button and the close image; the optional-permission check is included
     * on this first-run path.
     */
    private void finishSplashScreen() {
        if (PermissionActivity.isPermissionNeeded(true, this)) {
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.putExtra("EXTRA_CHECK_OPTIONAL_PERMISSIONS", true);
            startActivityForResult(intent, REQ_CODE_IS_PERMISSIONS_NEEDED_FIRST_TIME);
        } else {
            firstLandingScreenStart();
        }
    }

    /**
     * Calling finish() after starting the next screen removes the splash from the back stack; the
     * same holds in firstLandingScreenStart.
     */
    private void launchNext() {
        Intent i = new Intent(SlideShowSplashActivity.this, LandingScreen.class);
        i.putExtra("lock", true);
        startActivity(i);
        finish();
    }

    private void firstLandingScreenStart() {
        Intent firstStartIntent = new Intent(this, ResetPinPswActivity.class);
        firstStartIntent.putExtra("isCalledFromSpplash", true);
        startActivity(firstStartIntent);
        finish();
    }

    /**
     * Pages that the pager restores from saved state are built without the adapter, so they get
     * their listener here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // This runs before the restored page's onCreateView, which is where the listener is used.
        if (fragment instanceof ScreenSlidePageFragment) {
            ((ScreenSlidePageFragment) fragment).setListener(pageReadyListener);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.close_img:
                finishSplashScreen();
                break;
            case R.id.splash_link:
                PrivacyPolicyActivity.launch(this);
                break;

            default:
                break;
        }
        // Returning false leaves the event unconsumed; the action runs for every touch event
        // reaching these views, not only for a completed tap.
        return false;
    }

}
