/*
 * Plain holder of one product subcategory entry: id, url, thumbnail and title as strings, each
 * with a getter and setter and no checks or defaults, so every field starts null.
 */
package com.cisco.androidcisco.model;

public class ProductSubCategory {
	private String id;
	private String url;
	private String thumbnail;
	private String title;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
