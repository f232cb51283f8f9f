/*
 * Shows vault images full screen in a swipeable pager and lets the user delete, move out, share,
 * rotate or inspect the current one. The list of file paths comes from the starting intent. Each
 * path's file name, after the vault folder prefix, is decoded to get the shown name and the date
 * taken. onCreate and onPageSelected keep the selection fields in step, and every action reads
 * them. Moving out is handed to an intent service whose progress arrives by local broadcast, which
 * is received only between onStart and onStop. Shared copies are deleted in onDestroy.
 */
package com.beldezo.photovault;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldezo.documentvault.DocVaultDetailAdapter;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.FileUtil;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.MoveInOutIntentService;
import com.beldezo.util.MovingResultReceiver;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements its own click, page-change and photo-tap listeners, so button presses, swipes and
 * image taps all run through the methods below. Those methods share the selection fields.
 */
public class PhotoZoomActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener
{
    private ViewPager viewPager = null;
    private PhotoZoomPagerAdapter pagerAdapter = null;
    /**
     * Index into imglist of the page on screen. It is set from the intent, updated by
     * onPageSelected, and read by delete and rotate.
     */
    private int selectedPosition = 0;
    /**
     * Full paths of the vault files in pager order. Delete removes entries from it, and the back
     * path returns it to the caller as the result.
     */
    private ArrayList<String> imglist = null;
    private TextView middleText = null;

    private LinearLayout moreOptionContainer = null;
    private LinearLayout footerLayout = null;
    private RelativeLayout headerLayout = null;

    private TextView rotateLeft = null;
    private TextView rotateRight = null;
    private TextView photoDetail = null;

    /**
     * Becomes true when the delayed hide runs or the user taps the image, so a later timer run
     * does not undo a toggle the user already made.
     */
    private boolean isTimerExecuted = false;

    private ProgressDialog progressDialog = null;
    /**
     * Temporary copies made for sharing, one added per share; onDestroy deletes every entry.
     */
    private ArrayList<String> sharedImagePaths = null;

    /**
     * Created in onCreate, registered in onStart, unregistered in onStop and released in
     * onDestroy.
     */
    private MovingResultReceiver movingResultReceiver;
    private IntentFilter movingResultFilter;

    private static final String FILE_PATH_SECURE_AREA = ".SecureArea";
    private static final String FILE_PATH_VAULT_DATA = ".VaultData";
    private static final String FILE_PATH_PHOTO_VAULT = ".PhotoVault";
    /**
     * The vault folder of the shown images: the photo vault, or the document vault when the
     * document vault opened this screen.
     */
    private String vaultFolder = FILE_PATH_PHOTO_VAULT;

    private static final String IMAGE_MIME_TYPE = "image/jpeg";

    /**
     * Path, decoded name and date-taken text of the current image, all derived together in
     * onCreate and onPageSelected.
     */
    private String selectedImgPath;
    private String selectedImagName;
    private String dateTaken;

    public final static String EXTRA_IMAGE_PATH = "imagePath";
    public final static String EXTRA_SELECTION = "selection";
    public final static String EXTRA_BUCKET_NAME = "bucketName";
    public final static String EXTRA_PHOTO_ZOOM_DATA = "photozoomdata";

    /**
     * Holds the pending two-second hide so openMoreOption can cancel it.
     */
    private Handler mInitialFadeOutHandler = null;
    /**
     * Twelve-hour pattern with an AM/PM marker, used only by the details dialog.
     */
    private static final String DATE_FORMAT_DD_MM_YYYY_HH_MM_A = "dd/MM/yyyy hh:mm a";

