/*
 * Lets the user choose among background images kept under SecureArea/VaultData/Background on
 * external storage, and add new ones from the gallery. The list starts with a "" placeholder. A
 * background task appends every file in that directory plus an "addmore" marker, which the adapter
 * strips when it refreshes. A picked image is saved as a PNG in the same directory, and then the
 * list is reset and reloaded the same way. The list object is shared with
 * DefaultThemeBackGroungAdapter, which deletes entries from it directly.
 */
package com.beldezo.themes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.beldezo.util.ImageLoder;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class DefaultThemeBackgroundActivity extends Activity implements
		View.OnClickListener {

	public static final String EXTRA_CROP = "crop";
	public static final String EXTRA_RETURN_DATA = "return-data";
	public static final int REQUEST_GALLERY = 2000;
	private static final String GALLERY_INTENT_TYPE = "image/*";
	public static final String BUNDLE_EXTRA_DATA = "data";

	private ProgressDialog progressDialog;
	private static final String FILE_PATH_BACKGROUND = "Background";
	private static final String FILE_PATH_SECURE_AREA = "SecureArea";
	private static final String FILE_PATH_VAULT_DATA = "VaultData";
	private GridView gridView = null;
	private DefaultThemeBackGroungAdapter backGroungAdapter = null;
	private ArrayList<String> themeBackgroundArray = null;
	private LinearLayout llAddCustomBg = null;
	/**
	 * Opens a picker over external images. The crop and return-data extras ask pickers that honour
	 * them to return a bitmap in the "data" extra, which onActivityResult tries first.
	 */
	private View.OnClickListener addCustomBgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent galIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			galIntent.setType(GALLERY_INTENT_TYPE);
			galIntent.putExtra(EXTRA_CROP, "true");
			galIntent.putExtra(EXTRA_RETURN_DATA, true);
			startActivityForResult(
					Intent.createChooser(
							galIntent,
							getResources().getString(
									R.string.action_chooser_title)),
					REQUEST_GALLERY);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.default_themes_background);
		initUi();
	}

	private void initUi() {
		llAddCustomBg = (LinearLayout) findViewById(R.id.ll_add_custom_bg);
		llAddCustomBg.setOnClickListener(addCustomBgClickListener);

		LinearLayout backButton = (LinearLayout) findViewById(R.id.themesbackg_back_button);
		backButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.themesbackg_gridview);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.loading));

		// Starts with a null list, so the grid stays empty until GetThemeBackGroundData finishes
		// and calls refereshAdapter.
		backGroungAdapter = new DefaultThemeBackGroungAdapter(this,
				getLayoutInflater(), this, null);
		gridView.setAdapter(backGroungAdapter);

		themeBackgroundArray = new ArrayList<String>();
		// This empty entry becomes position 0, which the adapter draws as the built-in background.
		themeBackgroundArray.add("");
		new GetThemeBackGroundData().execute("");

	}

	@Override
	public void onClick(View v) {

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK
				&& data != null) {
			Bundle extras = data.getExtras();
			Bitmap photo = null;
			if (extras != null) {
				photo = extras.getParcelable(BUNDLE_EXTRA_DATA);
			}
			// When the picker returned no bitmap in its extras, this falls back to loading the
			// file found at the path of the returned URI.
			if (photo == null) {
				final Uri imageUri = data.getData();
				String imgPath = getPath(imageUri, DefaultThemeBackgroundActivity.this);
				photo = ImageLoder.getInstance(this).getBitmap(imgPath);
			}
			if (photo != null) {
				try {
					File rootFile = Environment.getExternalStorageDirectory();
					String backgroundPath = rootFile.getAbsolutePath()
							+ File.separator + FILE_PATH_SECURE_AREA
							+ File.separator + FILE_PATH_VAULT_DATA
							+ File.separator + FILE_PATH_BACKGROUND;
					File backgroundDir = new File(backgroundPath);
					if (!backgroundDir.exists()) {
						backgroundDir.mkdirs();
					}
					backgroundPath += File.separator;
					// The name starts from the current time in milliseconds with a .png suffix. It
					// is then passed through LockerUtil.encodeString and trimmed, so the stored
					// file name is that encoded form, not the plain timestamp.
					String fileName = System.currentTimeMillis() + ".png";
					fileName = LockerUtil.encodeString(fileName).trim();
					backgroundPath += fileName;
					File background = new File(backgroundPath);
					background.createNewFile();
					FileOutputStream fos = new FileOutputStream(backgroundPath);
					try {
						// PNG is lossless, so the quality argument has no effect. The finally
						// block closes the stream even if compress throws.
						photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} finally {
						fos.close();
					}
					// Resetting to the single placeholder before reloading keeps entries from
					// doubling up. The reload re-reads every file in the directory, the new one
					// included.
					themeBackgroundArray.clear();
					themeBackgroundArray.add("");
					new GetThemeBackGroundData().execute("");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Returns null when the query gives no cursor, no data column or no rows, and otherwise
		// the path from the first row.
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				return cursor.getString(column_index);
			}
		}
		return null;
	}

	/**
	 * Shows the progress dialog on the UI thread, lists the directory in the background, then
	 * dismisses the dialog and hands the list to the adapter on the UI thread.
	 */
	private class GetThemeBackGroundData extends
			AsyncTask<String, Integer, String> {

		public static final String STATUS_SUCCESS = "success";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = STATUS_SUCCESS;

			File rootFile = Environment.getExternalStorageDirectory();
			String backgroundPath = rootFile.getAbsolutePath() + File.separator
					+ FILE_PATH_SECURE_AREA + File.separator
					+ FILE_PATH_VAULT_DATA + File.separator
					+ FILE_PATH_BACKGROUND;
			File backgroundDir = new File(backgroundPath);

			if (backgroundDir.exists()) {
				String[] photoNames = backgroundDir.list();
				// File.list returns null when the path cannot be listed. Both that case and an
				// empty directory leave only the placeholder. File.list guarantees no order, so
				// the grid order follows whatever the file system returns.
				if (photoNames != null && photoNames.length > 0) {

					for (String fName : photoNames) {
						themeBackgroundArray.add(backgroundDir.getAbsolutePath()
								+ File.separator + fName);
					}
				}

			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Added whether or not the result is success, and it must be the last entry because
			// refereshAdapter removes the final element. doInBackground only ever returns
			// STATUS_SUCCESS.
			themeBackgroundArray.add("addmore");
			if (result.equals(STATUS_SUCCESS)) {
				backGroungAdapter.refereshAdapter(themeBackgroundArray);
			}
		}
	}

}
