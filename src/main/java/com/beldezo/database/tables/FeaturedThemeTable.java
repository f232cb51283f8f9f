/*
 * Maps featured themes between ThemeInfo objects and rows of FEATUREDTHEMETABLE, and keeps the
 * table's CREATE statement beside its column names. Writes go through Table, where
 * buildContentValues copies five theme fields. Reads go through Table.getData, whose cursor starts
 * on the first row; buildModel walks that cursor to the end and gathers every row into one
 * FeaturedThemeModel.
 */
package com.beldezo.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldezo.database.BaseInfo;
import com.beldezo.database.Table;
import com.beldezo.themes.FeaturedThemeInfo;
import com.beldezo.themes.FeaturedThemeModel;
import com.beldezo.themes.ThemeInfo;

import java.util.ArrayList;

public class FeaturedThemeTable extends Table {
	private final String ID = "ID";
	public static final String THEME_NAME = "THEMENAME";
	public static final String THEME_PACKAGE = "THEMEPACKAGE";
	public static final String THEME_SNAP = "THEMESNAP";
	public static final String THEME_LAYOUT = "THEMELAYOUT";
	public static final String THEME_PATTERN = "THEMEPATTERN";
	
	public static final String TABLE_NAME = "FEATUREDTHEMETABLE";
	/**
	 * Theme names are unique. A second insertData with the same name aborts and returns -1, while
	 * replaceData swaps out the older row.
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
			+ THEME_PATTERN
			+ " INTEGER,"
			+ "UNIQUE("+THEME_NAME+")" + " ON CONFLICT ABORT)";

	public FeaturedThemeTable() {
		super(TABLE_NAME);
	}

	@Override
	public String whereClause() {
		// The leading space and WHERE match the form Table.getData appends to its select, and the
		// caller passes the row id as the single argument.
		return " WHERE " + ID + "=?";
	}

	@Override
	protected ContentValues buildContentValues(BaseInfo aBaseInfo) {
		// The cast requires aBaseInfo to be a ThemeInfo, otherwise a ClassCastException is thrown.
		// ID is not put, so SQLite assigns it on insert.
		ThemeInfo themeInfo = (ThemeInfo) aBaseInfo;		
		ContentValues contentValues = new ContentValues();
		contentValues.put(THEME_NAME, themeInfo.getThemeName());
		contentValues.put(THEME_PACKAGE, themeInfo.getThemePackage());
		contentValues.put(THEME_SNAP, themeInfo.getThemeSnapId());
		contentValues.put(THEME_LAYOUT, themeInfo.getThemeLayoutId());
		contentValues.put(THEME_PATTERN, themeInfo.getPatternThemeId());
		return contentValues;
	}

	@Override
	protected BaseInfo buildModel(SQLiteDatabase aSQLiteDatabase, Cursor aCursor) {
		FeaturedThemeModel featuredThemeModel;
		if (aCursor != null) {
			featuredThemeModel = new FeaturedThemeModel();
			int count = aCursor.getCount();
			ArrayList<FeaturedThemeInfo> featuredThemeArray = new ArrayList<FeaturedThemeInfo>(
					count);
			// Reads from the row getData moved to until the cursor passes the last row, so a
			// three-row result yields a three-item list.
			while (!aCursor.isAfterLast()) {
				FeaturedThemeInfo featuredTheme = new FeaturedThemeInfo();
				featuredTheme.setThemeName(aCursor.getString(aCursor
						.getColumnIndex(THEME_NAME)));
				featuredTheme.setThemePackage(aCursor.getString(aCursor
						.getColumnIndex(THEME_PACKAGE)));
				featuredTheme.setThemeSnapId(aCursor.getInt(aCursor
						.getColumnIndex(THEME_SNAP)));
				featuredTheme.setThemeLayoutId(aCursor.getInt(aCursor
						.getColumnIndex(THEME_LAYOUT)));
				featuredTheme.setPatternThemeId(aCursor.getInt(aCursor
						.getColumnIndex(THEME_PATTERN)));
				featuredThemeArray.add(featuredTheme);
				aCursor.moveToNext();
				
			}
			featuredThemeModel.setThemeInfos(featuredThemeArray);
		} else {
			featuredThemeModel = null;
		}
		return featuredThemeModel;
	}
	@Override
	protected String cutomQuery() {
		return null;
	}

}
