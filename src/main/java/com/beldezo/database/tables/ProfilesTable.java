/*
 * Stores named profiles and whether each one is activated in PROFILESTABLE, and defines a trigger
 * that removes a profile's app rows from ProfileAppTable when the profile is deleted.
 * buildContentValues writes the name and the activation flag. buildModel reads every row from
 * getData's cursor into the profile list of a ProfileModel.
 */
package com.beldezo.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldezo.database.BaseInfo;
import com.beldezo.database.Table;
import com.beldezo.profiles.ProfileInfo;
import com.beldezo.profiles.ProfileModel;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class ProfilesTable extends Table {
	private final String ID = "ID";
	public static final String PROFILE_NAME = "PROFILENAME";
	public static final String ACTIVATED = "ACTIVATED";
	public static final String YES = "yes";
	public static final String NO = "no";
	
	public static final String TABLE_NAME = "PROFILESTABLE";
	/**
	 * Profile names are unique. ACTIVATED is a TEXT column that holds the YES or NO constant.
	 */
	public static final String SCHEMA = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (" 
			+ "ID"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ PROFILE_NAME
			+ " TEXT, " 
			+ ACTIVATED
			+ " TEXT, " 
			+ "UNIQUE("+PROFILE_NAME+")" + " ON CONFLICT ABORT)";
	/**
	 * Once this statement is executed, deleting a profile row also deletes every ProfileAppTable
	 * row whose PROFILEID equals the ID of the deleted row.
	 */
	public static String DELETE_PROFILE_TRIGGER = "CREATE TRIGGER DELETE_PROFILE_TRIGGER AFTER DELETE ON "
			+ ProfilesTable.TABLE_NAME
			+ " BEGIN DELETE FROM "
			+ ProfileAppTable.TABLE_NAME
			+ " WHERE "
			+ ProfileAppTable.PROFILE_ID
			+ "=OLD."
			+ "ID"
			+ "; END";

	public ProfilesTable() {
		super(TABLE_NAME);
	}

	@Override
	public String whereClause() {
		// The spaces around the bare "ID=?" leave its meaning unchanged when it is used as an
		// update or delete selection.
		return " "+ID + "=? ";
	}

	@Override
	protected ContentValues buildContentValues(BaseInfo aBaseInfo) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(PROFILE_NAME, ((ProfileInfo) aBaseInfo)
				.getProfileName());
		// Activation is written as the text "yes" or "no", not as 1 or 0 as in the lock and theme
		// tables.
		contentValues.put(ACTIVATED, ((ProfileInfo) aBaseInfo).isActivated()?YES:NO);
	
		return contentValues;
	}

	@Override
	protected BaseInfo buildModel(SQLiteDatabase aSQLiteDatabase, Cursor aCursor) {
		ProfileModel profileModel;
		if (aCursor != null) {
			profileModel = new ProfileModel();
			int count = aCursor.getCount();
			ArrayList<ProfileInfo> profileArray = new ArrayList<ProfileInfo>(
					count);
			for (int i = 0; !aCursor.isAfterLast(); i++) {
				ProfileInfo profile = new ProfileInfo();
				// getString returns the integer ID as text, and parseInt turns it back, for
				// example "7" becomes 7.
				int x = Integer.parseInt( aCursor.getString(aCursor
						.getColumnIndex(ID)));
				profile.setProfileId(x);
				profile.setProfileName(aCursor.getString(aCursor
						.getColumnIndex(PROFILE_NAME)));
				// Only the exact lowercase "yes" reads as activated; any other stored text gives
				// false.
				profile.setActivated(aCursor.getString(aCursor
						.getColumnIndex(ACTIVATED)).equals(ProfilesTable.YES)?true:false);
				profileArray.add(profile);
				aCursor.moveToNext();
			}
			profileModel.setProfileList(profileArray);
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
