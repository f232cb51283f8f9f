/*
 * Holds two string paths for one image, a full-size path and a thumbnail path, which start as
 * empty strings and change only through the setters.
 */
package com.beldezo.photovault;

public class GalleryImage {

	private String imageFullPath = "";
	private String imageThumbNail = "";

	public String getImageFullPath() {
		return imageFullPath;
	}

	public void setImageFullPath(String imageFullPath) {
		this.imageFullPath = imageFullPath;
	}

	public String getImageThumbNail() {
		return imageThumbNail;
	}

	public void setImageThumbNail(String imageThumbNail) {
		this.imageThumbNail = imageThumbNail;
	}

}
