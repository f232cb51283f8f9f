/*
 * Records which apps belong to which profile, one row per app and profile id, in PROFILEPPTABLE.
 * buildContentValues writes the name, package and profile id of a ProfileAppInfo. buildModel
 * collects every row from getData's cursor into the app list of a ProfileModel. When
 * ProfilesTable's delete trigger is installed, rows here are removed together with their profile.
 */
package com.beldezo.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldezo.database.BaseInfo;
import com.beldezo.database.ProfileAppInfo;
import com.beldezo.database.Table;
import com.beldezo.profiles.ProfileModel;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class ProfileAppTable extends Table {
	public static final String ID = "ID";
	public static final String APP_NAME = "APPNAME";
	public static final String APP_PACKAGE_NAME = "APPPACKAGENAME";
	public static final String PROFILE_ID = "PROFILEID";
	public static final String TABLE_NAME = "PROFILEPPTABLE";
	/**
	 * There is no UNIQUE constraint, so the same package may appear under several profiles, or
	 * more than once in the same profile.
	 */
	public static final String SCHEMA = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (" 
			+ ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ APP_NAME
			+ " TEXT, " 
			+ APP_PACKAGE_NAME
			+ " TEXT,"
			+ PROFILE_ID
			+ " INTEGER)"
			;

	public ProfileAppTable() {
		super(TABLE_NAME);
	}

	@Override
	public String whereClause() {
		// This bare "PROFILEID=?" is the selection form for update and delete. For example, the
		// argument "4" matches every app row of profile 4.
		return PROFILE_ID + "=?";
	}

	@Override
	protected ContentValues buildContentValues(BaseInfo aBaseInfo) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(APP_NAME, ((ProfileAppInfo) aBaseInfo).getAppName());
		contentValues.put(APP_PACKAGE_NAME,
				((ProfileAppInfo) aBaseInfo).getAppPackageName());
		contentValues.put(PROFILE_ID,
				((ProfileAppInfo) aBaseInfo).getProfileId());
		return contentValues;
	}

	@Override
	protected BaseInfo buildModel(SQLiteDatabase aSQLiteDatabase, Cursor aCursor) {
		ProfileModel profileModel;
		if (aCursor != null) {
			profileModel = new ProfileModel();
			int count = aCursor.getCount();
			ArrayList<ProfileAppInfo> lockedAppArray = new ArrayList<ProfileAppInfo>(
					count);
			// Reads from the first row through the last, adding one ProfileAppInfo per row.
			for (int i = 0; !aCursor.isAfterLast(); i++) {
				ProfileAppInfo lockedApp = new ProfileAppInfo();
				lockedApp.setDbId(aCursor.getInt(aCursor.getColumnIndex(ID)));
				lockedApp.setAppName(aCursor.getString(aCursor
						.getColumnIndex(APP_NAME)));
				lockedApp.setAppPackageName(aCursor.getString(aCursor
						.getColumnIndex(APP_PACKAGE_NAME)));
				lockedApp.setProcessName(aCursor.getString(aCursor
						.getColumnIndex(APP_PACKAGE_NAME)));
				lockedApp.setProfileId(aCursor.getInt(aCursor
						.getColumnIndex(PROFILE_ID)));
				lockedAppArray.add(lockedApp);
				aCursor.moveToNext();
			}
			profileModel.setProfileAppList(lockedAppArray);
		} else {
			profileModel = null;
		}
		return profileModel;
	}

	@Override
	protected String cutomQuery() {
		return null;
	}
}
