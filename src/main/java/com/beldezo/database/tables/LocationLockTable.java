/*
 * Maps location locks between LocationLockInfo objects and rows of LOCATIONLOCKTABLE. Each row
 * holds a title, a hotspot, near and away profile names with their ids, and an active flag. The
 * info object keeps its ids as strings, so writes parse them into integer columns and reads turn
 * them back into strings. buildModel collects every row from getData's cursor into a
 * LocationLockModel.
 */
package com.beldezo.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldezo.database.BaseInfo;
import com.beldezo.database.Table;
import com.beldezo.locationlock.LocationLockInfo;
import com.beldezo.locationlock.LocationLockModel;

import java.util.ArrayList;

public class LocationLockTable extends Table{

	private final String ID = "ID";
	public static final String LOCK_TITLE = "LOCKTITLE";
	public static final String LOCK_HOTSPOT = "LOCKHOTSPOT";
	public static final String LOCK_HOTSPOTID = "LOCKHOTSPOTID";
	public static final String LOCK_NEARPROFILENAME = "NEARPROFILENAME";
	public static final String LOCK_NEARPROFILEID = "NEARPROFILEID";
	public static final String LOCK_AWAYPROFILENAME = "AWAYPROFILENAME";
	public static final String LOCK_AWAYPROFILEID = "AWAYPROFILEID";
	public static final String LOCK_ACTIVE = "ACTIVE";

	
	public static final String TABLE_NAME = "LOCATIONLOCKTABLE";
	
	/**
	 * Lock titles are unique, so a second insert with the same title aborts and returns -1.
	 */
	public static final String SCHEMA = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (" 
			+ "ID"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ LOCK_TITLE
			+ " TEXT, " 
			+ LOCK_HOTSPOT
			+ " TEXT, " 
			+ LOCK_HOTSPOTID+ " INTEGER, " 
			+ LOCK_NEARPROFILENAME
			+ " TEXT, " 
			+ LOCK_NEARPROFILEID
			+ " INTEGER, " 
			+ LOCK_AWAYPROFILENAME
			+ " TEXT, " 
			+ LOCK_AWAYPROFILEID
			+ " INTEGER, "
			+ LOCK_ACTIVE
			+ " INTEGER, "
			+ "UNIQUE("+LOCK_TITLE+")" + " ON CONFLICT ABORT)";

	public LocationLockTable() {
		super(TABLE_NAME);
	}

	@Override
	public String whereClause() {
		// This is a bare "ID=?" with no WHERE, which is the selection form that
		// SQLiteDatabase.update and delete take.
		return ID + "=?";
	}

	@Override
	protected ContentValues buildContentValues(BaseInfo aBaseInfo) {
		ContentValues contentValues = new ContentValues();
		// Every field is read through a cast of aBaseInfo, so it must be a LocationLockInfo.
		contentValues.put(LOCK_TITLE, ((LocationLockInfo) aBaseInfo)
				.getLockTitle());
		contentValues.put(LOCK_HOTSPOT, ((LocationLockInfo) aBaseInfo)
				.getLockHotspot());
		// Each id string must parse as a decimal int. For example, "12" is stored as 12, while
		// null or "abc" makes parseInt throw NumberFormatException before anything is written.
		contentValues.put(LOCK_HOTSPOTID, Integer.parseInt(((LocationLockInfo) aBaseInfo)
				.getLockHotspotId()));
		contentValues.put(LOCK_NEARPROFILENAME, ((LocationLockInfo) aBaseInfo)
				.getLockNearProfileName());
		contentValues.put(LOCK_NEARPROFILEID, Integer.parseInt(((LocationLockInfo) aBaseInfo)
				.getLockNearProfileId()));
		contentValues.put(LOCK_AWAYPROFILENAME, ((LocationLockInfo) aBaseInfo)
				.getLockAwayProfileName());
		contentValues.put(LOCK_AWAYPROFILEID, Integer.parseInt(((LocationLockInfo) aBaseInfo)
				.getLockAwayProfileId()));
		// The active flag is stored as 1 or 0.
		contentValues.put(LOCK_ACTIVE, ((LocationLockInfo) aBaseInfo).isActive()?1:0);

		return contentValues;
	}

	@Override
	protected BaseInfo buildModel(SQLiteDatabase aSQLiteDatabase, Cursor aCursor) {
		LocationLockModel model;
		if (aCursor != null) {
			model = new LocationLockModel();
			int count = aCursor.getCount();
			ArrayList<LocationLockInfo> lockArray = new ArrayList<LocationLockInfo>(
					count);
			// Walks from the first row until the cursor passes the last row. Unlike the write
			// path, this also copies the row ID back, turned into a string in the same way as the
			// other ids, for example 12 becomes "12".
			for (int i = 0; !aCursor.isAfterLast(); i++) {
				LocationLockInfo lock = new LocationLockInfo();
				lock.setLockId(String
						.valueOf(aCursor.getInt(aCursor.getColumnIndex(ID))));
				lock.setLockTitle(aCursor.getString(aCursor
						.getColumnIndex(LOCK_TITLE)));
				lock.setLockHotspot(aCursor.getString(aCursor
						.getColumnIndex(LOCK_HOTSPOT)));
				lock.setLockHotspotId(String.valueOf(aCursor.getInt(aCursor
						.getColumnIndex(LOCK_HOTSPOTID))));
				lock.setLockNearProfileName(aCursor.getString(aCursor
						.getColumnIndex(LOCK_NEARPROFILENAME)));
				lock.setLockNearProfileId(String.valueOf(aCursor.getInt(aCursor
						.getColumnIndex(LOCK_NEARPROFILEID))));
				lock.setLockAwayProfileName(aCursor.getString(aCursor
						.getColumnIndex(LOCK_AWAYPROFILENAME)));
				lock.setLockAwayProfileId(String.valueOf(aCursor.getInt(aCursor
						.getColumnIndex(LOCK_AWAYPROFILEID))));
				// Only a stored 1 reads back as active.
				lock.setActive(aCursor.getInt(aCursor
						.getColumnIndex(LOCK_ACTIVE))==1?true:false);
				lockArray.add(lock);
				aCursor.moveToNext();
			}
			model.setLocationLockList(lockArray);
		} else {
			model = null;
		}
		return model;
	}
	@Override
	protected String cutomQuery() {
		return null;
	}
}
