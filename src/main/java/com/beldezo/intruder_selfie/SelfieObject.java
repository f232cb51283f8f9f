package com.beldezo.intruder_selfie;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * An object to hold all data which will be displayed inside user interface for each intruder selfie photo.
 * Such as these data: The actual taken photo; app name; app icon; selfie taken date and time.
 */
public class SelfieObject
{
	protected Drawable  	photo;
	protected Drawable		appIcon;
	protected String 		timeStamp;
	protected File 			file; // when delete or save selfie - to be able to access to the original file from here
	protected String 		appName;

	/**
	 * Only file and photo are required for display; appIcon, appName and timeStamp may be null,
	 * and their views are then left unset.
	 */
	SelfieObject(File file, Drawable photo, Drawable appIcon, String appName, String timeStamp)
	{
		this.file = file;
		this.photo = photo;
		this.appIcon = appIcon;
		this.appName = appName;
		this.timeStamp = timeStamp;
	}
}
