package com.beldezo.database;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  This is the model class which will store the list of applications. 
 *
 */
public class LockedAppModel extends BaseInfo
{
	
	/**
	 * List of locked applications
	 */
	private ArrayList<LockedApplicationInfo> appList = null;
		
	/**
	 * Stays null until setPackageNameApplicationInfoMap is called. A lookup before then throws
	 * NullPointerException.
	 */
	private HashMap<String, LockedApplicationInfo> packageNameApplicationInfoMap;


	/**
	 * @return appList the list of locked applications
	 */
	public ArrayList<LockedApplicationInfo> getAppList()
	{
		return appList;
	}

	/**
	 * @param appList list of locked applications
	 */
	public void setAppList( ArrayList<LockedApplicationInfo> appList )
	{
		this.appList = appList;
	}

	/**
	 * @param packageNameApplicationInfoMap map from package name to application info
	 */
	public void setPackageNameApplicationInfoMap( HashMap<String, LockedApplicationInfo> packageNameApplicationInfoMap )
	{
	    this.packageNameApplicationInfoMap = packageNameApplicationInfoMap;
	}
	
	/**
	 * Returns null for a package name that is not in the map.
	 */
	public LockedApplicationInfo getApplicationInfoBypackageName( String packageName )
	{
	    return this.packageNameApplicationInfoMap.get( packageName );
	}
	
}
