/*
 * Creates the app's SQLite schema the first time the database is opened and rebuilds it when the
 * version changes. SQLiteOpenHelper calls onCreate when no database file exists yet, and calls
 * onUpgrade when DB_VERSION is higher than the stored version. onUpgrade drops all five tables and
 * reruns onCreate, so every stored row is lost. onCreate also runs the trigger SQL held in
 * ProfilesTable.DELETE_PROFILE_TRIGGER and seeds two profiles through ProfilesTable.insertData,
 * using the same db it was handed.
 */
package com.beldezo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldezo.database.tables.ProfilesTable;
import com.beldezo.profiles.ProfileInfo;
import com.dalrotia.mydevicelock.R;

/**
 * This class creates the required database tables and gives the SQLite database object on request.
 * As this class extends SQLiteOpenHelper, onCreate() and onUpgrade() are invoked automatically.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{

    public static final String APPLOCKER_PACKAGE =  "com.beldezo.applocker";    
    public static final String DB_NAME =  "app_locker_database";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade as
     * written wipes all data.
     */
    public static final int DB_VERSION = 1;
    protected Context context;
    
    public static final String DROP_TABLE_COMMAND = "DROP TABLE IF EXISTS ";

    public DatabaseHelper( Context context )
    {
        // The null cursor factory selects the default cursor. The file is opened lazily on the
        // first getReadableDatabase or getWritableDatabase call, not here.
        super( context, DB_NAME, null, DB_VERSION );
        this.context = context;
    }
    
    
    /**
     * Creates all tables and inserts the default profiles.
     */
    @Override
    public void onCreate( SQLiteDatabase db )
    {
    	
    	// With UNIQUE(APPPACKAGENAME) ON CONFLICT ABORT, inserting a second row with an existing
    	// package name fails that statement and leaves the table unchanged.
    	db.execSQL("CREATE TABLE IF NOT EXISTS LOCKEDAPPTABLE (ID INTEGER PRIMARY KEY AUTOINCREMENT, APPNAME TEXT, APPPACKAGENAME TEXT, APPPASSWORDTIME TEXT, APPPROCESSNAME TEXT, UNIQUE(APPPACKAGENAME) ON CONFLICT ABORT)");
    	
    	db.execSQL("CREATE TABLE IF NOT EXISTS PROFILESTABLE (ID INTEGER PRIMARY KEY AUTOINCREMENT, PROFILENAME TEXT, ACTIVATED TEXT, UNIQUE(PROFILENAME) ON CONFLICT ABORT)");
    	
    	// This table has no uniqueness rule, so the same package can appear under several
    	// profiles, or more than once under one profile.
    	db.execSQL("CREATE TABLE IF NOT EXISTS PROFILEPPTABLE (ID INTEGER PRIMARY KEY AUTOINCREMENT, APPNAME TEXT, APPPACKAGENAME TEXT,PROFILEID INTEGER)");
    	
    	// Lock titles and lock times must each be unique, and LOCKTIME may not be null.
    	db.execSQL("CREATE TABLE IF NOT EXISTS TIMELOCKTABLE (ID INTEGER PRIMARY KEY AUTOINCREMENT, LOCKTITLE TEXT, LOCKTIME TEXT NOT NULL UNIQUE, REPEAT INTEGER, REPEATDAY TEXT, PROFILEID INTEGER, PROFILENAME TEXT, CREATEDDATE TEXT, INTENTCODE TEXT, LOCKACTIVE INTEGER, UNIQUE(LOCKTITLE) ON CONFLICT ABORT)");
    	
    	db.execSQL("CREATE TABLE IF NOT EXISTS LOCATIONLOCKTABLE (ID INTEGER PRIMARY KEY AUTOINCREMENT, LOCKTITLE TEXT, LOCKHOTSPOT TEXT, LOCKHOTSPOTID INTEGER, NEARPROFILENAME TEXT, NEARPROFILEID INTEGER, AWAYPROFILENAME TEXT, AWAYPROFILEID INTEGER, ACTIVE INTEGER, UNIQUE(LOCKTITLE) ON CONFLICT ABORT)");
    	
    	// SQLite requires the table a trigger is attached to to exist, so this runs after the
    	// CREATE TABLE statements.
    	db.execSQL(ProfilesTable.DELETE_PROFILE_TRIGGER);
    	
    	ProfilesTable profileTable = new ProfilesTable();
    	
    	ProfileInfo defaultProfileInfo = new ProfileInfo();
    	// The unlock-all profile starts as the only activated profile. Both names come from string
    	// resources, so they follow the device locale at creation time and stay fixed afterwards.
    	defaultProfileInfo.setActivated( true );
    	defaultProfileInfo.setProfileName( context.getResources().getString( R.string.unlock_all_profile_name ) );
    	// Inserts go through the db passed in, because reopening the database through the helper
    	// while onCreate is running fails as a recursive open.
    	int defaultProfileDBId = (int)profileTable.insertData( db, defaultProfileInfo );

    	ProfileInfo guestProfileInfo = new ProfileInfo();
    	guestProfileInfo.setActivated( false );
    	guestProfileInfo.setProfileName( context.getResources().getString( R.string.guest_profile_name ) );
    	int guestProfileDBId = (int)profileTable.insertData( db, guestProfileInfo );
    	
    }

    /**
     * This method will be called in case the version of old database and new database 
     * is different.   
     */
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
    	db.execSQL("DROP TABLE IF EXISTS LOCKEDAPPTABLE");
    	db.execSQL("DROP TABLE IF EXISTS PROFILESTABLE");
    	db.execSQL("DROP TABLE IF EXISTS PROFILEPPTABLE");
    	db.execSQL("DROP TABLE IF EXISTS TIMELOCKTABLE");
    	db.execSQL("DROP TABLE IF EXISTS LOCATIONLOCKTABLE");    	
        // Recreates the empty schema and the two default profiles.
        onCreate( db );
    }
    
}
