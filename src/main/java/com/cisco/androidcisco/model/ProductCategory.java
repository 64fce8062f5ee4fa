/*
 * Plain Serializable holder of five nullable fields, with a getter and setter for each and no
 * other logic. Implementing Serializable lets a whole instance be passed wherever Java
 * serialization is used.
 */
package com.cisco.androidcisco.model;

import java.io.Serializable;

public class ProductCategory implements Serializable {
	/**
	 * Fixed version id keeps serialized instances readable while the fields stay compatible;
	 * changing it makes previously serialized forms fail to load.
	 */
	private static final long serialVersionUID = -2683744070510007484L;
	private String groupValue;
	/**
	 * Boxed Integer, so null means unset rather than 0.
	 */
	private Integer numFound;
	private String thumbnail;
	private String iaCategory_meta;
	private String iaSubCategory_meta; 
	
	public String getGroupValue() {
		return groupValue;
	}
	public void setGroupValue(String groupValue) {
		this.groupValue = groupValue;
	}
	public Integer getNumFound() {
		return numFound;
	}
	public void setNumFound(Integer numFound) {
		this.numFound = numFound;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}	
	public String getIaCategory_meta() {
		return iaCategory_meta;
	}
	public void setIaCategory_meta(String iaCategory_meta) {
		this.iaCategory_meta = iaCategory_meta;
	}
	
	public String getIaSubCategory_meta() {
		return iaSubCategory_meta;
	}
	public void setIaSubCategory_meta(String iaSubCategory_meta) {
		this.iaSubCategory_meta = iaSubCategory_meta;
	}
}
