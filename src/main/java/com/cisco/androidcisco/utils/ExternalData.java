/*
 * Keeps the user's place in the product browser (group, category, sub-category) and the details of
 * one external link (a flag plus four strings) in a private SharedPreferences file, so they
 * outlive the activity that set them. Each method opens the file through the Context, then either
 * reads one key with a default or writes one key and commits; the class itself holds no state.
 * Getters return an empty string or false for a key never written. That is also what clearProducts
 * writes, so callers cannot tell cleared values from unset ones.
 */
package com.cisco.androidcisco.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ExternalData {
	/**
	 * Name of the preference file every method opens. It differs from the file named by
	 * GlobalSettings.APP_PREFERENCES, so a key here cannot collide with one there.
	 */
	public static final String PREF_NAME = "ciscoprefs";
	/**
	 * Key names inside that file. Renaming one leaves whatever was stored under the old name
	 * unread on devices that already hold data.
	 */
	public static final String PRODUCTS_GROUP = "products_group";
	public static final String PRODUCTS_CATEGORY = "products_category";
	public static final String PRODUCTS_SUB_CATEGORY = "products_sub_category";
	public static final String EXTERNAL_PRODUCTS = "external_products";
	public static final String EXTERNAL = "external";
	public static final String EXTERNAL_GROUP = "external_group";
	public static final String EXTERNAL_URL = "external_url";
	public static final String EXTERNAL_TITLE = "external_title";
	
	/**
	 * Returns "" when nothing has been stored, so an empty result means no group was set or it was
	 * cleared.
	 */
	public static String getProductsGroup(Context ct) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
	
		String pGroup = prefs.getString(PRODUCTS_GROUP, "");
		 
		return pGroup;
	}
	
	public static String getProductsCategory(Context ct) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
	
		String pCategory = prefs.getString(PRODUCTS_CATEGORY, "");
		 
		return pCategory;
	}
	
	public static String getProductsSubCategory(Context ct) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
	
		String pSubCategory = prefs.getString(PRODUCTS_SUB_CATEGORY, "");
		 
		return pSubCategory;
	}
	
	/**
	 * Reads the boolean written by setExternalProducts, or false when absent. The key is stored
	 * with putBoolean, so reading it with getString would throw ClassCastException.
	 */
	public static boolean isExternalProducts(Context ct) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
	
		boolean pSubCategory = prefs.getBoolean(EXTERNAL_PRODUCTS, false);
		 
		return pSubCategory;
	}
	
	public static String getExternal(Context ct) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
	
		String pSubCategory = prefs.getString(EXTERNAL, "");
		 
		return pSubCategory;
	}
	
	public static String getExternalGroup(Context ct) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
	
		String pSubCategory = prefs.getString(EXTERNAL_GROUP, "");
		 
		return pSubCategory;
	}
	
	public static String getExternalUrl(Context ct) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
	
		String pSubCategory = prefs.getString(EXTERNAL_URL, "");
		 
		return pSubCategory;
	}
	
	public static String getExternalTitle(Context ct) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
	
		String pSubCategory = prefs.getString(EXTERNAL_TITLE, "");
		 
		return pSubCategory;
	}
	
	/**
	 * Writes one key. A null value removes the key, after which getProductsGroup reads "" again.
	 */
	public static void setProductsGroup(Context ct, String value) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(PRODUCTS_GROUP, value);
		// commit writes to storage synchronously, blocking the calling thread until the write
		// finishes.
		e.commit();
	}
	
	public static void setProductsCategory(Context ct, String value) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(PRODUCTS_CATEGORY, value);
		e.commit();
	}
	
	public static void setProductsSubCategory(Context ct, String value) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(PRODUCTS_SUB_CATEGORY, value);
		e.commit();
	}
	
	public static void setExternalProducts(Context ct, boolean value) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(EXTERNAL_PRODUCTS, value);
		e.commit();
	}
	
	public static void setExternal(Context ct, String value) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(EXTERNAL, value);
		e.commit();
	}
	
	public static void setExternalGroup(Context ct, String value) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(EXTERNAL_GROUP, value);
		e.commit();
	}
	
	public static void setExternalUrl(Context ct, String value) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(EXTERNAL_URL, value);
		e.commit();
	}
	
	public static void setExternalTitle(Context ct, String value) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(EXTERNAL_TITLE, value);
		e.commit();
	}
	
	/**
	 * Resets the whole browsing state and the external link together. All eight keys go into one
	 * editor and one commit, so they are applied as a single change rather than one by one.
	 */
	public static void clearProducts(Context ct) {
		SharedPreferences prefs = ct.getSharedPreferences(
			    PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(EXTERNAL, "");
		e.putString(PRODUCTS_GROUP, "");
		e.putString(PRODUCTS_CATEGORY, "");
		e.putString(PRODUCTS_SUB_CATEGORY, "");
		// The flag goes back to false, its getter default, so isExternalProducts reads the same as
		// if it had never been set.
		e.putBoolean(EXTERNAL_PRODUCTS, false);
		e.putString(EXTERNAL_GROUP, "");
		e.putString(EXTERNAL_URL, "");
		e.putString(EXTERNAL_TITLE, "");
		e.commit();
	}
}
