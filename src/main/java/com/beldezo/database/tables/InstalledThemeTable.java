/*
 * Maps installed themes between ThemeInfo objects and rows of INSTALLEDTHEMETABLE. It mirrors the
 * featured-theme table but adds an applied flag, which is stored as an integer and can be used as
 * a query filter. buildContentValues prepares writes for Table's insert, replace and update.
 * buildModel reads every row from the cursor that getData placed on the first row, and wraps them
 * in an InstalledThemeModel.
 */
package com.beldezo.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldezo.database.BaseInfo;
import com.beldezo.database.Table;
import com.beldezo.themes.InstalledThemeInfo;
import com.beldezo.themes.InstalledThemeModel;
import com.beldezo.themes.ThemeInfo;

import java.util.ArrayList;

public class InstalledThemeTable extends Table{

	private final String ID = "ID";
	public static final String THEME_NAME = "THEMENAME";
	public static final String THEME_PACKAGE = "THEMEPACKAGE";
	public static final String THEME_SNAP = "THEMESNAP";
	public static final String THEME_LAYOUT = "THEMELAYOUT";
	public static final String THEME_APPLIED = "THEMEAPPLIED";
	public static final String THEME_PATTERN = "THEMEPATTERN";
	
	public static final String TABLE_NAME = "INSTALLEDTHEMETABLE";
	/**
	 * Theme names are unique. A duplicate insert aborts and returns -1, while replaceData replaces
	 * the existing row that has the same name.
	 */
	public static final String SCHEMA = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (" 
			+ "ID"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ THEME_NAME
			+ " TEXT, " 
			+ THEME_SNAP
			+ " INTEGER, " 
			+ THEME_LAYOUT
			+ " INTEGER, " 
			+ THEME_PACKAGE
			+ " TEXT, "
			+ THEME_APPLIED
			+ " INTEGER, "
			+ THEME_PATTERN
			+ " INTEGER,"
			+ "UNIQUE("+THEME_NAME+")" + " ON CONFLICT ABORT)";

	public InstalledThemeTable() {
		super(TABLE_NAME);
	}

	@Override
	public String whereClause() {
		// Filters on the applied flag, with the leading WHERE that getData needs. Because
		// buildContentValues stores the flag as 1 or 0, the argument "1" selects applied themes
		// and "0" selects the rest.
		return " WHERE " + THEME_APPLIED + "=?";
	}

	@Override
	protected ContentValues buildContentValues(BaseInfo aBaseInfo) {
		// aBaseInfo must be a ThemeInfo, otherwise the cast throws.
		ThemeInfo themeInfo = (ThemeInfo) aBaseInfo;		
		ContentValues contentValues = new ContentValues();
		contentValues.put(THEME_NAME, themeInfo.getThemeName());
		contentValues.put(THEME_PACKAGE, themeInfo.getThemePackage());
		contentValues.put(THEME_SNAP, themeInfo.getThemeSnapId());
		contentValues.put(THEME_LAYOUT, themeInfo.getThemeLayoutId());
		// The boolean is written as integer 1 or 0, because that is the value whereClause filters
		// on.
		contentValues.put(THEME_APPLIED, themeInfo.isApplied()?1:0);
		contentValues.put(THEME_PATTERN, themeInfo.getPatternThemeId());
		return contentValues;
	}

	@Override
	protected BaseInfo buildModel(SQLiteDatabase aSQLiteDatabase, Cursor aCursor) {
		InstalledThemeModel installedThemeModel;
		if (aCursor != null) {
			installedThemeModel = new InstalledThemeModel();
			int count = aCursor.getCount();
			ArrayList<InstalledThemeInfo> installedThemeArray = new ArrayList<InstalledThemeInfo>(
					count);
			// Consumes the cursor from the first row through the last, adding one
			// InstalledThemeInfo per row.
			while (!aCursor.isAfterLast()) {
				InstalledThemeInfo installedTheme = new InstalledThemeInfo();
				installedTheme.setThemeName(aCursor.getString(aCursor
						.getColumnIndex(THEME_NAME)));
				installedTheme.setThemePackage(aCursor.getString(aCursor
						.getColumnIndex(THEME_PACKAGE)));
				installedTheme.setThemeSnapId(aCursor.getInt(aCursor
						.getColumnIndex(THEME_SNAP)));
				// Only a stored 1 reads back as applied; 0 or any other value gives false.
				installedTheme.setApplied(aCursor.getInt((aCursor
						.getColumnIndex(THEME_APPLIED)))==1?true:false);
				installedTheme.setThemeLayoutId(aCursor.getInt(aCursor
						.getColumnIndex(THEME_LAYOUT)));
				installedTheme.setPatternThemeId(aCursor.getInt(aCursor
						.getColumnIndex(THEME_PATTERN)));
				installedThemeArray.add(installedTheme);
				aCursor.moveToNext();
			}
			installedThemeModel.setThemeInfos(installedThemeArray);
		} else {
			installedThemeModel = null;
		}
		return installedThemeModel;
	}
	@Override
	protected String cutomQuery() {
		return null;
	}
}
