/*
 * Runs the signature-training screen: each set of strokes drawn on the sign pad goes to a
 * MisigController, and the result either rejects the sample with a message or advances a progress
 * bar. When the controller reports a trained model, the activity saves it, registers the
 * controller with MiSigViewController, fires the completion pending intent carried by the
 * launching intent, and finishes. The "datadir" extra names both a SharedPreferences file that
 * holds pad and weight settings and a folder under the app's files directory that holds the model,
 * vectors, scores and date files. onCreate must run before onResume, which builds a fresh
 * controller and clears its model; onPause clears it again unless training finished.
 */
package com.beldezo.misig;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.themes_combined.ThemeModelUtil;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.PendingIntentUtil;
import com.beldezo.util.SignatureWizardActivity;
import com.dalrotia.misiglock.MisigController;
import com.dalrotia.misiglock.MisigProcessor;
import com.dalrotia.misiglock.domain.SignatureData;
import com.dalrotia.misiglock.lockmodule.MiSigViewController;
import com.dalrotia.mydevicelock.R;
import com.meltenex.view.data.Data;
import com.meltenex.view.neuroslide.BorderedSignPad;
import com.meltenex.view.neuroslide.MiSignListener;

import java.io.File;
import java.util.List;

/**
 * The controller reports back through these interfaces: processing results reach onProcessed or
 * onError, and save and load outcomes reach onSave and onLoaded.
 */
