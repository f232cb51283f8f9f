/*
 * Shows a dialog-style screen offering two ways to remove ads: buying the "no_ads_account" in-app
 * product through IabHelper, or having enough friends install through a referral link, counted
 * from Firebase Realtime Database under the current account. onCreate starts both halves
 * independently: CheckReferralInstalls counts referral installs, while billing setup registers a
 * purchases-updated receiver and queries inventory to fill in the price. Either path, on success,
 * marks no-ads through GoPremiumActivity.setIsNoAds, opens LandingScreen with extras and finishes.
 * The helper and receiver created during setup are released in onDestroy, and the helper field is
 * nulled so later callbacks can tell disposal happened and return early.
 */
package com.beldezo.in_app_billing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.beldezo.landing.LandingScreen;
import com.beldezo.landing.ReferrerReceiver;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.IOUtil;
import com.dalrotia.mydevicelock.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Implements the broadcast listener so that purchase changes reported by the Play Store trigger a
 * fresh inventory query through receivedBroadcast.
 */
public class RemoveAdsDialogActivity extends AppCompatActivity implements IabBroadcastReceiver
        .IabBroadcastListener
{

    /**
     * Passed to launchPurchaseFlow and matched in onActivityResult; only results carrying this
     * code are handed to the billing helper.
     */
    private static final int IAB_REQUEST_NO_ADS = 10002;
    private TextView priceLabel;
    private ProgressBar pbInAppBilling;
    private AppCompatButton buyBtn;

    /**
     * Set to false once the referral count reaches the threshold; this class only writes the key.
     */
    public static final String PREF_KEY_IS_FRIENDS_INSTALLERS_NEED_TO_CHECK = "doWeNeedToCheckNumberOfFriendsInstallers";
    public static final String PREF_KEY_IS_NEW_REFERRAL_SYSTEM_INFO_SHOWN = "wasTheDialogAboutNewReferralSystemShown";

    //number of friends installations to remove Ads
    public static final int NUMBER_OF_FRIENDS_INSTALLERS_TO_REMOVE_ADS = 3;
    private ProgressBar pbShare;
    private AppCompatButton shareBtn;
    private TextView tvFriendsInvited;

    /**
     * Null until onCreate builds it and again after onDestroy disposes it; every billing callback
     * checks for null to detect disposal.
     */
    private IabHelper mIabHelper;
    /**
     * Created only after a successful billing setup, so it can still be null when onDestroy runs,
     * which is why that method checks it.
     */
    IabBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remove_ads_dialog_activity);

         // FLAG_TRANSLUCENT_STATUS exists from API 19 on, so older devices skip it.
         if (Build.VERSION.SDK_INT >= 19) {
             getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         }

        LinearLayout main_wrapper = (LinearLayout) findViewById(R.id.main_wrapper);
        main_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//close activity on outer click
            }
        });

        CardView cardview_wrapper = (CardView) findViewById(R.id.cardview_wrapper);
        // Passing null still marks the card clickable, so taps on the card are consumed there
        // instead of reaching main_wrapper and closing the screen.
        cardview_wrapper.setOnClickListener(null);//disable clicks

        ((TextView) findViewById(R.id.share_with_friends_title)).setText(
                getString(R.string.share_with_friends, NUMBER_OF_FRIENDS_INSTALLERS_TO_REMOVE_ADS));

        ((TextView) findViewById(R.id.remove_ads_share_description))
                .setText(getString(R.string.share_with_friends_desc,
                        NUMBER_OF_FRIENDS_INSTALLERS_TO_REMOVE_ADS));

        pbShare = (ProgressBar) findViewById(R.id.remove_ads_share_progress_bar);

        shareBtn = (AppCompatButton) findViewById(R.id.remove_ads_share_btn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                LockerUtil.shareReferrerLinkWithChooser(RemoveAdsDialogActivity.this);
            }
        });

        tvFriendsInvited = (TextView) findViewById(R.id.friends_invited_label);

        // The task holds this activity only weakly and reports back through
        // updateStatusLoadingShare and tvFriendsInvited, independently of the billing setup below.
        CheckReferralInstalls task = new CheckReferralInstalls(this);
        task.execute();

        //bottom part of this layout is refer to buying of "Remove Ads" button
        priceLabel = (TextView) findViewById(R.id.remove_ads_price);

        pbInAppBilling = (ProgressBar) findViewById(R.id.remove_ads_buy_progress_bar);

        buyBtn = (AppCompatButton) findViewById(R.id.remove_ads_buy_btn);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before launching so a second tap cannot start another
                // flow; the purchase listener re-enables it.
                updateStatusLoadingInAppBilling(true);

                try {
                    // The empty developer payload is later checked by
                    // GoPremiumActivity.verifyDeveloperPayload; any throwable here, including one
                    // from a helper not yet set up, just restores the button.
                    mIabHelper.launchPurchaseFlow(RemoveAdsDialogActivity.this, "no_ads_account",
                            IAB_REQUEST_NO_ADS, mPurchaseFinishedListener, "");
                } catch (Throwable tr) {
                    updateStatusLoadingInAppBilling(false);
                    //ignore this exception
                }
            }
        });

        updateStatusLoadingInAppBilling(false);

        mIabHelper = new IabHelper(this);
        // Setup completes asynchronously; until the listener runs, the loading state set at the
        // end of onCreate keeps the buy button disabled.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    updateStatusLoadingInAppBilling(false);

                    // Response 3 gets a localized message; every other failure shows the helper's
                    // own message text.
                    if (result.getResponse() ==/*BILLING UNAVAILABLE*/3)
                        Toast.makeText(getApplicationContext(), R.string.billing_service_unavailable,
                                Toast.LENGTH_LONG).show();
                    else Toast.makeText(getApplicationContext(), result.getMessage(),
                            Toast.LENGTH_LONG).show();

                    return;
                }

                if (mIabHelper == null) {
                    //means we already disposed
                    updateStatusLoadingInAppBilling(false);
                    return;
                }

                /*
       * You will get exceptions if you call mIabHelper.queryInventory(), mIabHelper.launchPurchaseFlow(),
       * or other similar methods when mAsyncInProgress is true (or if you call them concurrently from different
       * threads, in which case one of them will fail).
       */
                mBroadcastReceiver = new IabBroadcastReceiver(RemoveAdsDialogActivity.this);
                // IabBroadcastReceiver is registered for the Play Store's purchases-updated
                // action, so purchases changed outside this screen lead to receivedBroadcast.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                try {
                    // Only one async helper operation may run at a time; if one is already in
                    // progress the query is skipped and the button is simply re-enabled.
                    mIabHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException tr) {
                    updateStatusLoadingInAppBilling(false);
                }
            }
        });

        //show loading until billing setup and inventory query are done
        updateStatusLoadingInAppBilling(true);
    }

    /**
     * Shows or hides the billing spinner and toggles whether the buy button accepts taps, so a
     * purchase cannot start while setup, a query or a flow is pending.
     */
    private void updateStatusLoadingInAppBilling(boolean isShowLoading) {
        if (isShowLoading) {
            pbInAppBilling.setVisibility(View.VISIBLE);
            buyBtn.setClickable(false);
        } else {
            pbInAppBilling.setVisibility(View.GONE);
            buyBtn.setClickable(true);
        }
    }

    /**
     * Same pattern for the share half, driven by CheckReferralInstalls while the referral count is
     * loading.
     */
    private void updateStatusLoadingShare(boolean isShowLoading) {
        if (isShowLoading) {
            pbShare.setVisibility(View.VISIBLE);
            shareBtn.setClickable(false);
        } else {
            pbShare.setVisibility(View.GONE);
            shareBtn.setClickable(true);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The screen closes as soon as it is no longer visible, rather than remaining in the back
        // stack.
        finish();
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper
            .QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // A disposed helper or missing inventory ends the query quietly, only restoring the
            // button.
            if (mIabHelper == null || inventory == null) {
                updateStatusLoadingInAppBilling(false);
                return;
            }

            if (result.isFailure()) {
                updateStatusLoadingInAppBilling(false);
                return;
            }

            // If the Play Store returns no details for the SKU, priceLabel keeps whatever text the
            // layout gave it.
            SkuDetails skuNoAds = inventory.getSkuDetails("no_ads_account");
            if (skuNoAds != null) {
                priceLabel.setText(skuNoAds.getPrice());
            }

            updateStatusLoadingInAppBilling(false);
        }
    };

    @Override
    public void receivedBroadcast() {
        try {
            // Re-runs the inventory query after a purchases-updated broadcast, reusing the same
            // listener that fills in the price.
            mIabHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            updateStatusLoadingInAppBilling(false);
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper
            .OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // Loading is cleared first so that every early return below leaves the buy button
            // usable again.
            updateStatusLoadingInAppBilling(false);

            if (mIabHelper == null) return;

            if (result.isFailure()) {
                return;
            }
            // A purchase whose payload fails GoPremiumActivity's check is ignored and grants
            // nothing.
            if (!GoPremiumActivity.verifyDeveloperPayload(info))
                return;

            if (info.getSku().equals("no_ads_account")) {
                //successfully bought - means HAVE NOT ADS
                GoPremiumActivity.setIsNoAds(getApplicationContext(), true);
                // The true boolean extra removeRemoveAdsItemInMenu travels with the LandingScreen
                // intent; this screen then finishes.
                Intent i = new Intent(RemoveAdsDialogActivity.this, LandingScreen.class);
                i.putExtra("removeRemoveAdsItemInMenu", true);
                startActivity(i);
                finish();
                return;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes go only to super; ours is passed to the helper, which completes the
        // purchase flow and calls mPurchaseFinishedListener.
        if (requestCode == IAB_REQUEST_NO_ADS) {
            if (mIabHelper == null)
                return;
            // Pass on the activity result to the helper for handling
            if (mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.d("NoAds", "onActivityResult handled by IABUtil.")  ;
            }
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //request code of the GET_ACCOUNTS permission request
        if(requestCode == 10063){

            // Without GET_ACCOUNTS the account id becomes a hash of ANDROID_ID, so the referral
            // link and the later Firebase lookup keyed by account still have an id; both branches
            // then share.
            if(ContextCompat.checkSelfPermission(this,
                    Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED){
                //since we do not have permissions - put hashed device ID
                String deviceId = "";
                String threeDeviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                deviceId = IOUtil.getHash(threeDeviceId);
                LockerUtil.setCurrentUserAccount(this, deviceId);

                //trigger again our request for share - but with device ID
                LockerUtil.shareReferrerLinkWithChooser(this);

                return;
            }
            LockerUtil.shareReferrerLinkWithChooser(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mIabHelper != null) {
            // disposeWhenFinished lets a pending async operation end before release; nulling the
            // field makes the listeners above return early.
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
    }

    //check whether friends installed the app via our referral - and based on it - notify
    //the user
    public static class CheckReferralInstalls extends AsyncTask<Void, Void, Integer> {

        /**
         * ERROR_CODE means the Firebase listener was never registered; SUCCESS_CODE only means it
         * was registered, since its answer arrives later.
         */
        private final int ERROR_CODE = -1;
        private final int SUCCESS_CODE = 1;

        /**
         * Weak so the task does not keep a closed activity alive; every use re-reads get(), which
         * may turn null at any point.
         */
        private WeakReference<Activity> weakActivity;
        /**
         * Shared between callbacks: shown as 0 in onPreExecute, set from the snapshot's map size,
         * then read and possibly decremented by checkSizeForOwnersId.
         */
        private int size = 0;

        public CheckReferralInstalls(Activity activity){
            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(weakActivity.get() == null)
                return;
            // The task can also be started from LandingScreen; the share views are touched only
            // when the caller is this dialog.
            if(weakActivity.get() instanceof RemoveAdsDialogActivity) {
                ((RemoveAdsDialogActivity) weakActivity.get()).updateStatusLoadingShare(true);
                ((RemoveAdsDialogActivity)weakActivity.get()).tvFriendsInvited.setText(weakActivity.get()
                        .getString(R.string.referral_friends_count, size));
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if(weakActivity.get() == null)
                return ERROR_CODE;

            FirebaseDatabase db;
            // getInstance is wrapped because it can throw when Firebase is not initialized, and
            // that case is reported as an error.
            try {
                db = FirebaseDatabase.getInstance();
            }catch (Exception e){
                e.printStackTrace();
                return ERROR_CODE;
            }

            if(db == null)
                return ERROR_CODE;

            // Without a stored account there is no key to look up, so the count is not loaded.
            String currentAccount = LockerUtil.getCurrentUserAccount(weakActivity.get());
            if(currentAccount == null)
                return ERROR_CODE;

            //finally add reference and root and start adding a listener
            DatabaseReference dbRef = db.getReference(ReferrerReceiver.REFERRAL_DATA)
                    .child(currentAccount);

            // The single-value listener fires once, after doInBackground has already returned, on
            // the main thread, so the UI work in it is done there.
            dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // The spinner is hidden before the null check; instanceof is false for
                        // null, so a gone activity is skipped.
                        if (weakActivity.get() instanceof RemoveAdsDialogActivity)
                            ((RemoveAdsDialogActivity) weakActivity.get()).updateStatusLoadingShare(false);

                        if (weakActivity.get() == null)
                            return;

                        Object value = dataSnapshot.getValue();
                        // The referral node is expected to be a map; any other value type throws
                        // ClassCastException, which the catch below absorbs, leaving the count
                        // unchanged.
                        HashMap mapValue = (HashMap) value;
                        if (mapValue != null) {

                            if (weakActivity.get() == null)
                                return;

                            size = mapValue.size();
                            // checkSizeForOwnersId reads the size just set; for example, 4 entries
                            // including this device's own hash give 4, then 3, which meets the
                            // threshold of 3.
                            size = checkSizeForOwnersId(mapValue, weakActivity.get());

                            if (weakActivity.get() instanceof RemoveAdsDialogActivity)
                                ((RemoveAdsDialogActivity) weakActivity.get()).tvFriendsInvited.setText(weakActivity
                                        .get()
                                        .getResources().getString(R.string.referral_friends_count,
                                                size));

                            // Reaching the threshold grants no-ads permanently and stops further
                            // referral checks through the preference.
                            if (size >= NUMBER_OF_FRIENDS_INSTALLERS_TO_REMOVE_ADS) {
                                //user has invited enough friends
                                LockerUtil
                                        .getPreferences(weakActivity.get())
                                        .edit().putBoolean(PREF_KEY_IS_FRIENDS_INSTALLERS_NEED_TO_CHECK, false).apply();

                                GoPremiumActivity.setIsNoAds(weakActivity.get(), true);

                                FirebaseAnalytics fB = FirebaseAnalytics.getInstance(weakActivity.get());

                                //remember a new property - how many friends you invited
                                fB.setUserProperty("invite_friends", "5_friends_invited");

                                // From this dialog, LandingScreen is opened with the install count
                                // and the dialog finishes; from LandingScreen itself, its menu
                                // item is removed and the congratulations dialog is shown in
                                // place.
                                if (weakActivity.get() instanceof RemoveAdsDialogActivity) {
                                    Intent i = new Intent(weakActivity.get(), LandingScreen.class);
                                    i.putExtra("userSuccessfullySharedAppWith5FriendsAndWillGetDialogAndFreeOfAds", true);
                                    i.putExtra("howManyReferralInstallDoesUserHave", size);
                                    weakActivity.get().startActivity(i);
                                    ((RemoveAdsDialogActivity) weakActivity.get()).finish();
                                }
                                else if (weakActivity.get() instanceof LandingScreen){
                                    ((LandingScreen) weakActivity.get()).removeItemInMenu(LandingScreen.REMOVE_ADS_MENU);
                                    ((LandingScreen) weakActivity.get()).showCongratulationsFriendsInstalledDialog(size);                                }
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Cancellation is not handled.
                @Override public void onCancelled(DatabaseError databaseError) { }
            });

            return SUCCESS_CODE;
        }

        @Override protected void onPostExecute(Integer status) {
            if(weakActivity.get() == null)
                return;
            if(weakActivity.get() instanceof RemoveAdsDialogActivity){
                // Only the error path hides the share spinner here; on success the Firebase
                // listener hides it once data arrives.
                if(status != null && status == ERROR_CODE)
                    ((RemoveAdsDialogActivity) weakActivity.get()).updateStatusLoadingShare(false);
            }
        }

        //IMPORTANT - we need to subtract one if the installs contain this device's own id hash
        private int checkSizeForOwnersId(HashMap<String, String> map, Activity activity){
            // Returns 0 for a missing activity or an empty map; otherwise it returns the size
            // field, which the caller must have set beforehand.
            if (activity == null)
                return 0;

            if (map == null || map.size() < 1)
                return 0;

            String deviceId = "";
            String threeDeviceId = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // The same hashed ANDROID_ID is used as the fallback account id in
            // onRequestPermissionsResult, so an install recorded from this device matches this
            // key.
            deviceId = IOUtil.getHash(threeDeviceId);

            // An entry for this device's own hash is not a friend's install, so it is subtracted
            // from the count.
            if (map.containsKey(deviceId))
                size--;

            return size;
        }
    }

}
