/*
 * Gives every SQLite table one shared set of insert, replace, update, delete and single-query
 * operations, all bound to the table name passed to the constructor. Subclasses supply the row
 * mapping. buildContentValues turns an info object into column values for writes, and buildModel
 * turns a cursor already on its first row into one model for reads. getData builds its SQL from
 * cutomQuery or a plain select, appends the caller's clause, and hands the cursor to buildModel.
 */
package com.beldezo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class Table {
	private String mTableName = "";
	
	protected Table(String aTableName){
		mTableName = aTableName;
	}		
	
	protected abstract String whereClause();
	protected abstract ContentValues buildContentValues(BaseInfo aBaseInfo);	
	protected abstract BaseInfo buildModel(SQLiteDatabase aSQLiteDatabase, Cursor aCursor);
	protected abstract String cutomQuery();
	
	/**
	 * Returns the new row id, or -1 when aBaseInfo is null; SQLiteDatabase.insert also returns -1
	 * when the insert fails, for example on a UNIQUE clash.
	 */
	public  long insertData(final SQLiteDatabase aSQLiteDatabase, final BaseInfo aBaseInfo){
		long rowId = -1;
		if (aBaseInfo != null) {
			ContentValues contentValues = buildContentValues(aBaseInfo);
			rowId = aSQLiteDatabase.insert(mTableName, null, contentValues);
		}
		return rowId;
	}

	public long replaceData(final SQLiteDatabase aSQLiteDatabase, final BaseInfo aBaseInfo){
		long rowId = -1;
		if (aBaseInfo != null) {
			ContentValues contentValues = buildContentValues(aBaseInfo);
			// replace runs INSERT OR REPLACE, so a row that clashes on a unique column is deleted
			// and the new row is inserted in its place, overriding the table's ON CONFLICT ABORT.
			rowId = aSQLiteDatabase.replace(mTableName, null, contentValues);
		}		
		return rowId;
	}

	public void updateData(final SQLiteDatabase aSQLiteDatabase, final BaseInfo aBaseInfo, final String aWhereClause, final String[] aWhereArgs) {
		if (aBaseInfo != null) {
			ContentValues contentValues = buildContentValues(aBaseInfo);
			aSQLiteDatabase.update(mTableName, contentValues, aWhereClause, aWhereArgs );
		}	
	}

	public void deleteData(final SQLiteDatabase aSQLiteDatabase, final String aWhereClause, final String[] aWhereArgs) {
		aSQLiteDatabase.delete(mTableName, aWhereClause, aWhereArgs);
	}

	public BaseInfo getData(final SQLiteDatabase aSQLiteDatabase, final String aWhereClause, final String[] aWhereArgs) {
		String query;
		// A null or empty custom query falls back to selecting every column of the table.
		if (cutomQuery() != null && cutomQuery().length() > 0) {
			query = cutomQuery();
		} else {
			query = "SELECT * FROM " + mTableName;
		}
		
		// The clause is appended as-is, so it must carry its own leading space and WHERE. For
		// example, " WHERE ID=?" gives "SELECT * FROM FEATUREDTHEMETABLE WHERE ID=?".
		if (aWhereClause != null && aWhereClause.length() > 0) {
			query += aWhereClause;
		}
	
		BaseInfo model = null;
		Cursor cursor = aSQLiteDatabase.rawQuery(query,
				aWhereArgs);
		// The cursor is moved to the first row only when the result has rows, and buildModel reads
		// on from there. An empty result therefore returns null rather than an empty model.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			model = buildModel(aSQLiteDatabase, cursor);
		}
		cursor.close();
		return model;
	}
}
