/*
 * Maps time-lock records between TimeLockInfo objects and the SQLite table TIMELOCKTABLE.
 * buildContentValues flattens one TimeLockInfo into column values for writing. buildModel walks a
 * query cursor back into a TimeLockModel list. whereClause supplies the ID filter for single-row
 * operations. SCHEMA is the table's DDL; the repeat flag is stored as a 0/1 integer and the
 * creation date as text.
 */
package com.beldezo.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beldezo.database.BaseInfo;
import com.beldezo.database.Table;
import com.beldezo.timelock.TimeLockInfo;
import com.beldezo.timelock.TimeLockModel;

import java.util.ArrayList;

public class TimeLockTable extends Table {

    public static final String TABLE_NAME = "TIMELOCKTABLE";

    /**
     * SCHEMA
     * + Lock title
     * + Lock time
     * + Lock Repeat (boolean)
     * + Lock repeated days
     * + Profile ID
     * + Profile name
     * + Created date
     * + Intent code
     * + Lock active
     */
    public static final String LOCK_ACTIVE = "LOCKACTIVE";
    public static final String LOCK_CREATEDDATE = "CREATEDDATE";
    public static final String LOCK_INTENTCODE = "INTENTCODE";
    public static final String LOCK_PROFILENAME = "PROFILENAME";
    public static final String LOCK_PROFILEID = "PROFILEID";
    public static final String LOCK_REPEATDAY = "REPEATDAY";
    public static final String LOCK_REPEAT = "REPEAT";
    public static final String LOCK_TIME = "LOCKTIME";
    public static final String LOCK_TITLE = "LOCKTITLE";
    /**
     * Both LOCKTIME and LOCKTITLE are unique, so no two locks may share a time or a title; a
     * duplicate title aborts the statement.
     */
    public static final String SCHEMA = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + LOCK_TITLE + " TEXT, "
            + LOCK_TIME + " TEXT NOT NULL UNIQUE, "
            + LOCK_REPEAT + " INTEGER, "
            + LOCK_REPEATDAY + " TEXT, "
            + LOCK_PROFILEID + " INTEGER, "
            + LOCK_PROFILENAME + " TEXT, "
            + LOCK_CREATEDDATE + " TEXT, "
            + LOCK_INTENTCODE + " TEXT, "
            + LOCK_ACTIVE + " INTEGER, "
            + "UNIQUE(" + LOCK_TITLE + ") ON CONFLICT ABORT"
            + ")";

    /**
     * Names the autoincrement primary key from SCHEMA, read back in buildModel and matched in
     * whereClause.
     */
    private final String ID = "ID";

    public TimeLockTable() {
        super(TABLE_NAME);
    }

    @Override
    protected ContentValues buildContentValues(BaseInfo info) {
        ContentValues cv = new ContentValues();
        cv.put(LOCK_TITLE, ((TimeLockInfo)info).getLockTitle());
        cv.put(LOCK_TIME, ((TimeLockInfo)info).getLockTime());
        // buildModel treats only exactly 1 as true, so this mapping must stay 1/0.
        cv.put(LOCK_REPEAT, ((TimeLockInfo)info).isRepeat() ? 1 : 0);
        cv.put(LOCK_REPEATDAY, ((TimeLockInfo)info).getRepeatDays());
        cv.put(LOCK_PROFILEID, ((TimeLockInfo)info).getProfileID());
        cv.put(LOCK_PROFILENAME, ((TimeLockInfo)info).getProfileName());
        // Stored as text but read back with Long.parseLong, so the value must remain a plain
        // decimal number string.
        cv.put(LOCK_CREATEDDATE, String.valueOf(((TimeLockInfo)info).getCreateDate()));
        cv.put(LOCK_INTENTCODE, ((TimeLockInfo)info).getIntentCode());
        cv.put(LOCK_ACTIVE, ((TimeLockInfo)info).getActive());

        return cv;
    }

    @Override
    protected String cutomQuery() {
        // Returns null because this table supplies no custom query.
        return null;
    }

    @Override
    protected BaseInfo buildModel(SQLiteDatabase database, Cursor cursor) {
        TimeLockModel model = null;
        if (cursor != null) {
            model = new TimeLockModel();
            int numberOfLock = cursor.getCount();
            // Presized to the row count.
            ArrayList<TimeLockInfo> lockArray = new ArrayList<TimeLockInfo>(numberOfLock);

            for (int row = 0; !cursor.isAfterLast(); ++row) {
                TimeLockInfo dbLock = new TimeLockInfo();
                dbLock.setLockId(cursor.getInt(cursor.getColumnIndex(ID)));
                dbLock.setLockTitle(cursor.getString(cursor.getColumnIndex(LOCK_TITLE)));
                dbLock.setLockTime(cursor.getString(cursor.getColumnIndex(LOCK_TIME)));
                dbLock.setRepeat(cursor.getInt(cursor.getColumnIndex(LOCK_REPEAT)) == 1);
                dbLock.setRepeatDays(cursor.getString(cursor.getColumnIndex(LOCK_REPEATDAY)));
                dbLock.setProfileID(cursor.getInt(cursor.getColumnIndex(LOCK_PROFILEID)));
                dbLock.setProfileName(cursor.getString(cursor.getColumnIndex(LOCK_PROFILENAME)));
                // A null or non-numeric CREATEDDATE, which the schema allows, makes parseLong
                // throw.
                dbLock.setCreateDate(Long.parseLong(cursor.getString(cursor.getColumnIndex(LOCK_CREATEDDATE))));
                dbLock.setIntentCode(cursor.getString(cursor.getColumnIndex(LOCK_INTENTCODE)));
                dbLock.setActive(cursor.getInt(cursor.getColumnIndex(LOCK_ACTIVE)));
                lockArray.add(dbLock);
                cursor.moveToNext();
            }
            model.setTimeLockList(lockArray);
        }

        return model;
    }

    @Override
    public String whereClause() {
        // The caller binds one argument, the lock id; for example "5" selects the row with ID 5.
        return ID + "=?";
    }
}