public class TrainActivity extends Activity implements MiSignListener,
        MisigController.IOnLoaded, MisigController.IOnSave, MisigController.IOnProcessed {
    /**
     * Keys passed to PendingIntentUtil.send with the launching intent, one after successful
     * training and one when the user backs out.
     */
    public static final String TRAIN_COMPLETE_PENDING_INTENT = "TrainComplete";
    public static final String USER_CANCEL_PENDING_INTENT = "userCancel";
    public static final String TAG = TrainActivity.class.getSimpleName();
    /**
     * Kept in LockerUtil's preferences and read with a default of true, so the how-to-draw wizard
     * opens automatically only on the first onCreate ever.
     */
    public static final String PREF_TRAIN_FIRST_TIME_EVER = "trainFirstTimeEver";
    public static final int PROGRESS_DIALOG = 1;
    /**
     * Stored as a string because the trailing length preference is a string that onCreate parses
     * with Integer.parseInt.
     */
    private static final String TRAILING_LENGTH_DEFAULT = "40";
    private ImageView bgImage;

    protected BorderedSignPad misigView;

    protected MisigController controller;
    protected ProgressBar progress;
    protected LinearLayout resetBtn;

    /**
     * Set from the "datadir" extra in onCreate and used as both the preferences file name and the
     * data folder name.
     */
    protected String dataDirName;

    /**
     * The dirName becomes the "datadir" extra that onCreate reads; no pending intents are attached
     * here.
     */
    public static void launch(Context context, String dirName) {
        Intent i = new Intent(context, TrainActivity.class);
        i.putExtra("datadir", dirName);
        context.startActivity(i);
    }

    /**
     * Called by showDialog; only PROGRESS_DIALOG builds a spinner, and any other id returns null.
     * The spinner cannot be cancelled, so it stays up until onProcessed, onError or onLoaded
     * dismisses it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog = null;
        switch (id) {
            case PROGRESS_DIALOG:
                progressDialog = new ProgressDialog(TrainActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.progress_msg));
                progressDialog.setCancelable(false);
                break;
            default:
                break;
        }
        return progressDialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.train_activity);

        bgImage = (ImageView) findViewById(R.id.password_background_lay);
        ThemeModelUtil.doColorBackgroundFromTheme(this, bgImage);

        dataDirName = getIntent().getStringExtra("datadir");
        // Writes the weight settings into the datadir preferences before onResume creates the
        // controller with the same dataDirName.
        applyWeights();

        this.misigView = (BorderedSignPad) findViewById(R.id.misiginput);
        this.misigView.setListener(TrainActivity.this);
        misigView.setLineType(getSharedPreferences(dataDirName, 0).getInt("linetype_key", 0));
        // Integer.parseInt throws NumberFormatException if the stored trailing length is not a
        // whole number; "40" is used only when the key is absent.
        misigView.setTrailingLength(Integer.parseInt(getSharedPreferences(dataDirName, 0).getString("trailing_length_key", TRAILING_LENGTH_DEFAULT)));
        misigView.useBorder(false);
        misigView.setLineColor(ThemesStorageHelper.getActiveTheme(this).getSignatureLineColor());

        progress = (ProgressBar) findViewById(R.id.progressbar);

        resetBtn = (LinearLayout) findViewById(R.id.ll_reset_signature);
        // Reset clears the controller's model and vectors, sets the progress bar back to zero and
        // shows the intro dialog again.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                controller.resetModelAndVectors();
                progress.setProgress(0);
                showTrainDialog();
            }
        });

        LinearLayout howToDrawButton = (LinearLayout) findViewById(R.id.how_to_draw_wrapper);
        howToDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHowToDrawWizard();
            }
        });

        // The intro dialog appears on every onCreate; on the first launch ever, the wizard
        // activity then opens on top of it.
        showTrainDialog();

        if (LockerUtil.getPreferences(this).getBoolean(PREF_TRAIN_FIRST_TIME_EVER, true)) {
            // The flag is cleared before the wizard starts, so the wizard opens automatically only
            // once, even if this activity is recreated.
            LockerUtil.getPreferences(this).edit().putBoolean(PREF_TRAIN_FIRST_TIME_EVER, false).apply();
            showHowToDrawWizard();
        }
    }

    @Override
    public void onInputComplete(List<Data> data) {
        showDialog(PROGRESS_DIALOG);
        this.controller.processTrain(data, this);
        misigView.reset();
    }

    @Override
    public void onBackPressed() {
        // The cancel pending intent goes out with RESULT_CANCELED before super.onBackPressed
        // finishes the activity.
        PendingIntentUtil.send(getIntent(), USER_CANCEL_PENDING_INTENT, Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        File d = new File(this.getFilesDir(), this.dataDirName);
        if (!d.exists()) {
            d.mkdirs();
        }
        File model = new File(d, "model.txt");
        File vectors = new File(d, "vectors.dat");
        File scores = new File(d, "scores.dat");
        File date = new File(d, "date.dat");
        this.controller = new MisigController(this, model, vectors, dataDirName, date, scores);
        this.controller.resetModelAndVectors();
        progress.setProgress(0);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Partial training is thrown away when the screen loses focus; a trained model is kept.
        if (!this.controller.isTrained()) {
            this.controller.resetModelAndVectors();
        }
        super.onPause();
    }

    /**
     * Rejected samples are state 4, which shows the not-consistent message, and state 3, which
     * shows a message picked by errorCode 1 to 5; any other errorCode shows no toast. Every other
     * state accepts the sample and sets the progress bar to currentVectorsNum out of
     * totalVectorsNum.
     */
    public void onProcessed(MisigProcessor.MisigProcessorResult result, List<Data> data, SignatureData sigdata) {
        dismissDialog(PROGRESS_DIALOG);

        Log.i("Train", "dist:" + result.consistancyDist);
        if (result.state == 4) {
            this.misigView.accessDenied();
            Toast.makeText(this, getResources().getString(R.string.sample_not_consistent), Toast.LENGTH_SHORT).show();
        } else if (result.state == 3) {
            this.misigView.accessDenied();
            switch (result.errorCode) {
                case 1:
                    Toast.makeText(this, getResources().getString(R.string.sample_too_short), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(this, getResources().getString(R.string.sample_too_simple), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(this, getResources().getString(R.string.sample_too_slow), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(this, getResources().getString(R.string.sample_too_fast), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(this, getResources().getString(R.string.sample_too_complex), Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            this.misigView.accessGranted();
            progress.setMax(result.totalVectorsNum);
            progress.setProgress(result.currentVectorsNum);
            if (result.isTrained()) {
                // When trained, the model is saved with this activity as the IOnSave callback and
                // the controller is handed to MiSigViewController before the completion intent is
                // sent and the activity finishes.
                this.controller.save(this);
                MiSigViewController.setController(this.controller);
                PendingIntentUtil.send(getIntent(), TRAIN_COMPLETE_PENDING_INTENT, Activity.RESULT_OK);

                // Only callers that set this extra have the app lock mode switched to signature
                // here, with a confirmation toast.
                if (getIntent().getBooleanExtra("extraSettingsUnlockModeSignature", false)) {
                    AppLockerManager.getInstance(this).setPasswordMode(AppLockerManager.SIGN_LOCK);
                    LockerUtil.displayToast(this, getResources().getString(R.string.signature_record_ok));
                }
                finish();
            } else {

                // Worked example: with 2 of 5 samples accepted, the toast reads the record-ok
                // text, a new line, then "2", the out-of text, "5.".
                Toast.makeText(this,
                        getResources().getString(R.string.signature_record_ok) + "\n " +
                                result.currentVectorsNum + getResources().getString(R.string.preposition_out_of) +
                                result.totalVectorsNum + ".", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Always copies the first POINTER entry, the signature set, into the datadir preferences. For
     * example, kparam_key becomes "1.5" and threshold_key becomes "0.65". commit writes
     * synchronously, so the values are stored before onCreate goes on.
     */
    protected void applyWeights() {
        WeightsSelector w = WeightsSelector.POINTER[0];
        SharedPreferences.Editor prefs = getSharedPreferences(dataDirName, 0).edit();
        prefs.putString("kparam_key", w.kParam);
        prefs.putString("geometryweight_key", w.geometry);
        prefs.putString("speedweight_key", w.speed);
        prefs.putString("pressureweight_key", w.pressure);
        prefs.putString("sizeweight_key", w.size);
        prefs.putBoolean("usesimplicitydetector_key", w.useSimplicityDetector);
        prefs.putString("threshold_key", w.threshold);
        prefs.putBoolean("userotationinvariant_key", w.useInvariant);
        prefs.commit();
    }

    /**
     * Shows a toast only when an exception is given; the spinner shown by onInputComplete is
     * dismissed either way.
     */
    public void onError(Throwable e) {
        if (e != null) {
            Log.e("TrainActivity", "Error unable to process data ", e);
            Toast.makeText(this, getResources().getString(R.string.unable_process_data) + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        dismissDialog(PROGRESS_DIALOG);
    }

    /**
     * Reports only failures; a successful save shows nothing, and no spinner is dismissed because
     * save runs without one.
     */
    public void onSave(Throwable e) {
        if (e != null) {
            Log.e("TrainActivity", "Error unable to save data ", e);
            Toast.makeText(this, getResources().getString(R.string.unable_save_data) + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Like onError, dismisses the progress dialog whether or not an exception is given.
     */
    public void onLoaded(Throwable e) {
        if (e != null) {
            Log.e("TrainActivity", "Error unable to load data ", e);
            Toast.makeText(this, getResources().getString(R.string.unable_load_data) + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        dismissDialog(PROGRESS_DIALOG);
    }

    /**
     * Builds a cancellable intro dialog with two buttons that both close it, and the how-to-draw
     * button also opens the wizard. The width comes from the dialog_width dimension and the height
     * matches the parent.
     */
    private void showTrainDialog() {

        final AppCompatDialog dialog = new AppCompatDialog(this);
        dialog.setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.train_dialog, null);

        LinearLayout howToDrawBtn = (LinearLayout) view.findViewById(R.id.howToDrawLinkInDialog);
        howToDrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHowToDrawWizard();
                dialog.dismiss();
            }
        });

        Button startBtn = (Button) view.findViewById(R.id.start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view,
                new ActionBar.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.dialog_width),
                        ViewGroup.LayoutParams.MATCH_PARENT));

        dialog.show();
    }

    /**
     * Opening the wizard pauses this activity, so untrained progress is cleared by onPause and
     * onResume.
     */
    private void showHowToDrawWizard() {
        Intent intent = new Intent(this, SignatureWizardActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The themed background image is released before the activity is torn down.
        LockerUtil.recycleImageView(bgImage);
        super.onDestroy();
    }
}
