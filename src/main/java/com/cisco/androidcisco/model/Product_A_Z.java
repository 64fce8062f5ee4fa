/*
 * Plain holder of one entry of the product A to Z list: id, url, thumbnail and title, plus the
 * category and subCategory it is filed under, all strings. Each field has a bare getter and setter
 * with no checks, so unset fields stay null.
 */
package com.cisco.androidcisco.model;

public class Product_A_Z {
	private String id;
	private String url;
	private String thumbnail;
	private String title;
	private String category;
	private String subCategory;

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

	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubCategory() {
		return subCategory;
	}
	public void setSubCategory(String subCategory) {
		this.subCategory = subCategory;
	}
}
