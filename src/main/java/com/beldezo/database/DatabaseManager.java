/*
 * Gives the rest of the app one shared gateway for reading and writing locked apps, profiles,
 * profile apps, time locks and location locks. getInstance creates a single instance lazily. A
 * one-permit semaphore serialises every operation: each method takes the permit through
 * getDbForRead or getDbForwrite, works through a table helper's getData, insertData, replaceData,
 * updateData or deleteData, then calls closeDb to close the connection and give the permit back.
 * Each method catches its own exceptions and returns null, -1, false or the "-1" time string
 * instead of throwing.
 */
package com.beldezo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.beldezo.backgroundservice.AppTrackerAccessibilityService;
import com.beldezo.database.tables.LocationLockTable;
import com.beldezo.database.tables.LockedAppTable;
import com.beldezo.database.tables.ProfileAppTable;
import com.beldezo.database.tables.ProfilesTable;
import com.beldezo.database.tables.TimeLockTable;
import com.beldezo.landing.Item;
import com.beldezo.locationlock.LocationLockInfo;
import com.beldezo.locationlock.LocationLockModel;
import com.beldezo.profiles.ProfileInfo;
import com.beldezo.profiles.ProfileModel;
import com.beldezo.timelock.TimeLockInfo;
import com.beldezo.timelock.TimeLockModel;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * This class is used to communicate with database. This class should be used by 
 * any class to read / write the data. 
 */

public class DatabaseManager extends DatabaseHelper
{


	/**
	 * The field is volatile so that the unlocked first check in getInstance sees a fully
	 * constructed instance published by another thread.
	 */
	private static volatile DatabaseManager dbInstance = null;
	/**
	 * Semaphore is used as we don't allow parallel read / write from database.  
	 */
	private Semaphore semaphore = null;
	/**
	 * Holds the connection of whoever currently owns the permit, and closeDb closes whatever was
	 * stored here last. This only stays consistent because the semaphore lets one caller hold it
	 * at a time.
	 */
	private SQLiteDatabase dbObj = null;
	private Context context;

	/**
	 * Private constructor will be called by static getInstance method in case the 
	 * database instance is null. 
	 * @param context
	 */
	private DatabaseManager (Context context)	
	{
		super (context);
		this.context = context;
		// The semaphore has one permit and is not reentrant. Code that already holds it must not
		// call another method here that acquires it, or the thread blocks on itself.
		// getActiveProfile and getProfile instead work on a db handed in by a caller that already
		// holds the permit.
		semaphore = new Semaphore (1);
		dbObj = null;
	}


	/**
	 * This will be the only instance to database object. It is used read / write the database.  
	 * @param context used to create the instance
	 * @return the DatabaseManager instance
	 */
	public static DatabaseManager getInstance (Context context)
	{   		
		// Only the context from the first call is kept. Later calls return the existing instance
		// and ignore their argument.
		if (dbInstance == null) 
		{
			synchronized (DatabaseManager.class) 
			{
				if (dbInstance == null) 
				{
					dbInstance = new DatabaseManager (context);
				}
			}
		}
		return dbInstance;
	}

	/**
	 * Database object will be used to modify the database data
	 * @return instance of SQLiteDatabase
	 * @throws Exception
	 */
	public SQLiteDatabase getDbForwrite () throws Exception 
	{
		// Blocks until the permit is free. Every successful acquire must be matched by exactly one
		// closeDb, otherwise every later caller waits forever. An interrupt while waiting surfaces
		// as InterruptedException.
		semaphore.acquire ();

		dbObj = getWritableDatabase ();
		return dbObj;
	}

	/**
	 * Database object will be used to get database data
	 * @return instance of SQLiteDatabase
	 * @throws Exception
	 */
	public SQLiteDatabase getDbForRead () throws Exception
	{   		
		// Reads use the same permit as writes, so a read waits for writes and for other reads too.
		semaphore.acquire ();

		dbObj = getReadableDatabase ();

		return dbObj;
	}

	/**
	 * Use this method to close the database operation.
	 */
	public void closeDb () 
	{
		// The connection is closed before the permit is released, so the next holder opens its own
		// connection through SQLiteOpenHelper.
		dbObj.close ();
		semaphore.release ();
	}

