/*
 * Orders apps with locked ones first, then by app name: for app info objects here, and for list
 * rows in ItemAppsComparator.
 */
package com.beldezo.landing;

import java.util.Comparator;

public class InstalledAppInfoComparator implements Comparator<InstalledAppInfo>{

	  @Override
	  public int compare(InstalledAppInfo appIfo1, InstalledAppInfo appIfo2) {
	    String leftName = appIfo1.getAppName();
	    String rightName = appIfo2.getAppName();
	    int result = 0;

	    // Returns 1 only when the first app is unlocked and the second locked. Example: locked
	    // "Zeta" against unlocked "Alpha" gives -1, so lock state outranks the name.
	    if (appIfo1.isLocked() || !appIfo2.isLocked()) {
	    	if (appIfo1.isLocked() && !appIfo2.isLocked()) {
	    		result = -1;
	    	} else if (leftName == rightName) {
	    		result = 0;
	    	} else if (leftName == null) {
	    		result = -1;
	    	} else if (rightName != null) {
	    		result = leftName.compareTo(rightName);
	    	} 
	    	else result = 1;
	    } else {
	    	result = 1;
	    }
	    return result;
	  }

	  public static class ItemAppsComparator implements Comparator<Item>{

	  	@Override
	  	public int compare(Item item1, Item item2) {
	  		// Concatenation turns a null name into the text "null", which then compares like any
	  		// other name.
	  		String leftName = ""+item1.text;
	  		String rightName = ""+item2.text;
	  		if (!item1.isLocked && !item2.isLocked) {
	  			return leftName.compareTo(rightName);
	  		} else if (item1.isLocked && !item2.isLocked) {
	  			return -1;
	  		} else if (!item1.isLocked && item2.isLocked) {
	  			return 1;
	  		} else {
	  			return leftName.compareTo(rightName);
	  		}

	  	}

	  }
}
