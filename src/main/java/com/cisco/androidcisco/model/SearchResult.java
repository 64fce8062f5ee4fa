/*
 * Plain holder of one search result: title, type, url, date and id, all kept as strings, so the
 * date is not parsed here. Setters store values unchecked; unset fields are null.
 */
package com.cisco.androidcisco.model;

public class SearchResult {
	private String title;
	private String type;
	private String url;
	private String date;
	private String id;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
