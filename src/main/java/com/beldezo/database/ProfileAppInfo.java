/*
 * A locked-app record tied to one profile through profileId, which stays -1 until set.
 */
package com.beldezo.database;

public class ProfileAppInfo extends LockedApplicationInfo {
	
	private int profileId;
	
	public ProfileAppInfo()
	{
		this.profileId = -1;
	}
	
	public int getProfileId() {
		return profileId;
	}
	public void setProfileId( int profileId )
	{
		this.profileId = profileId;
	}	
	
}
