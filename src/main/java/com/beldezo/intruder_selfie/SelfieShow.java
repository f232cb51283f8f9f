package com.beldezo.intruder_selfie;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.beldezo.util.LockerUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

/**
 * Lists the selfie photos on a background thread, queues them for SelfiePopupActivity and starts
 * it.
 */
public class SelfieShow extends AsyncTask<Void, Void, Void>
{
	private WeakReference<Context> weakContext;
	private boolean isMainApp = false; // When Locker is locked from another app an ACTIVITY_FLAG is added to show directly above
												// other app's resources. Also before showing selfie on such case no need to show new feature window.
	
	
	public SelfieShow(Context context, boolean isMainApp)
	{
		weakContext = new WeakReference<Context>(context);
		this.isMainApp = isMainApp;
	}//End constructor(...)
	
	
	@Override
	protected Void doInBackground(Void[] params)
	{
		// The context is held weakly; once it is collected, nothing is shown.
		if(weakContext.get() == null)
			return null;
		
		if(isMainApp)
			SelfieNewFeaturePopupActivity.checkForNewFeature(this.weakContext.get());
		
		File folder = SelfieTake.getInitialFolderForSelfies();
		
		if(folder == null || !folder.isDirectory())
			return null;
		
		String[] exts = new String[]{"jpg"};
		// Only files ending in jpg directly inside the folder; subfolders are not searched. The
		// order is whatever listFiles returns.
		ArrayList<File> files = new ArrayList<File>(FileUtils.listFiles(folder, exts, false));
		
		if(files.size() == 0)
			return null;
		
		// Replaces the shared queue outright; a popup already in front then reads the new list on
		// its next dialog.
		SelfiePopupActivity.mDisplayingSelfieObjects = new ArrayList<>(files.size());
		
		for(int i = 0; i < files.size(); i++)
		{
			SelfiePopupActivity.mDisplayingSelfieObjects.add(createDisplayingSelfieObject(files.get(i)));
		}
		
		Intent intent = new Intent(weakContext.get(), SelfiePopupActivity.class);
		
		// Below flags needed as we need to show a new activity when another activity belonging to an external app is in screen
		if(!isMainApp){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(SelfiePopupActivity.EXTRA_IS_3RD_PARTY_APP, true);
		}
		
		try{
			if(!SelfiePopupActivity.isSelfiePopupForegroundNow)
				weakContext.get().startActivity(intent);
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	private SelfieObject createDisplayingSelfieObject(File photo)
	{
		// Null if the file cannot be decoded; the popup then treats this entry as invalid.
		Drawable photoDrawable = Drawable.createFromPath(photo.getAbsolutePath()); // load photo
		String timeStamp = null;
		Drawable icon = null;
		String appName = null;
		
		// Fill app icon and name
		File infoFile = new File(photo.getAbsolutePath().replace(".jpg", ".txt"));
		
		if(infoFile.exists())
		{
			try
			{
				Collection lines = FileUtils.readLines(infoFile, "UTF-8");
				for(Object lineObj : lines)
				{
					String line = (String)lineObj;
					// Lines look like "packageName:<name>" or "timeStamp:<value>"; the text after
					// the marker is used unchanged.
					if(line.contains("packageName:") && weakContext.get() != null)
					{
						String[] arrayLine = line.split("packageName:");
						String packageName = arrayLine[1];
						icon = LockerUtil.getAppIconByPackageName(weakContext.get(), packageName);
						appName = LockerUtil.getAppNameByPackageName(weakContext.get(), packageName);
					}
					
					if(line.contains("timeStamp:"))
					{
						String[] arrayLine = line.split("timeStamp:");
						timeStamp = arrayLine[1];
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return new SelfieObject(photo, photoDrawable, icon, appName, timeStamp);
	}//End createDisplayingSelfieObject(...)
}
