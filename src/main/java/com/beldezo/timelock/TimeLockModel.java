/*
 * Holds a list of TimeLockInfo on top of BaseInfo; the list is null until set and is stored as the
 * given reference.
 */
package com.beldezo.timelock;

import com.beldezo.database.BaseInfo;

import java.util.ArrayList;

public class TimeLockModel extends BaseInfo {
	private ArrayList<TimeLockInfo> timeLockList = null;

	public ArrayList<TimeLockInfo> getTimeLockList() {
		return timeLockList;
	}

	public void setTimeLockList(ArrayList<TimeLockInfo> timeLockList) {
		this.timeLockList = timeLockList;
	}
}