    /**
     * Vault subfolder of the images; it is part of the folder prefix stripped from every path
     * before decoding.
     */
    private String bucketName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photozoom_activity);
        headerLayout = (RelativeLayout) findViewById(R.id.photozoom_header_layout);
        footerLayout = (LinearLayout) findViewById(R.id.photozoom_footer_layout);
        viewPager = (ViewPager) findViewById(R.id.photozoom_pager);
        // Without a selection extra the first image is shown; the list extra must be present and
        // the index in range, or the get below throws.
        selectedPosition = getIntent().getIntExtra(EXTRA_SELECTION, 0);
        imglist = getIntent().getStringArrayListExtra(EXTRA_IMAGE_PATH);
        selectedImgPath = imglist.get(selectedPosition);
        pagerAdapter = new PhotoZoomPagerAdapter(imglist, PhotoZoomActivity.this);
        bucketName = getIntent().getStringExtra(EXTRA_BUCKET_NAME);
        // The document-vault flag changes the folder prefix used for decoding and the service
        // chosen in startMovingFile.
        if (getIntent().getBooleanExtra(DocVaultDetailAdapter.EXTRA_IS_DOC_VAULT, false))
        {
            vaultFolder = ".DocVault";
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Prefix is external storage / .SecureArea / .VaultData / vault folder / bucket name, and
        // every path in imglist is expected to start with it.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + FILE_PATH_SECURE_AREA + File.separator + FILE_PATH_VAULT_DATA + File.separator
                + vaultFolder + File.separator + bucketName);
        // The substring skips the prefix plus one separator, so only the file name is decoded. The
        // decoded text is split on '#' and the last piece used; for example, a decoded
        // "x#IMG1DATE_TAKEN1000" gives the name "IMG1" and date "1000".
        String[] galleryPath = LockerUtil.decodeString(selectedImgPath.substring(folder.getAbsolutePath().length() + 1)).split("#");
        selectedImagName = galleryPath[galleryPath.length - 1].split("DATE_TAKEN")[0];
        // A last piece without "DATE_TAKEN" has no second element, and this index then throws.
        dateTaken = galleryPath[galleryPath.length - 1].split("DATE_TAKEN")[1];
        middleText = (TextView) findViewById(R.id.photozoom_header_middle_text);
        middleText.setText(selectedImagName);
        middleText.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.photozoom_back_button_lay)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.photozoom_delete)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.photozoom_share)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.photozoom_movetovault)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.photozoom_more_option)).setOnClickListener(this);

        moreOptionContainer = (LinearLayout) findViewById(R.id.photozoom_more_menu);

        rotateLeft = (TextView) findViewById(R.id.photozoom_rotate_left);
        rotateLeft.setOnClickListener(this);

        rotateRight = (TextView) findViewById(R.id.photozoom_rotate_right);
        rotateRight.setOnClickListener(this);

        photoDetail = (TextView) findViewById(R.id.photozoom_details);
        photoDetail.setOnClickListener(this);

        // Must follow setAdapter so the pager can jump to the chosen image.
        viewPager.setCurrentItem(selectedPosition);
        isTimerExecuted = false;
        // One non-cancelable dialog is reused by every share, so the user waits while the copy is
        // made.
        progressDialog = new ProgressDialog(PhotoZoomActivity.this);
        progressDialog.setCancelable(false);
        sharedImagePaths = new ArrayList<String>();

        // register a handler to hide the header and footer after 2 seconds
        mInitialFadeOutHandler = new Handler();
        // Runs on the main thread two seconds after creation.
        mInitialFadeOutHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isTimerExecuted)
                {
                    // One fade object drives both bars so header and footer vanish together over
                    // 1000 ms, the same sequence onViewTap uses.
                    Animation hidebothAnimation = new AlphaAnimation(1.0f, 0.0f);
                    hidebothAnimation.setInterpolator(new AccelerateInterpolator());
                    hidebothAnimation.setStartOffset(0);
                    hidebothAnimation.setDuration(1000);
                    headerLayout.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.GONE);
                    headerLayout.setAnimation(hidebothAnimation);
                    footerLayout.setAnimation(hidebothAnimation);
                    headerLayout.startAnimation(hidebothAnimation);
                    footerLayout.startAnimation(hidebothAnimation);
                }
                isTimerExecuted = true;
            }
        }, 2000);

        // Moving media files progress dialog
        movingResultReceiver = new MovingResultReceiver(PhotoZoomActivity.this);
        // Only local broadcasts with this action reach the moving receiver.
        movingResultFilter = new IntentFilter("com.applocker.action.moving_files_result_action");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Register media move progress receiver
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(PhotoZoomActivity.this);
        // Paired with onStop, so move progress is handled only while the screen is visible.
        localManager.registerReceiver(movingResultReceiver, movingResultFilter);
    }

    @Override
    protected void onStop()
    {
        // Unregister media move progress receiver
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(PhotoZoomActivity.this);
        // Unregistered before super.onStop, matching the registration in onStart.
        localManager.unregisterReceiver(movingResultReceiver);

        super.onStop();
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the id of the tapped view from the header, footer or more-option menu.
        switch (v.getId())
        {
        case R.id.photozoom_header_middle_text:
        case R.id.photozoom_back_button_lay:
            // The middle title and the back button both return the current list, so the caller
            // learns of deletions made here.
            Intent intent = new Intent();
            intent.putExtra(EXTRA_PHOTO_ZOOM_DATA, imglist);
            setResult(RESULT_OK, intent);
            finish();
            break;

        case R.id.photozoom_delete:
            AlertDialog.Builder builder = new AlertDialog.Builder(PhotoZoomActivity.this);
            builder.setTitle(getResources().getString(R.string.delete));
            builder.setIcon(R.drawable.ic_trash_black_24dp);
            builder.setMessage(getResources().getString(R.string.photo_vault_delete_warning));
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Acts on selectedImgPath, which always follows the page on screen.
                    File file = new File(selectedImgPath);
                    boolean isDeleted = false;
                    try
                    {
                        isDeleted = FileUtil.deleteFile(file, PhotoZoomActivity.this);
                    }
                    catch (Exception e)
                    {
                        // A thrown exception leaves isDeleted false, so the not-found toast is
                        // shown.
                        Log.e("LOG_TAG", e.getMessage());
                    }

                    if (isDeleted)
                    {
                        Toast.makeText(PhotoZoomActivity.this, getResources().getString(R.string.files_was_deleted), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(PhotoZoomActivity.this,
                                getResources().getString(R.string.file_not_found) + " "
                                        + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    }
                    // The entry is dropped from the list whether or not the file was deleted.
                    imglist.remove(selectedPosition);
                    if (imglist.size() > 0)
                    {
                        // A fresh adapter is built over the same shortened list.
                        pagerAdapter = new PhotoZoomPagerAdapter(imglist, PhotoZoomActivity.this);
                        viewPager.setAdapter(pagerAdapter);
                        // Example: with three images, deleting index 2 leaves size 2; 2 < 2 and 2
                        // > 2 both fail, so page 1, the new last image, is shown. Deleting index 0
                        // stays on 0, which now holds the former second image.
                        if (selectedPosition < imglist.size())
                        {
                            viewPager.setCurrentItem(selectedPosition, true);
                        }
                        else if (selectedPosition > imglist.size())
                        {
                            viewPager.setCurrentItem(selectedPosition - 2, true);
                        }
                        else
                        {
                            viewPager.setCurrentItem(selectedPosition - 1, true);
                        }
                        // The new adapter starts at page 0 without a page change, so the shown
                        // path and name are read here.
                        onPageSelected(viewPager.getCurrentItem());
                    }
                    else
                    {
                        // No images left: the landing screen is brought forward and the caller
                        // gets a canceled result with no data.
                        Intent intent = new Intent(PhotoZoomActivity.this, LandingScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        setResult(RESULT_CANCELED, null);
                        finish();
                    }

                }
            });
            AlertDialog dialog =builder.create();
            dialog.show();
            break;

        case R.id.photozoom_movetovault:

            AlertDialog.Builder moveOutBuilder = new AlertDialog.Builder(PhotoZoomActivity.this);
            moveOutBuilder.setTitle(getResources().getString(R.string.photo_vault_move_out_text));
            moveOutBuilder.setIcon(R.drawable.ic_lock_open_black_24dp);
            moveOutBuilder.setMessage(getResources().getString(R.string.sure_move_out));
            moveOutBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            moveOutBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only starts the service; the list and pager are not changed here.
                    startMovingFile();
                }
            });
            AlertDialog alertDialog = moveOutBuilder.create();
            alertDialog.show();
            break;
        case R.id.photozoom_share:
            // The string argument is not read by the task.
            new ImageShare().execute("");
            break;

        case R.id.photozoom_more_option:
            openMoreOption();
            break;

        case R.id.photozoom_details:
            AlertDialog.Builder detailBuilder = new AlertDialog.Builder(PhotoZoomActivity.this);
            detailBuilder.setTitle(getResources().getString(R.string.alert_title_detail));

            // dateTaken holds milliseconds as text; parseLong throws NumberFormatException if it
            // is not a whole number.
            String strDate = dateTaken;

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_DD_MM_YYYY_HH_MM_A);
            strDate = sdf.format(new Date(Long.parseLong(strDate)));

            // The size is the length of the folder entry whose path equals selectedImgPath; size
            // stays 0 if none matches. If the folder is not a directory, its own length is used
            // instead.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + FILE_PATH_SECURE_AREA + File.separator + FILE_PATH_VAULT_DATA + File.separator
                    + vaultFolder + File.separator + bucketName);
            long size = 0;
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getAbsolutePath().equals(selectedImgPath)) {
                            size = file.length();
                            break;
                        }
                    }
                }
            }
            else {
                size = folder.length();
            }

            // Passes the byte count to LockerUtil for the text shown in the dialog.
            String rSize = LockerUtil.getFileSize(size);
            detailBuilder
                    .setMessage(selectedImagName
                            + "\n\n "
                            + getResources().getString(R.string.file_size)
                            + " : "
                            + rSize
                            + "\n "
                            + getResources().getString(R.string.date_taken)
                            + " : "
                            + strDate);
            detailBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            detailBuilder.create().show();
            // Also hides the more-option menu the details item was chosen from.
            closeOption();
            break;
        case R.id.photozoom_rotate_right:
            Log.i("test", "case pos" + selectedPosition);

            // Only a view tagged "pager" plus the current index turns; if none is found, the tap
            // just closes the menu.
            final View rotate_right_view = viewPager.findViewWithTag("pager" + selectedPosition);

            if (rotate_right_view != null)
            {
                // View.setRotation exists only from Honeycomb on. Older devices get a 10 ms
                // animation held by fillAfter, which always starts at 0, so repeated taps show 90
                // degrees rather than adding up.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                {
                    RotateAnimation rAnimation_right = new RotateAnimation(0, 90);
                    rAnimation_right.setDuration(10);
                    rAnimation_right.setFillAfter(true);
                    rotate_right_view.startAnimation(rAnimation_right);
                }
                else
                {
                    // Adds to the current angle, so taps give 90, 180, 270, 360 and onward with no
                    // wrap.
                    rotate_right_view.setRotation((rotate_right_view.getRotation() + 90));
                }

            }
            closeOption();
            break;

        case R.id.photozoom_rotate_left:
            final View rotate_left_view = viewPager.findViewWithTag("pager" + selectedPosition);
            if (rotate_left_view != null)
            {
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                {
                    RotateAnimation rAnimation_left = new RotateAnimation(0, -90);
                    rAnimation_left.setDuration(10);
                    rAnimation_left.setFillAfter(true);
                    rotate_left_view.startAnimation(rAnimation_left);
                }
                else
                {
                    int offset = -90;
                    // The cast drops any fraction; 0 becomes -90, then -180 on the next tap.
                    int angle = (int) (rotate_left_view.getRotation() + offset);
                    rotate_left_view.setRotation(angle);
                }

            }
            closeOption();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back returns the current list like the header's back button, so the caller drops
        // images deleted here.
        onClick(findViewById(R.id.photozoom_back_button_lay));
    }

    private void openMoreOption()
    {
        // Remove all handlers if there are
        mInitialFadeOutHandler.removeCallbacksAndMessages(null);

        if (moreOptionContainer.getVisibility() == View.GONE)
        {
            // Slides up from one menu height below its spot to its place over 400 ms with a
            // bounce.
            TranslateAnimation animUp = new TranslateAnimation(0, 0, moreOptionContainer.getHeight(), 0);
            animUp.setDuration(400);
            animUp.setInterpolator(new BounceInterpolator());
            moreOptionContainer.setAnimation(animUp);
            moreOptionContainer.setVisibility(View.VISIBLE);
            moreOptionContainer.startAnimation(animUp);
        }
        else
        {
            closeOption();
        }

    }

    private void closeOption()
    {
        // Slides down by its own height over 400 ms; it is called even when the menu is already
        // hidden, as details and rotate do.
        TranslateAnimation animDown = new TranslateAnimation(0, 0, 0, moreOptionContainer.getHeight());
        animDown.setDuration(400);
        animDown.setInterpolator(new AccelerateDecelerateInterpolator());
        moreOptionContainer.setAnimation(animDown);
        moreOptionContainer.startAnimation(animDown);
        // Set gone right after the slide starts.
        moreOptionContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Called by the pager on swipes and directly after a delete, so all selection fields are
        // refreshed here.
        selectedPosition = position;
        viewPager.setCurrentItem(position, true);
        selectedImgPath = imglist.get(position);
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + FILE_PATH_SECURE_AREA + File.separator + FILE_PATH_VAULT_DATA + File.separator
                + vaultFolder + File.separator + bucketName);
        // Same prefix strip, decode and split as in onCreate, with the same need for "DATE_TAKEN"
        // in the last piece.
        String[] galleryPath = LockerUtil.decodeString(selectedImgPath.substring(folder.getAbsolutePath().length() + 1)).split("#");
        selectedImagName = galleryPath[galleryPath.length - 1].split("DATE_TAKEN")[0];
        dateTaken = galleryPath[galleryPath.length - 1].split("DATE_TAKEN")[1];
        middleText.setText(selectedImagName);
    }

    @Override
    public void onViewTap(View view, float x, float y)
    {
        // Marks the timer as handled so the delayed hide cannot override this tap.
        isTimerExecuted = true;
        // Header visibility decides the toggle, and the footer simply follows it.
        if (headerLayout.getVisibility() == View.VISIBLE)
        {
            Animation hidebothAnimation = new AlphaAnimation(1.0f, 0.0f);
            hidebothAnimation.setInterpolator(new AccelerateInterpolator());
            hidebothAnimation.setStartOffset(0);
            hidebothAnimation.setDuration(1000);
            headerLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
            headerLayout.setAnimation(hidebothAnimation);
            footerLayout.setAnimation(hidebothAnimation);
            headerLayout.startAnimation(hidebothAnimation);
            footerLayout.startAnimation(hidebothAnimation);
        }
        else
        {
            Animation showBothAnimation = new AlphaAnimation(0.0f, 1.0f);
            showBothAnimation.setInterpolator(new DecelerateInterpolator());
            showBothAnimation.setDuration(1000);
            headerLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            headerLayout.setAnimation(showBothAnimation);
            footerLayout.setAnimation(showBothAnimation);
            headerLayout.startAnimation(showBothAnimation);
            footerLayout.startAnimation(showBothAnimation);
        }

        // A tap on the image also closes an open more-option menu.
        if (moreOptionContainer.getVisibility() == View.VISIBLE)
        {
            closeOption();
        }

    }

    /**
     * move out photo vault image
     */
    private void startMovingFile()
    {
        // Sends the current path as a one-item list with the bucket name. The service class and
        // extras change for the document vault.
        Intent intent = new Intent(PhotoZoomActivity.this, MoveInOutIntentService.class);
        intent.putExtra("moveType", 9002);
        ArrayList<String> vaultData = new ArrayList<String>();
        vaultData.add(0, selectedImgPath);
        intent.putExtra("bucketInfo", vaultData);
        intent.putExtra("folderName", bucketName);
        intent.putExtra("mediaType", 9901);
        if (!FILE_PATH_PHOTO_VAULT.equals(vaultFolder))
        {
            // Document vault files are moved out by the service that knows that vault.
            intent.setClass(PhotoZoomActivity.this, com.beldezo.vault_utils.MoveInOutIntentService.class);
            intent.putExtra("vaultType", 9803);
        }
        // The list is not updated here; progress and result arrive through movingResultReceiver.
        startService(intent);
    }

    /**
     * Shows the dialog on the UI thread, copies the image in the background, then dismisses the
     * dialog and opens the share chooser.
     */
    private class ImageShare extends AsyncTask<String, String, String>
    {
        public static final String STATUS_SUCCESS = "success";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.show();
            progressDialog.setMessage(getResources().getString(R.string.preparing_to_share_a_photo));
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The path is built from the app's external files folder and the display name. It is
            // recorded before the copy, and onPostExecute shares the last entry.
            sharedImagePaths.add(getExternalFilesDir(null) + File.separator + selectedImagName);
            LockerUtil.copyFileOnDiscForSharing(PhotoZoomActivity.this, selectedImgPath, selectedImagName);

            // Always reports success; onPostExecute does not check the result.
            return STATUS_SUCCESS;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The last entry is the copy made by this run; Uri.fromFile gives a file scheme
            // address to the receiving app.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharedImagePaths.get(sharedImagePaths.size() - 1))));
            intent.setType("image/*");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_image_via)));
        }
    }

    @Override
    protected void onDestroy()
    {
        // Delete temp images
        for (String filePath : sharedImagePaths)
        {
            File file = new File(filePath);
            file.delete();
        }

        // Dismisses the receiver's progress dialog so it does not outlive this window.
        if (movingResultReceiver != null && movingResultReceiver.movingProgressDialog != null)
        {
            movingResultReceiver.movingProgressDialog.dismiss();
        }
        movingResultReceiver = null;
        super.onDestroy();
    }
}
