/*
 * Adapter for a pinned-section list that shows installed apps under two header rows, with a lock
 * toggle on each app row. refreshAdapter rebuilds listAppItems from the first map it is given:
 * three fixed packages go in the first section and every other app in the second, each section is
 * sorted and gets a header, and then the list is notified. getView picks one of two layouts by
 * item type and loads icons asynchronously, using the ImageView's tag to skip stale results. A
 * toggle click flips the item's lock state and sends the change either to AppLockerManager or to
 * the LockUnlockListener.
 */
package com.beldezo.landing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.hb.views.PinnedSectionListView;
import com.beldezo.applocker.AppLockerManager;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAppAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private LayoutInflater layoutInflater = null;
    private Context context = null;
    /**
     * Holds headers (type 1) and app rows (type 0) in display order; an index here is the list
     * position that getView stores in each lock button's tag.
     */
    private ArrayList<Item> listAppItems = new ArrayList<Item>();
    /**
     * Receives lock changes for ordinary apps; while it is null, toggle clicks do nothing.
     */
    private LockUnlockListener listener = null;
    private boolean colorFlag = true;
    /**
     * Preference key whose default is true, so the first-lock dialog keeps appearing until its
     * confirm button writes false.
     */
    private static final String SHARED_PREF_IS_FIRST_LOCK_SET = "shared_pref_is_first_app_lock_set";
    private final String LOCK = "Lock";
    private final String UNLOCK = "Unlock";

    /**
     * Background colours: two alternating colours for app rows and one for section headers.
     */
    private static final String CONVERTVIEW_BG_COLOR_COLORFLAG_0 = "#FFFFFF";
    private static final String CONVERTVIEW_BG_COLOR_COLORFLAG_1 = "#F0F2F3";
    private static final String CONVERTVIEW_BG_COLOR_SECTION = "#27B6D6";
    /**
     * Kept in a field so the dialog's confirm handler can dismiss it, because the dialog is built
     * as non-cancelable.
     */
    public MaterialDialog universalUnlockDialog;

    /**
     * The Context supplies the inflater, resources, preferences and the PackageManager for icon
     * loading.
     */
    public HomeAppAdapter(LockUnlockListener listener,
                           Context installeAppFragement) {
        this.listener = listener;
        context = installeAppFragement;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * notifyDataSetChanged runs even when loadInstalledApps returned early on empty input, in
     * which case the old items stay on screen.
     */
    public void refreshAdapter(ArrayList<HashMap<String, List<InstalledAppInfo>>> listOfInstalledApps) {
        loadInstalledApps(listOfInstalledApps);
        this.notifyDataSetChanged();
    }

    private void loadInstalledApps(ArrayList<HashMap<String, List<InstalledAppInfo>>> listOfInstalledApps) {
        // Null or empty input keeps the previous items instead of clearing the list.
        if (listOfInstalledApps == null || listOfInstalledApps.size() == 0) return;

        ArrayList<HashMap<String, List<InstalledAppInfo>>> mainData =
                new ArrayList<>(listOfInstalledApps);

        // Clearing first stops repeated refreshes from appending duplicate rows.
        if (!this.listAppItems.isEmpty()) this.listAppItems.clear();

        ArrayList<Item> listAppItemsAdvanced = new ArrayList<>();
        // A header item has type 1, no icon, an empty package name and is never locked.
        Item sectionAdvanced = new Item(1, context.getResources().getString(R.string.advanced_section), null, "", "", false, "");
        sectionAdvanced.sectionPosition = 0;
        sectionAdvanced.listPosition = 0;

        ArrayList<Item> listAppItemsGeneral = new ArrayList<>();
        Item sectionGeneral = new Item(1, context.getResources().getString(R.string.general_section), null, "", "", false, "");
        sectionGeneral.sectionPosition = 1;
        sectionGeneral.listPosition = 1;

        // Only the first map in the list is read, and every app list in it is flattened into the
        // two sections.
        for (Map.Entry<String, List<InstalledAppInfo>> entry : mainData.get(0).entrySet()) {

            List<InstalledAppInfo> result = entry.getValue();

            for (InstalledAppInfo currentInstalledApp : result) {
                String appName = currentInstalledApp.getAppName();
                byte[] appIcon = currentInstalledApp.getAppIcon();
                String appPackage = currentInstalledApp.getAppPackageName();
                String appTitle = currentInstalledApp.getAppTitle();
                final Item item = new Item(0, appName, appIcon, appPackage, appTitle, currentInstalledApp.isLocked(), currentInstalledApp.getProcessName());
                // With no ImageView, this task only caches the icon on the item, so a later
                // getView can use it directly without starting another load.
                final IconLoaderAsyncTask iconLoaderAsyncTask = new IconLoaderAsyncTask(this.context, item, null);
                iconLoaderAsyncTask.execute();

                if (isAppAdvanced(appPackage)) {
                    listAppItemsAdvanced.add(item);
                } else {
                    listAppItemsGeneral.add(item);
                }
            }
        }

        // The final order is: advanced header, sorted advanced apps, general header, sorted
        // general apps. For example, one advanced app and two general apps put headers at
        // positions 0 and 2, the advanced app at 1 and the general apps at 3 and 4.
        this.listAppItems.add(sectionAdvanced);
        Collections.sort(listAppItemsAdvanced, new InstalledAppInfoComparator.ItemAppsComparator());
        this.listAppItems.addAll(listAppItemsAdvanced);
        this.listAppItems.add(sectionGeneral);
        Collections.sort(listAppItemsGeneral, new InstalledAppInfoComparator.ItemAppsComparator());
        this.listAppItems.addAll(listAppItemsGeneral);
    }


    /**
     * Exactly three package names count as advanced; setCustomDescription gives those same three a
     * fixed description.
     */
    private boolean isAppAdvanced(String appPackageName) {
        switch (appPackageName) {
            case "com.google.android.dialer":
            case "com.android.vending":
            case "com.android.settings":
                return true;
        }

        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Two types match Item.type values 0 (app row) and 1 (header), so a recycled convertView
        // always has the layout its position needs.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end reports type 0 instead of throwing.
        return this.listAppItems.size() > position ? this.listAppItems.get(position).type : 0;
    }


    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows (type 1) stay pinned at the top while scrolling.
        return viewType == 1;
    }

    protected void onSectionAdded(Item section, int sectionPosition) {

    }

    public int getCount() {
        return listAppItems.size();
    }

    public Object getItem(int position) {
        return listAppItems.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Loads an app icon from the PackageManager on a background thread, caches it on the item, and
     * applies it to the ImageView only if that view still shows the same item.
     */
    private static class IconLoaderAsyncTask extends AsyncTask<Void, Void, Drawable> {

        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<Context> contextReference;
        private Item appItem;

        public IconLoaderAsyncTask(Context context, Item appItem, ImageView ivIcon) {

            this.imageViewReference = new WeakReference<ImageView>(ivIcon);
            this.contextReference = new WeakReference<Context>(context);
            this.appItem = appItem;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            // Once the Context is collected nothing is loaded, and the item keeps a null icon.
            if (contextReference.get() == null) return null;
            Drawable drawable = null;
            final PackageManager packageManager = contextReference.get().getPackageManager();
            try {
                // On NameNotFoundException or OutOfMemoryError the cached icon stays null, so the
                // next getView for this item starts another load.
                drawable = packageManager.getApplicationIcon(appItem.appppackage);
                appItem.appIconDrawable = drawable;
            } catch (PackageManager.NameNotFoundException | OutOfMemoryError e) {
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // ListView recycles rows, so by this point the view may belong to a different item;
            // the tag comparison drops the result then, although it is still cached on appItem.
            if (imageViewReference != null && imageViewReference.get() != null
                    && result != null && imageViewReference.get().getTag() == appItem) {
                ImageView imageView = imageViewReference.get();
                imageView.setImageDrawable(result);
            }
        }
    }

    /**
     * A new row is inflated by item type only when there is no convertView. A recycled row reuses
     * its ViewHolder, which depends on getItemViewType keeping the layouts apart.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Item item = this.listAppItems.get(position);
        if (convertView == null) {
            holder = new ViewHolder();

            switch (item.type) {
                case 0:
                    convertView = layoutInflater.inflate(R.layout.installed_app_row,
                            null);
                    holder.txtheader = (TextView) convertView
                            .findViewById(R.id.textViewTab);
                    holder.txtdescription = (TextView) convertView
                            .findViewById(R.id.description);
                    holder.imgIcon = (ImageView) convertView
                            .findViewById(R.id.imageViewIcon);

                    holder.lockButton = (Button) convertView
                            .findViewById(R.id.toggle_button);
                    // Every row shares one click listener, which finds its item through the
                    // position stored in the button's tag.
                    holder.lockButton.setOnClickListener(onClickListener);
                    break;

                case 1:
                    convertView = layoutInflater.inflate(R.layout.installed_app_row_header,
                            null);
                    holder.txtheader = (TextView) convertView
                            .findViewById(R.id.header_title);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            // Header rows fill only the title; their ViewHolder leaves the other fields null.
            if (item.type == 1) {
                holder.txtheader.setText(item.text);
                convertView.setBackgroundColor(Color.parseColor(CONVERTVIEW_BG_COLOR_SECTION));
            } else {
                holder.txtheader.setText(item.text);

                setCustomDescription(holder.txtdescription, item);

                // The tag is set before any load starts, so IconLoaderAsyncTask can tell whether
                // this view still shows this item.
                holder.imgIcon.setTag(item);
                // Clearing the image first stops a recycled row from briefly showing the icon of
                // the app it showed before.
                if (item.appIconDrawable == null) {
                    holder.imgIcon.setImageDrawable(null);
                    new IconLoaderAsyncTask(context, item, holder.imgIcon).execute();
                } else {
                    holder.imgIcon.setImageDrawable(item.appIconDrawable);
                }

                // Stores the current position for onClickListener, replacing the position of any
                // earlier item shown in this recycled row.
                holder.lockButton.setTag(position);
                if (item.isLocked) {
                    holder.lockButton.setBackgroundResource(R.drawable.toggle_click);
                } else {
                    holder.lockButton.setBackgroundResource(R.drawable.toggle_normal);
                }

                // colorFlag is taken from the row position, switching between white and light grey
                // backgrounds.
                colorFlag = (position % 2 == 0);
                // Even positions give colorFlag true and a light grey background; odd positions
                // are white, so position 0 is grey and position 1 is white.
                if (!colorFlag) {
                    convertView.setBackgroundColor(Color.parseColor(CONVERTVIEW_BG_COLOR_COLORFLAG_0));
                    colorFlag = true;
                } else {
                    convertView.setBackgroundColor(Color.parseColor(CONVERTVIEW_BG_COLOR_COLORFLAG_1));
                    colorFlag = false;
                }
            }
        }
        return convertView;
    }

    /**
     * The three advanced packages get fixed description strings, and every other app shows its
     * apptitle.
     */
    private void setCustomDescription(TextView descrTxt, Item item) {
        switch (item.appppackage) {
            case "com.google.android.dialer":
                descrTxt.setText(context.getString(R.string.phone_description));
                break;
            case "com.android.vending":
                descrTxt.setText(context.getString(R.string.google_play_description));
                break;
            case "com.android.settings":
                descrTxt.setText(context.getString(R.string.settings_description));
                break;
            default:
                descrTxt.setText(item.apptitle);
                break;

        }

    }

    private class ViewHolder {
        public TextView txtheader;
        public TextView txtdescription;
        public ImageView imgIcon;
        public Button lockButton;
    }

    /**
     * Shows the first-lock dialog if it is due, then flips isLocked, swaps the button background
     * and shows a toast. Items whose text matches the device, mobile data, bluetooth or wifi
     * strings go to AppLockerManager; all others go to listener.setItemLocked. Any exception, such
     * as a tag position outside the current list, is only printed.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (listener != null && context != null) {
                    int pos = (Integer) v.getTag();
                    Item item = listAppItems.get(pos);

                    // The dialog check runs before the state changes, so the very first toggle
                    // also opens the one-time dialog.
                    showUniversalUnlockDialogFirstTimeLocked();

                    if (item.isLocked) {
                        v.setBackgroundResource(R.drawable.toggle_normal);
                        item.isLocked = false;
                        LockerUtil.displayToast(context, item.text + " " + context.getResources().getString(R.string.is_unlocked));
                    } else {
                        v.setBackgroundResource(R.drawable.toggle_click);
                        item.isLocked = true;
                        LockerUtil.displayToast(context, item.text + " " + context.getResources().getString(R.string.is_locked));
                    }

                    // Routing depends on the displayed text compared case-insensitively, so
                    // changing those string resources changes which handler runs.
                    if (item.text.equalsIgnoreCase(context.getResources().getString(R.string.section_device))) {

                        AppLockerManager.getInstance(context).setDeviceLock(context, item.isLocked);

                    } else if (item.text.equalsIgnoreCase(context.getResources().getString(R.string.mobile_data))) {
                        AppLockerManager.getInstance(context).lockUnlockMobileData(item.isLocked);
                    } else if (item.text.equalsIgnoreCase(context.getResources().getString(R.string.bluetooth))) {
                        AppLockerManager.getInstance(context).lockUnlockBluetooth(item.isLocked);
                    } else if (item.text.equalsIgnoreCase(context.getResources().getString(R.string.wifi))) {
                        AppLockerManager.getInstance(context).lockUnlockWifi(item.isLocked);
                    } else {
                        listener.setItemLocked(item, item.isLocked, context);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows a non-cancelable dialog only while the first-lock flag is still true (the default) and
     * "isAppWasInstalledFirstTime" is true (the default is false). Two switches act as a pair of
     * opposite choices, and the confirm button stores the choice and closes the dialog.
     */
    private void showUniversalUnlockDialogFirstTimeLocked() {
        boolean isFirstTimeLockSet = LockerUtil.getPreferences(context).getBoolean(SHARED_PREF_IS_FIRST_LOCK_SET, true);
        boolean isAppWasInstalledFirstTime = LockerUtil.getPreferences(context).getBoolean("isAppWasInstalledFirstTime", false);

        if (isFirstTimeLockSet && isAppWasInstalledFirstTime) {
            View progressView = LayoutInflater.from(context).inflate(R.layout.universal_unlock_dialog_first_time_locked, null, false);

            final TextView enableLabel = (TextView) progressView.findViewById(R.id.univ_unlock_enabled_label);
            final TextView disableLabel = (TextView) progressView.findViewById(R.id.univ_unlock_disabled_label);
            final RelativeLayout enableBtn = (RelativeLayout) progressView.findViewById(R.id.univ_unlock_enable_wrapper);
            final RelativeLayout disableBtn = (RelativeLayout) progressView.findViewById(R.id.univ_unlock_disable_wrapper);
            final AppCompatButton univUnlockConfirmBtn = (AppCompatButton) progressView.findViewById(R.id.univ_unlock_confirm_btn);
            // The dimmed alpha is only visual; clicks still reach the handler, whose
            // both-or-neither guard does the real blocking.
            univUnlockConfirmBtn.setAlpha(0.25f);

            final SwitchCompat switchEnable = (SwitchCompat) progressView.findViewById(R.id.switch_universal_unlock_enable);
            final SwitchCompat switchDisable = (SwitchCompat) progressView.findViewById(R.id.switch_universal_unlock_disable);

            // The wrapper rows toggle their switches, so tapping anywhere on a row changes the
            // choice.
            enableBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchEnable.toggle();
                    }
            });
            disableBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchDisable.toggle();
                }
            });


            // Each listener forces the other switch to the opposite state. The nested setChecked
            // call triggers the other listener, which sets this switch to the value it already
            // has, and CompoundButton does not call listeners when the state does not change, so
            // the calls do not loop.
            switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        enableLabel.setTextColor(ContextCompat.getColor(context, com.azeesoftlib.colorpicker.R.color.main_blue));
                        switchDisable.setChecked(false);
                    } else {
                        enableLabel.setTextColor(ContextCompat.getColor(context, com.azeesoftlib.colorpicker.R.color.main_grey_800));
                        switchDisable.setChecked(true);
                    }

                    univUnlockConfirmBtn.setAlpha(1f);
                }
            });

            switchDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        disableLabel.setTextColor(ContextCompat.getColor(context, com.azeesoftlib.colorpicker.R.color.main_blue));
                        switchEnable.setChecked(false);
                    } else {
                        disableLabel.setTextColor(ContextCompat.getColor(context, com.azeesoftlib.colorpicker.R.color.main_grey_800));
                        switchEnable.setChecked(true);
                    }

                    univUnlockConfirmBtn.setAlpha(1f);
                }
            });

            univUnlockConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the two switches are both on or both off, the click does nothing and
                    // the dialog stays open.
                    if ((switchEnable.isChecked() && switchDisable.isChecked())
                            || (!switchEnable.isChecked() && !switchDisable.isChecked())) {
                        return;
                    }

                    // Writing false stops the dialog from appearing on later toggles.
                    LockerUtil.getPreferences(context).edit().putBoolean(SHARED_PREF_IS_FIRST_LOCK_SET, false).apply();
                    boolean isUnivUnlockEnabled = switchEnable.isChecked();
                    LockerUtil.getPreferences(context).edit().putBoolean(
                            "appseting_allow_keep_unlocked",
                            isUnivUnlockEnabled
                            ).apply();
                    if (universalUnlockDialog != null) {
                        universalUnlockDialog.dismiss();
                    }

                }
            });

            // With cancelable(false), back and outside taps do not close the dialog; within this
            // class only the confirm handler dismisses it.
            universalUnlockDialog = new MaterialDialog.Builder(context)
                    .iconRes(R.drawable.ic_no_encryption_black_24dp)
                    .title(R.string.univ_unlock_dialog_title)
                    .customView(progressView, false)
                    .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_dark_blue)
                    .cancelable(false)
                    .show();
        }
    }


    private void configureAdapter() {
    }


}
