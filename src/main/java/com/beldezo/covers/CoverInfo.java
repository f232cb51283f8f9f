/*
 * Serializable holder for a cover's display name and drawable resource id, passed to each pager
 * page through fragment arguments.
 */
package com.beldezo.covers;

import java.io.Serializable;

public class CoverInfo implements Serializable {
	private static final long serialVersionUID = 2L;
	private String coverName = "";
	private int coverIcon = 0;

	public String getCoverName() {
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	public int getCoverIcon() {
		return coverIcon;
	}

	public void setCoverIcon(int coverIcon) {
		this.coverIcon = coverIcon;
	}
}