	public ArrayList<LockedApplicationInfo> getLockedApps()
	{
		ArrayList<LockedApplicationInfo> appList = null;
		try
		{
			LockedAppTable dbLockedAppTable = new LockedAppTable();
			SQLiteDatabase db = getDbForRead();
			// A null where clause and null arguments fetch every row of LOCKEDAPPTABLE.
			LockedAppModel lockedAppModel = (LockedAppModel) dbLockedAppTable.getData(db, null, null);
			
			if( lockedAppModel != null )
			{
				appList = lockedAppModel.getAppList();
			}
			
			closeDb();

		}
		catch ( Exception e )
		{
			e.printStackTrace();
			closeDb();
		}
		
		// Returns null when the table helper returns no model or when any step throws.
		return appList;
	}
	
	/**
	 * @param pkg package name to look for
	 * @return true if the package is in the locked apps list
	 */
	public boolean isAppLocked( String pkg )
	{
		boolean isLocked = false;
		
		ArrayList<LockedApplicationInfo> lockedApplicationInfos = getLockedApps();
		
		// A null or empty list gives false without scanning.
		if( lockedApplicationInfos != null && lockedApplicationInfos.size() != 0 )
		{
    		    
    		for( LockedApplicationInfo lockedApplicationInfo : lockedApplicationInfos )
    		{
        		// The stored package name is compared to pkg with equals, so a null pkg never
        		// matches. The loop stops at the first match.
        		if( lockedApplicationInfo.getAppPackageName().equals( pkg ) )
        		{
        		    isLocked = true;      		    
        		    break;
        		}    		    
    		
    		}
		}
		
		return isLocked;
	}
	
	/**
	 * Method to get Model class for Locked Application
	 * @return the LockedAppModel
	 */
	public LockedAppModel getLockedAppModel()
	{
		
		// The finally block runs closeDb on both the success path and the failure path, so the
		// return inside try still releases the permit.
		try
		{
			LockedAppTable dbLockedAppTable = new LockedAppTable();
			SQLiteDatabase db = getDbForRead();
			LockedAppModel modal = (LockedAppModel) dbLockedAppTable.getData(db, null, null);

			return modal;

		}
		catch ( Exception e )
		{
			e.printStackTrace();			
		}
		finally
		{
			closeDb();
		}

		return null;
	}

