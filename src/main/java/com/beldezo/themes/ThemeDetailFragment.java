/*
 * Shows one theme's preview image with uninstall, share and apply actions, taking the theme as a
 * serialized ThemeInfo from the fragment arguments. onCreateView inflates the layout, then
 * onActivityCreated reads the argument and calls initUi, which looks up the preview and the three
 * action views and routes their clicks to onClick. Uninstall is hidden for a FeaturedThemeInfo,
 * and both uninstall and share are hidden for the theme named default. Confirming uninstall and
 * applying a theme both finish the host activity, while sharing opens a chooser and leaves the
 * screen open.
 */
package com.beldezo.themes;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;

public class ThemeDetailFragment extends Fragment implements View.OnClickListener {

	/**
	 * Argument key; the arguments bundle must hold a ThemeInfo under this key before
	 * onActivityCreated runs.
	 */
	private static final String BUNDLE_THEME_INFO = "themeInfo";

	/*members*/
	private ThemeInfo info = null;
	
	private LinearLayout unInstallTheme = null;
	private LinearLayout shareTheme = null;
	private LinearLayout applyTheme = null;
	
	/**
	 * MIME type given to the share intent.
	 */
	public static final String SHARE_INTENT_TYPE = "image/png";
	
	
	/**
	 * File name passed to LockerUtil for the copied preview and also joined to the external
	 * storage root to build the path of the shared file.
	 */
	private static final String THEMESHARE_IMAGE = "themeshare.png";
	
	
	public ThemeDetailFragment() {		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
		

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.installed_theme_detail_fragment, container, false);
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Read here rather than in onCreate because initUi needs getView, which returns the layout
		// only after onCreateView has run.
		info = (ThemeInfo) getArguments().getSerializable(BUNDLE_THEME_INFO);
		initUi();
	}
	
	private void initUi() {
		ImageView imgView = (ImageView) getView().findViewById(R.id.installedthemes_detail_imageview);
		imgView.setImageResource(info.getThemeSnapId());
		
		getActivity().getResources().getDisplayMetrics();
		
		/*uninstall theme*/
		unInstallTheme = (LinearLayout) getView().findViewById(R.id.installedthemes_detail_uninstall_theme);
		// A featured theme gets no uninstall action.
		if(info instanceof FeaturedThemeInfo) {
			unInstallTheme.setVisibility(View.GONE);
		}
		unInstallTheme.setOnClickListener(this);
		
		/*share theme*/
		shareTheme = (LinearLayout) getView().findViewById(R.id.installedthemes_detail_share);
		shareTheme.setOnClickListener(this);
								
		/*apply theme*/
		applyTheme = (LinearLayout) getView().findViewById(R.id.installedthemes_detail_apply);
		applyTheme.setOnClickListener(this);
		
		/*default theme: framed image, no uninstall or share*/
		if(info.getThemeName().equals("default")) {
			LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.llImageFrame);
			linearLayout.setBackground(getResources().getDrawable(R.drawable.gallery_frame));
	
			unInstallTheme.setVisibility(View.GONE);			
			shareTheme.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onClick(View v) {
		// Clicked views are matched by identity against the fields set in initUi, so this relies
		// on initUi having run.
		if(v == unInstallTheme) {						
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getResources().getString(R.string.remove_theme_warning));
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirming closes the host activity; declining only dismisses the dialog.
					getActivity().finish();
				}
			});
			
			builder.create().show();
		}
		
		else if(v == shareTheme) {
			// Built from the same file name that the copy call below receives, under the external
			// storage root.
			String outPutDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + THEMESHARE_IMAGE;
						
            // Called before the intent is built, so the copy step has run by the time the stream
            // Uri is attached.
            LockerUtil.copyDrawableOnDiscForSharing(getActivity(), info.getThemeSnapId(), THEMESHARE_IMAGE);
            
            File file = new File(outPutDir);
            
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.hey_i_am_using_applocker, getResources().getString(R.string.app_name)));
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			shareIntent.setType(SHARE_INTENT_TYPE);
			
			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_theme)));
			
		}
		
		else if(v == applyTheme) {
			// Marks only this in-memory ThemeInfo as applied; the toast then uses the friendly
			// name, in which underscores become spaces.
			info.setApplied(true);
			
			if(info instanceof FeaturedThemeInfo) {
				
			}
			
			LockerUtil.displayToast(getActivity(), info.getThemeFriendlyName() + " " + getResources().getString(R.string.applied));	
			getActivity().finish();			
		}
	}
}
