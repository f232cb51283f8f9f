/*
 * Lets the user move everything out of the hidden photo and video vault folders on external
 * storage into a new folder, or wipe one vault, while showing file counts and free space.
 * GetMemoryInfoTask scans the vault folders off the main thread and stores the result in
 * mVaultDetails. Every other action reads that result, and it is null until the first scan
 * finishes. Moving is handed to ExtractAllFromVaultIntentService, whose progress comes back as
 * local broadcasts that MovingAllFromVaultUpdateReceiver turns into progress, scanning and
 * completion dialogs; the receiver is registered only between onStart and onStop. Storage
 * permission is checked in onResume and before unloading, and a stored flag switches from the
 * request dialog to a settings overlay once the user has declined for good.
 */
package com.beldezo.vault_utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.beldezo.photovault.GalleryActivity;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class VaultFileExtractorActivity extends AppCompatActivity implements
    CompoundButton.OnCheckedChangeListener, View.OnClickListener{

  /**
   * Preference key. Once it is stored as true, onResume no longer shows the request dialog when
   * permission is missing and shows the overlay that leads to app settings instead.
   */
  private static final String SHARED_PREF_IS_STORAGE_PERM_DONT_SHOW_AGAIN =
      "isStoragePermissionIsSetToDontShowAgain";
  /**
   * Request code shared by the runtime permission request and the app settings screen started from
   * the overlay; onRequestPermissionsResult acts only on results carrying this value.
   */
  private static final int REQUEST_CODE_ASK_PERMISSIONS = 1710;

  private AppCompatCheckBox mCbPhotoVault;
  private AppCompatCheckBox mCbVideoVault;

  private ImageView mIvClearPhotoVaultBtn;
  private ImageView mIvClearVideoVaultBtn;
  private MaterialDialog mMoveFilesConfirmationDialog;
  private MaterialDialog mRuntimeStoragePermissionDialog;

  private TextView mTvPhotoCount;
  private TextView mTvVideoCount;
  private TextView mTvInternalStatus;
  private TextView mTvDestinationPath;
  private AppCompatButton mUnloadAllFilesButton;
  private ProgressBar mProgBar;
  private MaterialDialog mDeleteVaultConfirmationDialog;
  private MaterialDialog mDeletingProgressDialog;

  private MaterialDialog mMoveAllProgressDialog;
  private MaterialDialog mScanningProgressDialog;
  private MaterialDialog mMoveAllCompletedDialog;
  /**
   * Set when the user taps Hide on the move progress dialog; from then on the receiver drops
   * percentage broadcasts so the dialog is not brought back. Nothing in this class sets it back to
   * false.
   */
  private boolean isProgressDialogHidden = false;
  /**
   * Result of the latest scan, null until the first GetMemoryInfoTask finishes. Every action
   * needing paths or counts returns early or shows a toast on null. A scan replaces it only while
   * the unload button is enabled, so it stays fixed while a move is running.
   */
  private VaultFileDetails mVaultDetails = null;

  /**
   * Time in milliseconds of the last back press, read by onBackPressed; starting at 0 makes the
   * first press only show the warning.
   */
  private long mBackPressed;
  private RelativeLayout mNoPermissionOverlay;

  private MovingAllFromVaultUpdateReceiver mUpdateReceiver;
  private IntentFilter mUpdateIntentFilter;
  /**
   * Positive button of the most recently built delete dialog, held so that dialog's confirmation
   * checkbox can enable and disable it.
   */
  private MDButton mDialogDeleteBtn;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vault_file_extractor_activity);
    mBackPressed = 0;

    initUi();

    // The receiver holds the activity only weakly; it is built once here but registered only in
    // onStart.
    mUpdateReceiver = new MovingAllFromVaultUpdateReceiver(this);
    // Only intents with this action reach the receiver, so a sender must broadcast through
    // LocalBroadcastManager with the same string for updates to arrive.
    mUpdateIntentFilter = new IntentFilter("com.beldezo.vault_utils.update_progress_intent_filter");
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registered here and unregistered in onStop, so progress broadcasts change dialogs only while
    // the activity is visible.
    LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver, mUpdateIntentFilter);
    LockUtil.getInstance().lock(this, false, true, null);
    // Each start rescans counts, sizes and free space, so changes made while the activity was
    // stopped show up.
    GetMemoryInfoTask getMemoryInfoTask = new GetMemoryInfoTask(this);
    getMemoryInfoTask.execute();

    // The receiver is unregistered between onStop and onStart, so an end broadcast sent in that
    // gap is lost. When the service is no longer working, the unload button is enabled again and
    // leftover progress dialogs are dismissed here so they do not stay up forever.
    if (!ExtractAllFromVaultIntentService.isWorking) {
      mUnloadAllFilesButton.setEnabled(true);
      if (mMoveAllProgressDialog != null) {
        mMoveAllProgressDialog.dismiss();
      }
      if (mScanningProgressDialog != null) {
        mScanningProgressDialog.dismiss();
      }
    }
  }

  @Override protected void onStop() {
    // Pairs with the registration in onStart; broadcasts sent while stopped are not delivered to
    // this receiver.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Context ctx = this;
    SharedPreferences sharedPref = LockerUtil.getPreferences(ctx);
    // Both branches test the same permission condition; the stored flag only decides whether a
    // missing permission gets the request dialog or the overlay. SDK_INT above LOLLIPOP_MR1 means
    // Android 6.0 or later, where storage permission is granted at runtime, so on older versions
    // the overlay is always hidden.
    if (sharedPref.getBoolean(SHARED_PREF_IS_STORAGE_PERM_DONT_SHOW_AGAIN, false)) {
      /**
       * User chose not to be asked again, only show the overlay if permission is missing
       */
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
          !LockerUtil.hasPermissions(this, GalleryActivity.requiredPermissions)) {
        noPermissionNoFiles();
      } else {
        mNoPermissionOverlay.setVisibility(View.GONE);
      }
    } else {
      /**
       * restart internal flow, check permissions
       */
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
          !LockerUtil.hasPermissions(this, GalleryActivity.requiredPermissions)) {
        showAskStoragePermissionDialog();
      } else {
        mNoPermissionOverlay.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Binds views and routes clicks and checkbox changes to this activity's own onClick and
   * onCheckedChanged, which switch on view ids. It runs again after permission is granted, binding
   * the same views a second time.
   */
  private void initUi() {
    findViewById(R.id.back_button_lay).setOnClickListener(this);
    mNoPermissionOverlay = (RelativeLayout) findViewById(R.id.no_media_permission_alert_window);
    mProgBar = (ProgressBar)findViewById(R.id.progress_bar);
    mCbPhotoVault = (AppCompatCheckBox) findViewById(R.id.cb_photo_vault);
    mCbPhotoVault.setOnCheckedChangeListener(this);

    mCbVideoVault = (AppCompatCheckBox) findViewById(R.id.cb_video_vault);
    mCbVideoVault.setOnCheckedChangeListener(this);

    mTvPhotoCount = (TextView) findViewById(R.id.tv_photo_count);
    mTvVideoCount = (TextView) findViewById(R.id.tv_video_count);

    mIvClearPhotoVaultBtn = (ImageView) findViewById(R.id.iv_clear_photo_vault);
    mIvClearPhotoVaultBtn.setOnClickListener(this);
    mIvClearVideoVaultBtn = (ImageView) findViewById(R.id.iv_clear_video_vault);
    mIvClearVideoVaultBtn.setOnClickListener(this);

    LinearLayout lSpaceWrapper = (LinearLayout) findViewById(R.id.ll_available_space_wrapper);
    lSpaceWrapper.setOnClickListener(this);
    mTvInternalStatus = (TextView) findViewById(R.id.tv_internal_status);

    LinearLayout lDestWrapper = (LinearLayout) findViewById(R.id.ll_destination_wrapper);
    lDestWrapper.setOnClickListener(this);
    mTvDestinationPath = (TextView) findViewById(R.id.tv_destination_path);

    mUnloadAllFilesButton = (AppCompatButton) findViewById(R.id.unload_files_btn);
    mUnloadAllFilesButton.setOnClickListener(this);
  }

  /**
   * Callback received when a permissions request has been completed.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Results carrying any other request code are ignored.
    if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
      /**
       * If request is cancelled, the result arrays are empty.
       */
      if (grantResults.length > 0 &&
          LockerUtil.hasPermissions(this, GalleryActivity.requiredPermissions)) {

        // On a grant the overlay is hidden and a fresh scan runs, since any earlier scan ran
        // without storage access.
        mNoPermissionOverlay.setVisibility(View.GONE);
        initUi();
        GetMemoryInfoTask getMemoryInfoTask = new GetMemoryInfoTask(this);
        getMemoryInfoTask.execute();
      } else {
        // The flag is stored when the framework offers no rationale for either of the two storage
        // permissions; the overlay itself is shown on every denial, whether or not the flag gets
        // stored.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
            Manifest.permission.READ_EXTERNAL_STORAGE)
            || !ActivityCompat.shouldShowRequestPermissionRationale(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          /**
           * Permission denied with checking "Do not ask again".
           */
          Context ctx = this;
          SharedPreferences sharedPref = LockerUtil.getPreferences(ctx);
          sharedPref.edit().putBoolean(SHARED_PREF_IS_STORAGE_PERM_DONT_SHOW_AGAIN, true).apply();
        }

        noPermissionNoFiles();
      }
    }
  }

  /**
   * Shows the overlay and wires its button to open this app's details page in system settings,
   * where storage access can be granted by hand. Returning from there runs onResume, which checks
   * the permission again and hides the overlay if it is now held. Failure to start the settings
   * screen is only logged.
   */
  private void noPermissionNoFiles() {
    mNoPermissionOverlay.setVisibility(View.VISIBLE);
    findViewById(R.id.enable_storage_permission_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          Intent intent = new Intent(android.provider.Settings
              .ACTION_APPLICATION_DETAILS_SETTINGS,
              Uri.parse("package:" + getPackageName()));
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Both boxes only refresh the free-space label; which boxes are checked is read later, when
    // the user unloads.
    switch (buttonView.getId()) {
      case R.id.cb_photo_vault:
        updateAndCheckAvailableSpaceLabel();
        break;
      case R.id.cb_video_vault:
        updateAndCheckAvailableSpaceLabel();
        break;
    }
  }

  /**
   * Shows the free space from the latest scan and does nothing before the first scan has finished.
   * The text does not depend on which boxes are checked.
   */
  private void updateAndCheckAvailableSpaceLabel() {
    if (mVaultDetails == null) {
      return;
    }

    mTvInternalStatus.setText(getString(R.string.free_memory) + mVaultDetails.getMemoryAvailable());
  }

  /**
   * Adds up the file counts of the checked vaults only. Example: photos checked with 3 files and
   * videos unchecked with 5 gives 3, so true; photos checked with 0 files and videos unchecked
   * gives 0, so false. Returns false before the first scan.
   */
  private boolean isAnyFilesInSelectedVaults() {
    if (mVaultDetails == null) {
      return false;
    }

    int filesCount = 0;
    if (mCbPhotoVault.isChecked()) {
      filesCount += mVaultDetails.getPhotosQuantity();
    }
    if (mCbVideoVault.isChecked()) {
      filesCount += mVaultDetails.getVideosQuantity();
    }

    if (filesCount == 0) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Builds the vault folders handed to the service, each under the vault root from the latest
   * scan, with the photo vault first when both are checked. Returns null before the first scan and
   * an empty array when neither box is checked, a case the unload button already refuses before
   * confirmation.
   */
  private File[] getArrOfVaultsDirsToWorkWith() {
    if (mVaultDetails == null) {
      return null;
    }

    File[] filesToWorkWith = null;

    if (mCbPhotoVault.isChecked() && mCbVideoVault.isChecked()) {
      File[] f = {new File(mVaultDetails.getVaultRootPath() + File.separator + ".PhotoVault"),
          new File(mVaultDetails.getVaultRootPath() + File.separator + ".VideoVault")};
      filesToWorkWith = f;
    } else if (mCbPhotoVault.isChecked()) {
      File[] f = {new File(mVaultDetails.getVaultRootPath() + File.separator + ".PhotoVault")};
      filesToWorkWith = f;
    } else if (mCbVideoVault.isChecked()) {
      File[] f = {new File(mVaultDetails.getVaultRootPath() + File.separator + ".VideoVault")};
      filesToWorkWith = f;
    } else {
      filesToWorkWith = new File[0];
    }

    return filesToWorkWith;
  }

  private void showAskStoragePermissionDialog() {
    // Keeps a second request dialog from stacking on the first when onResume and the unload button
    // both ask. The dialog is not cancelable, so the user has to pick Proceed or Cancel.
    if (mRuntimeStoragePermissionDialog != null && mRuntimeStoragePermissionDialog.isShowing()) {
      return;
    }
    mRuntimeStoragePermissionDialog = new MaterialDialog.Builder(this)
        .iconRes(R.drawable.ic_verified_user_black_36dp)
        .title(R.string.storage_perm_is_required)
        .content(R.string.we_will_ask_for_storage_permission)
        .autoDismiss(true)
        .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_dark_blue)
        .contentColor(ContextCompat.getColor(this, R.color.text_body1))
        .positiveText(R.string.proceed)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog,
              @NonNull DialogAction which) {
            // The outcome arrives in onRequestPermissionsResult with this request code.
            ActivityCompat.requestPermissions(VaultFileExtractorActivity.this,
                GalleryActivity.requiredPermissions,
                REQUEST_CODE_ASK_PERMISSIONS);
          }
        })
        .negativeText(R.string.cancel)
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog,
              @NonNull DialogAction which) {
            /**
             * User declined the permission request, show the no-permission overlay
             */
            noPermissionNoFiles();
          }
        })
        .cancelable(false)
        .show();
  }

  /**
   * Builds the confirmation for wiping one vault, with the message chosen by isPhotoVault. The
   * Delete button starts disabled and is enabled only while the dialog's checkbox is ticked, so a
   * single tap cannot wipe a vault.
   */
  private void showDeleteConfirmationDialog(final boolean isPhotoVault) {
    View v = LayoutInflater.from(this).inflate(R.layout.clear_vault_confirmation_dialog,
        null, false);
    int msgId = isPhotoVault ? R.string.er_file_extr_delete_confirmation_photo_vault :
        R.string.er_file_extr_delete_confirmation_video_vault;
    ((TextView)v.findViewById(R.id.tv_delete_vault_message)).setText(msgId);

    AppCompatCheckBox cbDeleteConfirmation =
        (AppCompatCheckBox) v.findViewById(R.id.cb_confirm_vault_delete);

    cbDeleteConfirmation.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mDeleteVaultConfirmationDialog != null && mDialogDeleteBtn != null) {
              mDialogDeleteBtn.setEnabled(isChecked);
            }
          }
        }
    );

    mDeleteVaultConfirmationDialog = new MaterialDialog.Builder(this)
        .iconRes(R.drawable.ic_trash_black_24dp)
        .title(R.string.er_file_extr_delete_confirm_dialog_title)
        .customView(v, false)
        .autoDismiss(true)
        .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_dark_blue)
        .positiveText(R.string.delete)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // Deleting needs a scan, because the task derives the target folder from the vault
            // root stored in mVaultDetails.
            if (mVaultDetails == null) {
              return;
            }
            DeleteFileFromVaultTask deleteTask = new DeleteFileFromVaultTask(VaultFileExtractorActivity.this, isPhotoVault);
            deleteTask.execute();
          }
        })
        .negativeText(R.string.cancel)
        .show();
    // The action button can only be fetched from the built dialog, so it is looked up and disabled
    // right after show().
    mDialogDeleteBtn = mDeleteVaultConfirmationDialog.getActionButton(DialogAction.POSITIVE);
    mDialogDeleteBtn.setEnabled(false);
  }

  /**
   * Shows the destination folder chosen by the latest scan; confirming starts the move with the
   * currently checked vaults.
   */
  private void showMoveConfirmationDialog() {
    View v = LayoutInflater.from(this).inflate(R.layout.move_out_from_vault_confirmation_dialog,
        null, false);
    TextView tvDestPath = (TextView) v.findViewById(R.id.tv_confirm_destination_path);
    if (mVaultDetails != null) {
      tvDestPath.setText(mVaultDetails.getDestinationDir().getAbsolutePath());
    }

    mMoveFilesConfirmationDialog = new MaterialDialog.Builder(this)
        .iconRes(R.drawable.ic_unarchive_black_24dp)
        .title(R.string.er_file_extr_move_all_confirm_dialog_title)
        .customView(v, false)
        .autoDismiss(true)
        .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_dark_blue)
        .positiveText(R.string.er_file_extr_move_the_files_btn)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            if (mVaultDetails == null) {
              return;
            }
            // The progress dialog is shown before the service starts, with the destination path in
            // its text; the service gets the selected vault folders, the vault root and the same
            // destination path.
            showMoveAllProgressDialog(mVaultDetails.getDestinationDir().getAbsolutePath());
            ExtractAllFromVaultIntentService.startMoveOutAllFiles(VaultFileExtractorActivity.this,
                getArrOfVaultsDirsToWorkWith(),
                mVaultDetails.getVaultRootPath(),
                mVaultDetails.getDestinationDir().getAbsolutePath());
            // A disabled button marks a running move: scans leave mVaultDetails and the
            // destination label untouched until showOperationCompletedDialog or onStart enables it
            // again.
            mUnloadAllFilesButton.setEnabled(false);
          }
        })
        .negativeText(R.string.cancel)
        .show();
  }

  /**
   * Builds the move progress dialog once and then reuses it: if it is showing nothing happens, and
   * if it was dismissed it is shown again, so destPath only matters on the first call. The bar is
   * determinate with a maximum of 100, matching the percentage the receiver passes to setProgress.
   */
  private void showMoveAllProgressDialog(final String destPath) {
    if (mMoveAllProgressDialog != null && mMoveAllProgressDialog.isShowing()) {
      return;
    } else if (mMoveAllProgressDialog != null && !mMoveAllProgressDialog.isShowing()) {
      mMoveAllProgressDialog.show();
      return;
    }
    final String content = getString(R.string.move_all_from_vault_progress_msg, destPath);
    mMoveAllProgressDialog = new MaterialDialog.Builder(this)
        .content(content)
        .contentColor(ContextCompat.getColor(this, R.color.text_body1))
        .progress(false, 100)
        .cancelable(false)
        .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
        .autoDismiss(true)
        .positiveText(R.string.hide)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // Hide stops later percentage broadcasts from bringing the dialog back and refreshes
            // the counts; the move itself keeps running in the service.
            isProgressDialogHidden = true;
            new GetMemoryInfoTask(VaultFileExtractorActivity.this).execute();
          }
        })
        .show();

  }

  private void showScanningProgressDialog() {
    // Closes the move progress dialog and builds a new indeterminate dialog for the scanning phase
    // on each call, storing it in mScanningProgressDialog for the completion dialog and onStart to
    // dismiss.
    if (mMoveAllProgressDialog != null) {
      mMoveAllProgressDialog.dismiss();
    }

    mScanningProgressDialog = new MaterialDialog.Builder(this)
        .content(R.string.updating_files)
        .contentColor(ContextCompat.getColor(this, R.color.text_body1))
        .progress(true, 0)
        .progressIndeterminateStyle(true)
        .cancelable(false)
        .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
        .autoDismiss(true)
        .positiveText(R.string.hide)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            new GetMemoryInfoTask(VaultFileExtractorActivity.this).execute();
          }
        })
        .show();
  }

  /**
   * Ends a move: re-enables the unload button, closes the scanning dialog and shows the result. On
   * success the message is fixed; on failure it starts with sourceInfo from the service. The
   * destination row and the Open folder button both try to open destPathFromService in a file
   * manager.
   */
  private void showOperationCompletedDialog(boolean success, final String destPathFromService,
                                            String sourceInfo) {
    mUnloadAllFilesButton.setEnabled(true);
    if (mScanningProgressDialog != null) {
      mScanningProgressDialog.dismiss();
    }

    View v = LayoutInflater.from(this).inflate(R.layout.move_out_from_vault_confirmation_dialog,
        null, false);
    String dialogMsg = "";
    String dialogTitle = "";

    if (success) {
      dialogMsg = getString(R.string.move_all_completed_success_msg);
      dialogTitle = getString(R.string.er_file_extr_move_completed_dialog_title);
    } else {
      dialogMsg = sourceInfo + getString(R.string.er_file_extr_files_were_moved_here);
      dialogTitle = getString(R.string.er_file_extr_move_completed_dialog_title_fail);
    }

    ((TextView)v.findViewById(R.id.tv_move_all_vault_message)).setText(dialogMsg);
    ((TextView)v.findViewById(R.id.tv_confirm_destination_path)).setText(destPathFromService);
    v.findViewById(R.id.ll_move_all_dialog_target_wrapper).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        tryToOpenDestPathWithDefaultFileMan(destPathFromService);
      }
    });
    mMoveAllCompletedDialog = new MaterialDialog.Builder(this)
        .customView(v, false)
        .iconRes(R.drawable.ic_unarchive_black_24dp)
        .title(dialogTitle)
        .cancelable(false)
        .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
        .autoDismiss(true)
        .negativeText(R.string.close_button)
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // Close also dismisses the move progress dialog, which is still open when no scanning
            // broadcast arrived before the end, then rescans so the counts reflect the moved
            // files.
            if (mMoveAllProgressDialog != null) {
              mMoveAllProgressDialog.dismiss();
            }
            new GetMemoryInfoTask(VaultFileExtractorActivity.this).execute();
            dialog.dismiss();
          }
        })
        .positiveText(R.string.open_folder_button)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // Rescans before opening the folder so the counts are current when the user comes
            // back.
            new GetMemoryInfoTask(VaultFileExtractorActivity.this).execute();
            tryToOpenDestPathWithDefaultFileMan(destPathFromService);
          }
        })
        .show();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_button_lay:
        finish();
        break;
      // Tapping the free-space row opens the system storage settings; a failure to start them is
      // only logged.
      case R.id.ll_available_space_wrapper:
        try {
          Intent settingsIntent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
          startActivity(settingsIntent);
        } catch(Exception e) {
          e.printStackTrace();
        }
        break;
      case R.id.iv_clear_photo_vault:
        // A clear button acts only when a scan exists and the vault holds files; otherwise a toast
        // explains it is empty.
        if (mVaultDetails != null && mVaultDetails.getPhotosQuantity() != 0) {
          showDeleteConfirmationDialog(true);
        } else {
          Toast.makeText(this, R.string.er_file_extr_photo_vault_empty, Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.iv_clear_video_vault:
        if (mVaultDetails != null && mVaultDetails.getVideosQuantity() != 0) {
          showDeleteConfirmationDialog(false);
        } else {
          Toast.makeText(this, R.string.er_file_extr_video_vault_empty, Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.ll_destination_wrapper:
        // Opens the destination folder planned by the latest scan.
        if (mVaultDetails != null && !mVaultDetails.getDestinationDir().getAbsolutePath().equals("")) {
          tryToOpenDestPathWithDefaultFileMan(mVaultDetails.getDestinationDir().getAbsolutePath());
        }
        break;
      case R.id.unload_files_btn:
        // Checks in order: storage permission, which asks again even when the do-not-ask flag is
        // stored; at least one vault checked; at least one file in the checked vaults. Only then
        // is the confirmation shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
            !LockerUtil.hasPermissions(this, GalleryActivity.requiredPermissions)) {
          showAskStoragePermissionDialog();
          return;
        }
        if (mCbPhotoVault.isChecked() || mCbVideoVault.isChecked()) {
          if (isAnyFilesInSelectedVaults()) {
            showMoveConfirmationDialog();
          } else {
            Toast.makeText(this, R.string.er_file_extr_no_files_to_move, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.er_file_extr_select_at_least_one_v, Toast.LENGTH_LONG).show();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Builds a VIEW intent for the folder path with type "resource/folder", grants read and write
   * access on that URI to each activity that matches it, and shows a chooser. If nothing resolves
   * the intent, a toast asks for a file manager. Any exception is logged and nothing opens.
   */
  private void tryToOpenDestPathWithDefaultFileMan(String targetPath) {
    try {
      Uri selectedUri = Uri.parse(targetPath);
      Intent fileIntent = new Intent(Intent.ACTION_VIEW);

      fileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
          | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      fileIntent.setDataAndType(selectedUri, "resource/folder");
      List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(fileIntent,
          PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolveInfo : resInfoList) {
        grantUriPermission(resolveInfo.activityInfo.packageName, selectedUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      }

      if (fileIntent.resolveActivityInfo(getPackageManager(), 0) != null) {
        startActivity(Intent.createChooser(fileIntent, getString(R.string.file_manager_chooser)));
      } else {
        /**
         * if you reach this place, it means there is no any file
         * explorer app installed on your device
         */
        Toast.makeText(this, R.string.install_any_file_manager, Toast.LENGTH_LONG).show();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onDestroy() {
    // Dismisses every dialog still held so none outlives the activity window; the receiver is only
    // dropped here, since onStop has already unregistered it.
    if (mDeleteVaultConfirmationDialog != null) {
      mDeleteVaultConfirmationDialog.dismiss();
    }
    if (mMoveFilesConfirmationDialog != null) {
      mMoveFilesConfirmationDialog.dismiss();
    }
    if (mMoveAllProgressDialog != null) {
      mMoveAllProgressDialog.dismiss();
    }
    if (mMoveAllCompletedDialog != null) {
      mMoveAllCompletedDialog.dismiss();
    }
    if (mDeletingProgressDialog != null) {
      mDeletingProgressDialog.dismiss();
    }
    if (mScanningProgressDialog != null) {
      mScanningProgressDialog.dismiss();
    }
    if (mRuntimeStoragePermissionDialog != null) {
      mRuntimeStoragePermissionDialog.dismiss();
    }
    mUpdateReceiver = null;
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // Exit needs two presses within 2000 ms. Example: a press at 10,000 ms shows the toast and
    // records 10,000; a press at 11,500 finishes because 12,000 > 11,500; a press at 12,500 would
    // only show the toast again. The timestamp is updated after either branch.
    if (mBackPressed + 2000 > System.currentTimeMillis()) {
      finish();
    } else {
      Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
    }

    mBackPressed = System.currentTimeMillis();
  }

  /**
   * Turns the service's progress broadcasts into dialog changes on the activity, which it holds
   * weakly. Intents without the operation extra are ignored, and operation values not listed in
   * the switch do nothing.
   */
  private static class MovingAllFromVaultUpdateReceiver extends BroadcastReceiver {
    private WeakReference<VaultFileExtractorActivity> weakActivity;
    public MovingAllFromVaultUpdateReceiver(VaultFileExtractorActivity activity) {
      weakActivity = new WeakReference<VaultFileExtractorActivity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (weakActivity.get() == null) {
        return;
      }

      if (intent == null) {
        return;
      }

      // The operation name picks the switch case; the destination path and message extras are read
      // for every operation, and each may be null.
      String op = intent.getStringExtra("com.beldezo.vault_utils.extra_update_progress");
      if (op == null) {
        return;
      }

      String destPath = intent.getStringExtra("com.beldezo.vault_utils.extra_update_progress_dest_path");
      String customMsg = intent.getStringExtra("com.beldezo.vault_utils.extra_update_progress_msg");

      switch(op) {
        case "com.beldezo.vault_utils.update_progress_move_all":
          /**
           * this listener will show progress bar as long as user does not push hide button, which
           * sets isProgressDialogHidden to true
           */
          if (weakActivity.get().isProgressDialogHidden) {
            break;
          }
          // A missing percentage counts as 0. showMoveAllProgressDialog brings the dialog back if
          // it was dismissed some other way than Hide, before the new value is applied.
          int percents = intent.getIntExtra("com.beldezo.vault_utils.extra_update_progress_percentage", 0);
          weakActivity.get().showMoveAllProgressDialog(destPath);
          if (weakActivity.get().mMoveAllProgressDialog != null) {
            weakActivity.get().mMoveAllProgressDialog.setProgress(percents);
          }
          break;
        // Both end operations pass the destination and message from the intent; the message
        // appears in the dialog text only on failure.
        case "com.beldezo.vault_utils.update_progress_end_ok":
          if (weakActivity.get() == null) {
            return;
          }

          weakActivity.get().showOperationCompletedDialog(true, destPath, customMsg);
          break;

        case "com.beldezo.vault_utils.update_progress_end_fail":
          if (weakActivity.get() == null) {
            return;
          }

          weakActivity.get().showOperationCompletedDialog(false, destPath, customMsg);
          break;

        case "com.beldezo.vault_utils.update_progress_scanning":
          if (weakActivity.get() == null) {
            return;
          }
          // Switches to the indeterminate dialog while the service reports its scanning phase.
          weakActivity.get().showScanningProgressDialog();
          break;
      }
    }
  }

  /**
   * Scans the vaults off the main thread: onPreExecute shows placeholder text and the progress
   * bar, doInBackground gathers counts, sizes, free space and a new destination folder name, and
   * onPostExecute fills the labels and stores the result. Every step checks the weakly held
   * activity first.
   */
  private static class GetMemoryInfoTask extends AsyncTask<Void, Void, VaultFileDetails> {
    private WeakReference<VaultFileExtractorActivity> mActivity;

    public GetMemoryInfoTask(VaultFileExtractorActivity activity) {
      mActivity = new WeakReference<VaultFileExtractorActivity>(activity);
    }

    /**
     * Builds the destination folder name under the storage root as "myDeviceLock_" plus the day,
     * month and year digits, adding "_N" while the name is taken. Example: if the base name and
     * base_1 both exist, "" is taken so extra becomes "_1", "_1" is taken so it becomes "_2", and
     * "_2" is free, so base_2 is returned. The folder itself is not created here.
     */
    private File createDestinationPath(File appRootMemoryUnit) {
      if (appRootMemoryUnit == null) {
        return new File("");
      }

      String today = new SimpleDateFormat("ddMMyyyy").format(new Date());
      String newFolderName = "myDeviceLock_" + today;

      String resultPath = appRootMemoryUnit.getAbsolutePath() +
          File.separator + newFolderName;
      String extra = "";

      try {
        int i = 1;

        // append "_N" until a name not yet taken is found
        while (i < 1000) {
          File f = new File(resultPath + extra);
          // directoryContains counts a name as taken only when it exists inside the storage root.
          // The loop gives up after 999 suffixes, and an exception also ends it, returning the
          // name reached so far.
          if (FileUtils.directoryContains(appRootMemoryUnit, f)) {
            extra = "_" + i;
            i++;
          } else {
            break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return new File(resultPath + extra);
    }

    @Override
    protected void onPreExecute() {
      if (mActivity.get() == null) {
        return;
      }

      // The placeholder text and progress bar stay until onPostExecute replaces them.
      mActivity.get().mTvPhotoCount.setText(R.string.progress_msg);
      mActivity.get().mTvVideoCount.setText(R.string.progress_msg);
      mActivity.get().mProgBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected VaultFileDetails doInBackground(Void... params) {
      if (mActivity.get() == null) {
        return null;
      }

      String externalStorageState = Environment.getExternalStorageState();
      File appRootMemoryUnit;
      // Unmounted storage yields details carrying only an error message, which onPostExecute shows
      // as a toast without updating the labels.
      if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
        return new VaultFileDetails(0, 0, 0, 0, 0, "", new File(""),
            mActivity.get().getResources().getString(R.string.storage_is_not_ready));
      }

      // The vaults live in .SecureArea/.VaultData on external storage; only that root path is
      // stored, and the service call and delete task rebuild the .PhotoVault and .VideoVault child
      // paths from it.
      File photoVault = new File(Environment.getExternalStorageDirectory() + File.separator +
          ".SecureArea" + File.separator +
          ".VaultData" + File.separator + ".PhotoVault");
      File videoVault = new File(Environment.getExternalStorageDirectory() + File.separator +
          ".SecureArea" + File.separator +
          ".VaultData" + File.separator + ".VideoVault");

      File root = new File(Environment.getExternalStorageDirectory() + File.separator +
          ".SecureArea" + File.separator + ".VaultData");

      String rootPath = root.getAbsolutePath();
      long photoVaultMemory = FileUtil.getFileSize(photoVault);
      long videoVaultMemory = FileUtil.getFileSize(videoVault);

      appRootMemoryUnit = Environment.getExternalStorageDirectory();

      // Free space is the usable space on the external storage volume, the same volume the
      // destination folder is placed on.
      long available = appRootMemoryUnit.getUsableSpace();

      // Runs on every scan, so once a move has created the folder, the next scan proposes the next
      // free suffix.
      File destDir = createDestinationPath(appRootMemoryUnit);

      return new VaultFileDetails(
          FileUtil.getFileCount(photoVault),
          FileUtil.getFileCount(videoVault),
          photoVaultMemory,
          videoVaultMemory,
          available,
          rootPath,
          destDir, null);
    }

    @Override
    protected void onPostExecute(VaultFileDetails vaultFileDetails) {
      if (mActivity.get() == null) {
        return;
      }
      if (vaultFileDetails == null) {
        return;
      }

      // An error is set only when storage was not mounted.
      if (vaultFileDetails.getError() != null) {
        Toast.makeText(mActivity.get(), vaultFileDetails.getError(), Toast.LENGTH_LONG).show();
        return;
      }

      // Each label reads as the file count, the number-of-files string and the vault's size.
      mActivity.get().mTvPhotoCount.setText(
          String.valueOf(vaultFileDetails.getPhotosQuantity()) +
              mActivity.get().getString(R.string.er_file_extr_number_of_files) +
              vaultFileDetails.getPhotosMemory()
      );
      mActivity.get().mTvVideoCount.setText(
          String.valueOf(vaultFileDetails.getVideosQuantity()) +
              mActivity.get().getString(R.string.er_file_extr_number_of_files) +
              vaultFileDetails.getVideosMemory()
      );

      // Clear buttons are shown only for vaults that currently hold files.
      if (vaultFileDetails.getPhotosQuantity() > 0) {
        mActivity.get().mIvClearPhotoVaultBtn.setVisibility(View.VISIBLE);
      } else {
        mActivity.get().mIvClearPhotoVaultBtn.setVisibility(View.GONE);
      }
      if (vaultFileDetails.getVideosQuantity() > 0) {
        mActivity.get().mIvClearVideoVaultBtn.setVisibility(View.VISIBLE);
      } else {
        mActivity.get().mIvClearVideoVaultBtn.setVisibility(View.GONE);
      }

      // While a move runs the button is disabled, so the destination label and mVaultDetails keep
      // the values from confirmation while the counts and clear buttons still update.
      if (mActivity.get().mUnloadAllFilesButton.isEnabled()) {
        mActivity.get().mTvDestinationPath.setText(vaultFileDetails.getDestinationDir()
            .getAbsolutePath());
        mActivity.get().mVaultDetails = vaultFileDetails;
      }

      // Uses mVaultDetails, which still holds the previous scan when this one was not stored.
      mActivity.get().updateAndCheckAvailableSpaceLabel();
      mActivity.get().mProgBar.setVisibility(View.GONE);
    }
  }

  /**
   * Wipes one vault folder: onPreExecute shows a blocking progress dialog, doInBackground empties
   * the folder, and onPostExecute shows a toast and rescans.
   */
  private static class DeleteFileFromVaultTask extends AsyncTask<Void, Void, Boolean> {
    private WeakReference<VaultFileExtractorActivity> mActivity;
    private boolean isPhotoVault = true;

    public DeleteFileFromVaultTask(VaultFileExtractorActivity activity, boolean isPhotoVault) {
      mActivity = new WeakReference<VaultFileExtractorActivity>(activity);
      this.isPhotoVault = isPhotoVault;
    }

    @Override
    protected void onPreExecute() {
      if (mActivity.get() == null) {
        return;
      }

      // Neither cancelable nor auto-dismissed, so it stays up until onPostExecute dismisses it.
      mActivity.get().mDeletingProgressDialog = new MaterialDialog.Builder(mActivity.get())
          .content(R.string.deleting_files_progress)
          .progress(true, 0)
          .progressIndeterminateStyle(true)
          .cancelable(false)
          .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_blue)
          .autoDismiss(false)
          .show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      if (mActivity.get() == null) {
        return false;
      }
      // Needs a scan for the vault root path; without one the wipe reports failure.
      if (mActivity.get().mVaultDetails == null) {
        return false;
      }

      String targetFolderName = this.isPhotoVault ? ".PhotoVault" : ".VideoVault";

      File targetFolder = new File(mActivity.get().mVaultDetails.getVaultRootPath()
          + File.separator + targetFolderName);
      // A missing vault folder counts as a failure rather than an already empty vault.
      if (!targetFolder.exists()) {
        return false;
      }

      try {
        // cleanDirectory deletes everything inside the folder but keeps the folder itself; an
        // exception stops the wipe and reports failure, possibly after part of the contents are
        // gone.
        FileUtils.cleanDirectory(targetFolder);
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }

      return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      if (mActivity.get() == null) {
        return;
      }

      if (mActivity.get().mDeletingProgressDialog == null) {
        return;
      }

      mActivity.get().mDeletingProgressDialog.dismiss();

      if (success) {
        Toast.makeText(mActivity.get(), R.string.files_deleted_ok, Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(mActivity.get(), R.string.files_deleted_fail, Toast.LENGTH_SHORT).show();
      }

      // Rescans so the counts and clear buttons reflect the emptied vault.
      GetMemoryInfoTask updateTask = new GetMemoryInfoTask(mActivity.get());
      updateTask.execute();
    }
  }
}
