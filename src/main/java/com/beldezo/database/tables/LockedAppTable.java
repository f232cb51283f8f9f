/*
 * Keeps the list of locked applications in LOCKEDAPPTABLE, one row per package, with name,
 * password time and process name. buildContentValues turns a LockedApplicationInfo into column
 * values for Table's writes. buildModel reads every row from getData's cursor into a
 * LockedAppModel. The model gets both a list of the rows and a map from package name to the same
 * info objects, so callers can either iterate or look apps up.
 */
package com.beldezo.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldezo.database.BaseInfo;
import com.beldezo.database.LockedAppModel;
import com.beldezo.database.LockedApplicationInfo;
import com.beldezo.database.Table;

import java.util.ArrayList;
import java.util.HashMap;

public class LockedAppTable extends Table {
	public static final String ID = "ID";
	public static final String APP_NAME = "APPNAME";
	public static final String APP_PACKAGE_NAME = "APPPACKAGENAME";
	public static final String APP_PASSWORD_TIME = "APPPASSWORDTIME";
	public static final String APP_PROCESS_NAME = "APPPROCESSNAME";
	public static final String TABLE_NAME = "LOCKEDAPPTABLE";
	/**
	 * The package name is unique, and the password time is kept as text exactly as the info
	 * supplies it.
	 */
	public static final String SCHEMA = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (" 
			+ ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ APP_NAME
			+ " TEXT, " 
			+ APP_PACKAGE_NAME
			+ " TEXT, " 
			+ APP_PASSWORD_TIME
			+ " TEXT, "
			+ APP_PROCESS_NAME
			+ " TEXT, " 
			+ "UNIQUE("+APP_PACKAGE_NAME+")" + " ON CONFLICT ABORT)";

	public LockedAppTable() {
		super(TABLE_NAME);
	}

	@Override
	public String whereClause() {
		// This bare "APPPACKAGENAME=?" is the selection form for update and delete, and the
		// package name is its argument.
		return APP_PACKAGE_NAME + "=?";
	}

	@Override
	protected ContentValues buildContentValues(BaseInfo aBaseInfo) {
		// aBaseInfo must be a LockedApplicationInfo for these casts to succeed.
		ContentValues contentValues = new ContentValues();
		contentValues.put(APP_NAME, ((LockedApplicationInfo) aBaseInfo)
				.getAppName());
		contentValues.put(APP_PACKAGE_NAME,
				((LockedApplicationInfo) aBaseInfo).getAppPackageName());
		contentValues.put(APP_PASSWORD_TIME,
				((LockedApplicationInfo) aBaseInfo).getAppPasswordTime());
		contentValues.put(APP_PROCESS_NAME,
				((LockedApplicationInfo) aBaseInfo).getProcessName());
		return contentValues;
	}

	@Override
	protected BaseInfo buildModel(SQLiteDatabase aSQLiteDatabase, Cursor aCursor) {
		LockedAppModel lockedAppModel;
		if (aCursor != null) {
			lockedAppModel = new LockedAppModel();
			int count = aCursor.getCount();
			ArrayList<LockedApplicationInfo> lockedAppArray = new ArrayList<LockedApplicationInfo>(
					count);
			HashMap<String,LockedApplicationInfo> packageNameApplicationInfoMap = new HashMap<String,LockedApplicationInfo>();
			// Reads each row from the first row through the last.
			for (int i = 0; !aCursor.isAfterLast(); i++) {
				LockedApplicationInfo lockedApp = new LockedApplicationInfo();
				// dbId keeps the ID that SQLite assigned on the info object.
				lockedApp.setDbId(aCursor.getInt(aCursor.getColumnIndex(ID)));
				lockedApp.setAppName(aCursor.getString(aCursor
						.getColumnIndex(APP_NAME)));
				lockedApp.setAppPackageName(aCursor.getString(aCursor
						.getColumnIndex(APP_PACKAGE_NAME)));
				lockedApp.setAppPasswordTime(aCursor.getString(aCursor
						.getColumnIndex(APP_PASSWORD_TIME)));
				lockedApp.setProcessName(aCursor.getString(aCursor
						.getColumnIndex(APP_PROCESS_NAME)));
				lockedAppArray.add(lockedApp);
				// The map holds the same objects as the list, keyed by package name. Because the
				// package column is UNIQUE, each key matches one row; if a key did repeat, the
				// later row would overwrite the earlier one in the map.
				packageNameApplicationInfoMap.put(lockedApp.getAppPackageName(), lockedApp);
				aCursor.moveToNext();
			}
			lockedAppModel.setAppList(lockedAppArray);
			lockedAppModel.setPackageNameApplicationInfoMap(packageNameApplicationInfoMap);
		} else {
			lockedAppModel = null;
		}
		return lockedAppModel;
	}

	@Override
	protected String cutomQuery() {
		return null;
	}
}
