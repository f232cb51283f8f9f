/*
 * Shows one vault text file in an EditText and lets the user edit, save, delete or move it out.
 * onCreate takes the path from the intent and binds the views. initUi then starts LoadTextTask,
 * which reads the file off the main thread and fills the field. The field stays read-only until
 * switchEditMode(true) restores its saved key listener. A TextWatcher sets isTextChanged, and the
 * back, cancel and save paths use that flag to decide whether to ask before leaving edit mode or
 * closing. Saving overwrites the whole file with the field's text.
 */
package com.beldezo.documentvault;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.firebase.FirebaseAnalyticsUtil;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.beldezo.vault_utils.FileUtil;
import com.beldezo.vault_utils.MoveInOutIntentService;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class TextEditorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The same charset is used for loading and saving, so a read-then-write round trip keeps the
     * text unchanged.
     */
    private static final String ENCODING = "UTF-8";
    /**
     * 100 * 1024 = 102,400 bytes.
     */
    public static final int LIMIT_TO_OPEN_IN_EDITOR_IN_BYTES = 100 * 1024; //100 kb

    /**
     * Intent extra that carries the absolute path of the file to open. onCreate does nothing
     * without it.
     */
    public static final String EXTRA_KEY_FILE_NAME = "intentExtraKeyFileName";
    private LinearLayout deleteBtn, unlockBtn, editBtn, cancelBtn;
    private EditText editText;
    private TextView title;
    private File file;
    /**
     * Set by the watcher on any edit. It is cleared only on the discard and save paths, and it
     * blocks switchEditMode(false) while it is true.
     */
    private boolean isTextChanged=false;
    /**
     * The field's original key listener, kept so that edit mode can give it back after the field
     * was made read-only by setting the listener to null.
     */
    private KeyListener mEditTextKeyListener;
    /**
     * Forwarded to the move service as "folderName". It becomes whatever getStringExtra returns,
     * which can be null if the extra is absent.
     */
    private String bucketName = "";
    private ProgressBar pbLoadingText;
    private boolean mIsEditable = false;
    /**
     * onTextChanged fires for programmatic setText as well as typing. This is why LoadTextTask
     * detaches the watcher while it loads.
     */
    TextWatcher textChangedListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isTextChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);
        Intent i = getIntent();
        // Without the file-name extra, no views are bound, no listeners are set and no load
        // starts.
        if (i != null && i.hasExtra(EXTRA_KEY_FILE_NAME)) {
            bucketName = i.getStringExtra("bucketName");
            String path = i.getStringExtra(EXTRA_KEY_FILE_NAME);
            file = new File(path);
            initUi();
            initTitleBarWithFilename();
        }
    }

    private void initTitleBarWithFilename() {
        // Uses the part of the decoded name before "DATE_TAKEN", then the part after the last "#".
        // For example, "x#notes.txtDATE_TAKEN1" gives "x#notes.txt" and then "notes.txt".
        try {
            // there may be an extension or not
            String filename = LockerUtil.decodeString(file.getName()).split("DATE_TAKEN")[0];
            // With no "#", lastIndexOf returns -1, so the +1 keeps the whole string. An empty
            // result leaves the layout's title text unchanged.
            filename = filename.substring(filename.lastIndexOf("#") + 1); //original name
            if(!filename.isEmpty()) title.setText(filename);
        } catch (Exception e) {
            // Any failure, including a throw from decodeString, falls back to the "Unknown" title.
            e.printStackTrace();
            title.setText("Unknown");
        }
    }

    private void initUi() {
        pbLoadingText = (ProgressBar) findViewById(R.id.pb_loading_text);
        title = (TextView) findViewById(R.id.txt_name);
        editText = (EditText) findViewById(R.id.edit_text);
        // The listener must be captured before it is nulled on the next line, or edit mode would
        // have nothing to restore.
        mEditTextKeyListener = editText.getKeyListener();
        editText.setKeyListener(null); //disable editing initially
        editBtn = (LinearLayout)findViewById(R.id.edit_txt_btn);
        editBtn.setOnClickListener(this);
        unlockBtn = (LinearLayout)findViewById(R.id.unlock_txt_btn);
        unlockBtn.setOnClickListener(this);
        deleteBtn = (LinearLayout)findViewById(R.id.txt_delete_btn);
        deleteBtn.setOnClickListener(this);
        cancelBtn = (LinearLayout)findViewById(R.id.cancel_edit_mode_btn);
        cancelBtn.setOnClickListener(this);
        findViewById(R.id.back_button_lay).setOnClickListener(this);
        // Started last because onPreExecute uses pbLoadingText and editText, which are bound
        // above.
        new LoadTextTask().execute();
    }

    private void startMovingFile() {
        // Sends a one-element list holding this file's absolute path to the service, together with
        // fixed move and vault codes. The activity finishes right away and does not wait for the
        // move.
        Intent i = new Intent(TextEditorActivity.this, MoveInOutIntentService.class);
        i.putExtra("moveType", 9002);
        ArrayList<String> files_names = new ArrayList<>();
        files_names.add(0,file.getAbsolutePath());
        i.putExtra("bucketInfo", files_names);
        i.putExtra("folderName", bucketName);
        i.putExtra("vaultType", 9803);
        // API 26 and above require startForegroundService for a service started this way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(i);
        else
            startService(i);
        TextEditorActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing the activity, and it asks first
        // if there are unsaved edits.
        if (mIsEditable) { // edit mode
            if (isTextChanged) {
                askToSaveBeforeCancelEditMode();
            } else {
                switchEditMode(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button_lay:

                // Unlike system back, the toolbar back closes the activity even in edit mode. It
                // prompts only when there are unsaved edits.
                if (isTextChanged) {
                    askToSaveBeforeQuit();
                } else {
                    finish();
                }
                break;
            case R.id.cancel_edit_mode_btn:
                if (isTextChanged) {
                    askToSaveBeforeCancelEditMode();
                } else {
                    switchEditMode(false);
                }
                break;
            case R.id.edit_txt_btn:
                switchEditMode(true);
                break;
            case R.id.txt_delete_btn:
                new MaterialDialog.Builder(this)
                        .title(R.string.deleting)
                        .iconRes(R.drawable.ic_trash_black_24dp)
                        .content(R.string.sure_to_delete)
                        .cancelable(true)
                        .autoDismiss(true)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.delete)
                        .contentColor(ContextCompat.getColor(this, R.color.text_body1))
                        .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_dark_blue)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The toast uses the application context because the activity has
                                // already been asked to finish.
                                FileUtil.deleteFile(file,TextEditorActivity.this);
                                finish();
                                Toast.makeText(getApplicationContext(), R.string.file_was_deleted, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();
                break;
            case R.id.unlock_txt_btn:
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getResources().getString(R.string.photo_vault_move_out_text));
                dialog.setIcon(R.drawable.ic_lock_open_black_24dp);
                dialog.setMessage(getResources().getString(R.string.sure_move_out_one_file));
                dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startMovingFile();
                    }
                });
                final AlertDialog alertDialog = dialog.create();
                alertDialog.show();
                break;
        }
    }

    private void switchEditMode(boolean edit) {
        if (edit) {
            // edit
            mIsEditable = true;
            editText.setKeyListener(mEditTextKeyListener);
            editBtn.setVisibility(View.GONE);
            unlockBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            // Leaving edit mode is skipped while edits are unsaved. Callers clear isTextChanged
            // first, as the discard and save handlers do.
            if (!isTextChanged) {
                mIsEditable = false;
                editText.setKeyListener(null);
                editBtn.setVisibility(View.VISIBLE);
                unlockBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.GONE);
                View cv = getCurrentFocus();
                if (cv != null) {
                    // Hides the soft keyboard using the window token of the focused view. Without
                    // a focused view there is no token, so this step is skipped.
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cv.getWindowToken(), 0);
                }
            }
        }
    }

    // TODO: refactor below two methods to one
    private void askToSaveBeforeCancelEditMode() {
        new MaterialDialog.Builder(this)
                .iconRes(R.drawable.ic_exit_to_app_black_36dp)
                .content(R.string.unsaved_changes_desc)
                .cancelable(false)
                .negativeText(R.string.no)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Discarding reloads the file from disk. The flag is cleared before
                        // switchEditMode(false) so the exit is not blocked. The reload runs
                        // asynchronously and detaches the watcher, so the reloaded text does not
                        // set the flag again.
                        new LoadTextTask().execute(); //reload text
                        isTextChanged = false;
                        switchEditMode(false); //DON'T SAVE
                    }
                })
                .positiveText(R.string.save)
                .contentColor(ContextCompat.getColor(this, R.color.text_body1))
                .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_dark_blue)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // SAVE and leave edit mode.
                        try {
                            // Overwrites the whole file with the field's current text in UTF-8.
                            FileUtils.write(file, editText.getText().toString(), ENCODING);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), R.string.failed_to_save_the_file, Toast.LENGTH_SHORT).show();
                            // On a failed write, the activity stays in edit mode with
                            // isTextChanged still true, so the edits are kept and can be saved
                            // again.
                            return;
                        }
                        Toast.makeText(getApplicationContext(), R.string.file_saved, Toast.LENGTH_SHORT).show();
                        isTextChanged = false;
                        switchEditMode(false);
                    }
                })
                .limitIconToDefaultSize()
                .show();
    }

    private void askToSaveBeforeQuit() {
        new MaterialDialog.Builder(this)
                .iconRes(R.drawable.ic_exit_to_app_black_36dp)
                .content(R.string.unsaved_changes_desc)
                .cancelable(false)
                .negativeText(R.string.no)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Closes without writing, so edits made since the last save are lost.
                        finish(); //DON'T SAVE
                    }
                })
                .positiveText(R.string.save)
                .contentColor(ContextCompat.getColor(this, R.color.text_body1))
                .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_dark_blue)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // SAVE and close.
                        try {
                            FileUtils.write(file, editText.getText().toString(), ENCODING);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), R.string.failed_to_save_the_file, Toast.LENGTH_SHORT).show();
                            // On a failed write, the activity stays open so the text is not lost.
                            return;
                        }
                        Toast.makeText(getApplicationContext(), R.string.file_saved, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                })
                .limitIconToDefaultSize()
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the lock screen when the shared flag is set. The flag is then cleared, so later
        // resumes skip the lock until something sets it again.
        if (LandingScreen.isLockNeeded) {
            LockUtil.getInstance().lock(TextEditorActivity.this, false, true, null);
        }
        LandingScreen.isLockNeeded = false;
        FirebaseAnalyticsUtil.eventScreenVisit(this, "Doc Vault Txt Editor", true);
    }

    private class LoadTextTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the read. The field is disabled and the watcher
            // detached so that the upcoming setText does not count as a user edit.
            pbLoadingText.setVisibility(View.VISIBLE);
            editText.setEnabled(false);
            editText.removeTextChangedListener(textChangedListener);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String str = null;
            try {
                // Reads the whole file into memory. On an IOException the task returns null, which
                // onPostExecute treats as a failed open.
                str = FileUtils.readFileToString(file, ENCODING);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String s) {
            pbLoadingText.setVisibility(View.GONE);
            // On a read failure a toast is shown and the field stays disabled without the watcher.
            if (s != null) {
                // setText happens before the watcher is re-added. Reversing these two lines would
                // mark every load as a change.
                editText.setText(s);
                editText.setEnabled(true);
                editText.addTextChangedListener(textChangedListener);
            } else {
                Toast.makeText(TextEditorActivity.this, R.string.failed_to_open_the_file, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