	/**
	 * Method to add the application into the lockedApps list in database 
	 * @param lockedAppInfo
	 * @return
	 */
	public int lockApp( LockedApplicationInfo lockedAppInfo )
	{
		int dbId = -1;
		try
		{
			LockedAppTable dbLockedAppTable = new LockedAppTable();

			SQLiteDatabase db = getDbForwrite();


			// The row id from replaceData is narrowed to int. It stays -1 if an exception is
			// thrown before this assignment.
			dbId = (int) dbLockedAppTable.replaceData( db, lockedAppInfo );

			closeDb();

			// Notification happens after closeDb and inside its own try. If it threw into the
			// outer catch, closeDb would run a second time and release an extra permit, which
			// would let two callers in at once.
			try
			{
				AppTrackerAccessibilityService.update(context);
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			closeDb();
		}

		return dbId;
	}

	/**
	 * Method to remove the application from the lockedApps list in database
	 * @param lockedAppInfo
	 */
	public void unlockApp( LockedApplicationInfo lockedAppInfo )
	{
		try
		{

			LockedAppTable dbLockedAppTable = new LockedAppTable();

			String[] whereClauseArgs = { lockedAppInfo.getAppPackageName() };
			// The package name is the single argument for LockedAppTable's where clause. The
			// connection is taken inline here and still released by the closeDb below.
			dbLockedAppTable.deleteData( getDbForwrite(), dbLockedAppTable.whereClause(), whereClauseArgs );

			closeDb();

			try
			{
				AppTrackerAccessibilityService.update(context);
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			closeDb();
		}
	}

	public void deleteProfile( String profileDbId )
	{
		try
		{			
			SQLiteDatabase db = getDbForwrite();
			
			ProfilesTable profileTable = new ProfilesTable();
			String[] whereClauseArgs = { profileDbId };
			profileTable.deleteData( db, profileTable.whereClause(), whereClauseArgs );
			
			closeDb();

		}
		catch ( Exception e )
		{
			e.printStackTrace();
			closeDb();
		}
	}
	
	public boolean isProfileInUse( String profileDbId )
	{
		boolean isProfileInUse = false;
		
		try
		{
			SQLiteDatabase db = getDbForRead();
			
			TimeLockTable timeLockTable = new TimeLockTable();
			// getData expects where text that includes the WHERE keyword, while updateData and
			// deleteData take a bare condition. updatePasswordTime shows both forms, switching
			// from " WHERE ID=?" to "ID=?".
			String whereClause =" WHERE PROFILEID=?";
			String[] whereClauseArgs = { profileDbId };
			
			TimeLockModel timeLockModel = (TimeLockModel)timeLockTable.getData( db, whereClause, whereClauseArgs );
			
			if( timeLockModel != null )
			{
				if( timeLockModel.getTimeLockList().size() > 0 )
					isProfileInUse = true;
			}

			// Location locks are queried only when no time lock references the profile, and both
			// queries share one permit. Example: if profile 3 appears only as the AWAYPROFILEID of
			// a location lock, the time-lock query comes back empty, the second query finds the
			// row, and the method returns true.
			if( isProfileInUse == false )
			{
				LocationLockTable locationLockTable = new LocationLockTable();
				// profileDbId is bound twice, once for each placeholder.
				whereClause = " WHERE NEARPROFILEID = ? OR AWAYPROFILEID=?";
				whereClauseArgs = new String[]{ profileDbId, profileDbId };

				LocationLockModel locationLockModel = (LocationLockModel)locationLockTable.getData( db, whereClause, whereClauseArgs );

				if( locationLockModel != null )
				{
					if( locationLockModel.getLocationLockList().size() > 0 )
						isProfileInUse = true;
				}

			}


			closeDb();

		}
		catch ( Exception e )
		{
			e.printStackTrace();
			closeDb();
		}
				
		return isProfileInUse;
	}

	/**
	 * Method to getProfiles from the database
	 * @return list of the profilesList
	 */
	public ArrayList<ProfileInfo> getProfiles()
	{
		ArrayList<ProfileInfo> profilesList = null;
		
		try
		{

			ProfilesTable dbProfilesTable = new ProfilesTable();

			SQLiteDatabase db = getDbForRead();

			ProfileModel profileModel = (ProfileModel) dbProfilesTable.getData( db, null, null );

			// If getData gives no model, this throws NullPointerException, which the catch
			// absorbs, and the method returns null.
			profilesList = profileModel.getProfileList();

			closeDb();

		}
		catch ( Exception e )
		{
			closeDb();
		}
		
		return profilesList;		
	}

	/**
	 * Method to activate the profile 
	 * @param profileDbId
	 */
	public void activateProfile( String profileDbId )
	{
		try
		{

			// Deactivation and activation both run under this single permit, so no other operation
			// of this manager can run between them.
			SQLiteDatabase db = getDbForwrite();
			
			// Mark the Current active Profile to DeActivated
			
			ProfileInfo activeProfileInfo = getActiveProfile( db );						
			
			ProfilesTable dbProfilesTable = new ProfilesTable();
			
			// When no profile is currently active, only the activation step below writes anything.
			if( activeProfileInfo != null )
			{
				activeProfileInfo.setActivated( false );
				
				String[] whereClauseArgs = { String.valueOf( activeProfileInfo.getProfileId() )};
								
				dbProfilesTable.updateData(db, activeProfileInfo, dbProfilesTable.whereClause(), whereClauseArgs );			
			}
			
			// Get The Profile Which Needs to Be marked as Active and set it as active.
			ProfileInfo profileToActivate = getProfile( profileDbId, db );
			
			// If profileDbId matches no row, the earlier deactivation still stands and no profile
			// is left active. Example: activating profile 2 when it is already active first writes
			// it as not activated, then re-reads it and writes it back as activated.
			if( profileToActivate != null )
			{
				profileToActivate.setActivated( true );
				
				String[] whereClauseArgs = { String.valueOf( profileToActivate.getProfileId() )};
								
				dbProfilesTable.updateData(db, profileToActivate, dbProfilesTable.whereClause(), whereClauseArgs );			
			}

			closeDb();
			
			
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			closeDb();
		}
	}
	
	/**
	 * This private helper does not take the permit and relies on the caller's open db. get(0) on
	 * an empty list throws IndexOutOfBoundsException, which the catch turns into a null result.
	 */
	private ProfileInfo getProfile( String profileDbId, SQLiteDatabase db )
	{
		ProfileInfo profileInfo = null;
		
		try
		{
			
			ProfilesTable profilesTable = new ProfilesTable();
			
			String[] whereClauseArgs = { profileDbId };
			String whereClause =" WHERE " + profilesTable.whereClause();
			
			ProfileModel profileModel = (ProfileModel)profilesTable.getData( db, whereClause, whereClauseArgs );
			
			if( profileModel != null )
			{
				profileInfo = profileModel.getProfileList().get( 0 );
			}
			
			
		}
		catch ( Exception e )
		{
			profileInfo = null;
			e.printStackTrace();
		}
		
		return profileInfo;
	}
	
	/**
	 * Although public, this method does not acquire the permit, so callers must pass a db they
	 * obtained while holding it. It matches rows whose ACTIVATED column is the text yes and
	 * returns the first one when several match. When none match, the resulting exception is caught
	 * and null is returned.
	 */
	public ProfileInfo getActiveProfile( SQLiteDatabase db )
	{
		ProfileInfo profileInfo = null;
		
		try
		{
						
			ProfilesTable profilesTable = new ProfilesTable();
			
			String[] whereClauseArgs = { "yes" };
			String whereClause =" WHERE ACTIVATED=?";
			
			ProfileModel profileModel = (ProfileModel)profilesTable.getData( db, whereClause, whereClauseArgs );
			
			if( profileModel != null )
			{
				profileInfo = profileModel.getProfileList().get( 0 );
			}
						
		}
		catch ( Exception e )
		{
			profileInfo = null;
			e.printStackTrace();
		}
		
		return profileInfo;
	}

	/**
	 * Method to update the Profile Item
	 * @param profileDbId
	 * @param landingItem
	 * @param context
	 */
	public void updateProfileItem( int profileDbId, Item landingItem, Context context )
	{
		
		// The context parameter, not the field, is passed to the service. The service is notified
		// before closeDb, so it runs while this call still holds the permit.
		try{
			
			SQLiteDatabase db = getDbForwrite();
			
			ProfileAppTable profileAppTable = new ProfileAppTable();
			
			ProfileAppInfo profileAppInfo = new ProfileAppInfo();
			// Builds a new PROFILEPPTABLE row from the landing item's label, package and process
			// name, tied to profileDbId.
			profileAppInfo.setAppName( landingItem.text );
			profileAppInfo.setAppPackageName( landingItem.appppackage );
			profileAppInfo.setProcessName( landingItem.processName );
			profileAppInfo.setProfileId( profileDbId );
			
			profileAppTable.insertData( db, profileAppInfo );
			
			AppTrackerAccessibilityService.update(context);
			
			closeDb();
			
		}
		catch ( Exception e )
		{
			closeDb();
		}	
		
	}
	
	/**
	 * Method to get all time locks
	 */
	public ArrayList<TimeLockInfo> getTimeLocks()
	{
		ArrayList<TimeLockInfo> timeLockInfoList = null;
		
		try
		{
			
			TimeLockTable timeLockTable = new TimeLockTable();
			
			SQLiteDatabase db = getDbForRead();
			
			TimeLockModel timeLockModel = (TimeLockModel)timeLockTable.getData( db, null, null );
			
			// If getData gives no model, this throws NullPointerException, which the catch
			// absorbs, and the method returns null.
			timeLockInfoList = timeLockModel.getTimeLockList();
			
			closeDb();
			
			
		}
		catch ( Exception e )
		{
			closeDb();
			timeLockInfoList = null;
		}
		
		return timeLockInfoList;
		
	}
	
	public int savetimeLock( TimeLockInfo timeLockInfo )
	{
		int dbId = -1;
		
		try
		{
			
			TimeLockTable timeLockTable = new TimeLockTable();

			SQLiteDatabase db = getDbForwrite();

			// LOCKTITLE and LOCKTIME are both UNIQUE in TIMELOCKTABLE, so a lock that repeats
			// either one cannot be inserted. If an exception is thrown, -1 is returned.
			dbId = (int) timeLockTable.insertData( db, timeLockInfo );

			closeDb();
			
		}
		catch ( Exception e )
		{
			closeDb();
			dbId = -1;
		}
		
		return dbId;

	}
	
	public void updatetimeLock( TimeLockInfo timeLockInfo )
	{
		try
		{
			
			TimeLockTable timeLockTable = new TimeLockTable();

			SQLiteDatabase db = getDbForwrite();
			
			// The row is matched by the lock's id, converted to a string for the where clause of
			// TimeLockTable.
			String[] whereClauseArray = { String.valueOf( timeLockInfo.getLockId() ) };

			timeLockTable.updateData( db, timeLockInfo, timeLockTable.whereClause(), whereClauseArray  );

			closeDb();
			
		}
		catch ( Exception e )
		{
			closeDb();
		}
		
	}
	
	public void deletetimeLock( String timeLockDbId )
	{
		try
		{
			
			TimeLockTable timeLockTable = new TimeLockTable();

			SQLiteDatabase db = getDbForwrite();
			
			String[] whereClauseArgs = { timeLockDbId };
			
			// The id string is bound as given, without checking that it is numeric.
			timeLockTable.deleteData( db, timeLockTable.whereClause(), whereClauseArgs );

			closeDb();
			
		}
		catch ( Exception e )
		{
			closeDb();
		}		
		
	}
	
	/**
	 * Method to getLocation Locks
	 */
	public ArrayList<LocationLockInfo> getLocationLocks()
	{
		ArrayList<LocationLockInfo> locationLockList = null;
		
		try
		{
			
			LocationLockTable locationLockTable = new LocationLockTable();
			
			SQLiteDatabase db = getDbForRead();
			
			LocationLockModel locationLockModel = (LocationLockModel)locationLockTable.getData( db, null, null );
			
			// If getData gives no model, this throws NullPointerException, which the catch
			// absorbs, and the method returns null.
			locationLockList = locationLockModel.getLocationLockList();
			
			closeDb();
			
		}
		catch ( Exception e )
		{
			closeDb();
			locationLockList = null;
		}
		
		return locationLockList;
		
	}
	
	public LocationLockInfo getLocationLock( String ssid )
	{
		LocationLockInfo locationLockInfo = null;
		
		try
		{
			
			LocationLockTable locationLockTable = new LocationLockTable();
			
			SQLiteDatabase db = getDbForRead();
			
			// The ssid must equal LOCKHOTSPOT exactly. The first matching row is returned, and
			// when nothing matches, get(0) throws and the method returns null.
			String whereClause = " WHERE LOCKHOTSPOT=?";
			String[] whereClauseArgs = { ssid };
			LocationLockModel locationLockModel = (LocationLockModel)locationLockTable.getData( db, whereClause, whereClauseArgs );
			
			locationLockInfo = locationLockModel.getLocationLockList().get( 0 );
			
			closeDb();
			
		}
		catch ( Exception e )
		{
			closeDb();
			locationLockInfo = null;
		}
		
		return locationLockInfo;
	}
	
	public int saveLocationLock( LocationLockInfo locationLockInfo )
	{
		int dbId = -1;
		
		try
		{
			
			LocationLockTable locationLockTable = new LocationLockTable();

			SQLiteDatabase db = getDbForwrite();

			// The row id from insertData is narrowed to int. The method returns -1 when an
			// exception is thrown, including one from the UNIQUE(LOCKTITLE) rule.
			dbId = (int) locationLockTable.insertData( db, locationLockInfo );

			closeDb();
			
		}
		catch ( Exception e )
		{
			closeDb();
			dbId = -1;
		}
		
		return dbId;
	}
	
	public void updateLocationLock( LocationLockInfo locationLockInfo )
	{
		try
		{
			
			LocationLockTable locationLockTable = new LocationLockTable();

			SQLiteDatabase db = getDbForwrite();
			
			// The row is matched by the lock's id, converted to a string for the where clause of
			// LocationLockTable.
			String[] whereClauseArray = { String.valueOf( locationLockInfo.getLockId() ) };

			locationLockTable.updateData( db, locationLockInfo, locationLockTable.whereClause(), whereClauseArray  );

			closeDb();
			
		}
		catch ( Exception e )
		{
			closeDb();
		}

	}
	
	public void deleteLocationLock( String lockDbId )
	{		
		try
		{			
			LocationLockTable locationLockTable = new LocationLockTable();

			SQLiteDatabase db = getDbForwrite();
			
			String[] whereClauseArgs = { lockDbId };
			
			locationLockTable.deleteData( db, locationLockTable.whereClause(), whereClauseArgs );

			closeDb();
			
		}
		catch ( Exception e )
		{
			closeDb();
		}
	}
	
	public ArrayList<ProfileAppInfo> getActiveProfileApps()
	{
		ArrayList<ProfileAppInfo> profileAppList = null;
		
		try
		{
			
			SQLiteDatabase db = getDbForRead();
			
			// The active-profile lookup and the app query share one permit because the held db is
			// passed in. With no active profile, activeProfile is null, the next call throws, and
			// the method returns null.
			ProfileInfo activeProfile = getActiveProfile( db );
			
			ProfileAppTable profileAppTable = new ProfileAppTable();
			
			String[] whereClauseArgs = { String.valueOf( activeProfile.getProfileId() ) };
			String whereClause = " WHERE " + profileAppTable.whereClause();
			
			// ProfileAppTable's getData result is cast to ProfileModel, and its rows are read
			// through getProfileAppList.
			ProfileModel profileModel = (ProfileModel)profileAppTable.getData( db, whereClause, whereClauseArgs );
			
			profileAppList = profileModel.getProfileAppList();
			
			closeDb();
			
		}
		catch ( Exception e )
		{
			closeDb();
			profileAppList = null;
		}
		
		return profileAppList;
	}
	
	/**
	 * Method to update the App Password Time in the Database
	 * @param isProfile
	 * @param dbId
	 * @param passwordTime
	 */
	public void updatePasswordTime( boolean isProfile, int dbId, String passwordTime )
	{
	
		// isProfile picks PROFILEPPTABLE through ProfileAppTable, otherwise LOCKEDAPPTABLE through
		// LockedAppTable, and dbId is the ID column in that table. Example: with isProfile false
		// and dbId 7, the row is read with " WHERE ID=?" and {"7"}, then the same arguments are
		// reused with "ID=?" for the update.
		if( isProfile )
		{	
			ArrayList<ProfileAppInfo> profileAppList = null;
			
			try
			{
				SQLiteDatabase db = getDbForwrite();

				ProfileAppTable profileAppTable = new ProfileAppTable();

				String whereClause = " WHERE ID=?";
				String[] whereClauseArgs = {String.valueOf(dbId)};

				ProfileModel profileModel = (ProfileModel) profileAppTable.getData(db, whereClause, whereClauseArgs);

				if (profileModel != null)
					profileAppList = profileModel.getProfileAppList();

				// When no row has this id, nothing is written and no error is raised.
				if( profileAppList != null && profileAppList.size() > 0 )
				{
					ProfileAppInfo profileAppInfo = profileAppList.get( 0 );
					profileAppInfo.setAppPasswordTime( passwordTime );
					// The WHERE keyword is dropped here because updateData takes a bare condition.
					whereClause = "ID=?";
					profileAppTable.updateData( db, profileAppInfo, whereClause, whereClauseArgs );
				}


				closeDb();
			}
			catch ( Exception e )
			{
				closeDb();
			}		
		}
		else
		{
			
			ArrayList<LockedApplicationInfo> appList = null;
			
			try
			{
				LockedAppTable dbLockedAppTable = new LockedAppTable();

				String whereClause = " WHERE ID=?";
				String[] whereClauseArgs = {String.valueOf(dbId)};

				SQLiteDatabase db = getDbForwrite();

				LockedAppModel lockedAppModel = (LockedAppModel) dbLockedAppTable.getData(db, whereClause, whereClauseArgs);

				if (lockedAppModel != null)
					appList = lockedAppModel.getAppList();

				if( appList != null && appList.size() > 0 )
				{
					LockedApplicationInfo lockedAppInfo = appList.get( 0 );
					lockedAppInfo.setAppPasswordTime( passwordTime );
					whereClause = "ID=?";
					dbLockedAppTable.updateData( db, lockedAppInfo, whereClause, whereClauseArgs );
				}

				closeDb();

			}
			catch ( Exception e )
			{
				e.printStackTrace();
				closeDb();
			}
		}
		
		
	}
	
	public String getAppPasswordTime( boolean isProfile, int dbId )
	{
		// "-1" is returned when the row is missing or any step throws. This is the same value
		// resetPasswordTime writes, so callers cannot tell a reset row from a missing one.
		String passwordTime = "-1";

		if( isProfile )
		{	
			ArrayList<ProfileAppInfo> profileAppList = null;
			
			try
			{
				SQLiteDatabase db = getDbForwrite();

				ProfileAppTable profileAppTable = new ProfileAppTable();

				String whereClause = " WHERE ID=?";
				String[] whereClauseArgs = {String.valueOf(dbId)};

				ProfileModel profileModel = (ProfileModel) profileAppTable.getData(db, whereClause, whereClauseArgs);

				if (profileModel != null)
					profileAppList = profileModel.getProfileAppList();

				if( profileAppList != null && profileAppList.size() > 0 )
				{
					ProfileAppInfo profileAppInfo = profileAppList.get( 0 );
					passwordTime = profileAppInfo.getAppPasswordTime();
				}

				closeDb();
			}
			catch ( Exception e )
			{
				closeDb();
			}		
		}
		else
		{

			ArrayList<LockedApplicationInfo> appList = null;

			try
			{
				LockedAppTable dbLockedAppTable = new LockedAppTable();

				String whereClause = " WHERE ID=?";
				String[] whereClauseArgs = {String.valueOf(dbId)};

				SQLiteDatabase db = getDbForwrite();

				LockedAppModel lockedAppModel = (LockedAppModel) dbLockedAppTable.getData(db, whereClause, whereClauseArgs);

				if (lockedAppModel != null)
					appList = lockedAppModel.getAppList();

				if( appList != null && appList.size() > 0 )
				{
					LockedApplicationInfo lockedAppInfo = appList.get( 0 );
					passwordTime = lockedAppInfo.getAppPasswordTime();
				}

				closeDb();

			}
			catch ( Exception e )
			{
				e.printStackTrace();
				closeDb();
			}
		}
		
		return passwordTime;		
	}
	
	/**
	 * Sets the password time of every row in both tables to "-1", one update per row matched by
	 * its getDbId, all under one permit. No transaction is opened, so an exception partway through
	 * keeps the rows already updated and skips the rest.
	 */
	public void resetPasswordTime(  )
	{
		try
		{

				ArrayList<LockedApplicationInfo> lockedAppList = null;

				LockedAppTable dbLockedAppTable = new LockedAppTable();
				
				String whereClause = "ID=?";
				String[] whereClauseArgs = null;

				SQLiteDatabase db = getDbForwrite();


				LockedAppModel lockedAppModel = (LockedAppModel) dbLockedAppTable.getData( db, null, null );
				
				if( lockedAppModel != null )
					lockedAppList = lockedAppModel.getAppList();

				if( lockedAppList != null && lockedAppList.size() > 0 )
				{
					for( LockedApplicationInfo lockedApplicationInfo : lockedAppList )
					{
						lockedApplicationInfo.setAppPasswordTime( "-1" );
						// A new argument array is built for each row, so each update targets only
						// that row's id.
						whereClauseArgs = new String[] { String.valueOf( lockedApplicationInfo.getDbId() ) };
						dbLockedAppTable.updateData( db, lockedApplicationInfo, whereClause, whereClauseArgs );
					}
				}
			
				
			// Update Profile Apps		
				ArrayList<ProfileAppInfo> profileAppList = null;
				
				ProfileAppTable profileAppTable = new ProfileAppTable();
				

				ProfileModel profileModel = (ProfileModel) profileAppTable.getData( db, null, null );

				if( profileModel != null )
					profileAppList = profileModel.getProfileAppList();

				if( profileAppList != null && profileAppList.size() > 0 )
				{
					for( ProfileAppInfo profileAppInfo : profileAppList )
					{
						profileAppInfo.setAppPasswordTime( "-1" );
						whereClause =  "ID=?";
						whereClauseArgs = new String[] { String.valueOf( profileAppInfo.getDbId() ) };
						profileAppTable.updateData( db, profileAppInfo, whereClause, whereClauseArgs );
					}
				}

				// A single closeDb covers both tables because they were processed with one
				// acquired connection.
				closeDb();


		}
		catch ( Exception e )
		{
			e.printStackTrace();
			closeDb();
		}		
	}

}
