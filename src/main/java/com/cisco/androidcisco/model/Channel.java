/*
 * Maps one row of the channels content-provider table to a mutable object and back. Callers fill
 * fields through setters, or through getChannelByID, which loads them for the current id. They
 * then persist with saveChannel, which inserts and returns the new row id, or with updateChannel,
 * which overwrites an existing row; both build their columns through getContentValues. isSearch
 * inspects a JSON metadata array passed to it, and the static getCount reads one column without
 * building an object. Every database method catches and logs its own exceptions instead of
 * throwing them.
 */
package com.cisco.androidcisco.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.provider.NewsProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel
{
	/**
	 * Local row id. getContentValues never writes it, so an insert gets a provider-assigned _id,
	 * and getChannelByID uses it only as the lookup key.
	 */
	private int					id;
	private int 				parentId;
	private String				title;
	private String				type;
	private int					isRoot;
	private String				iconUri;
	private int					isSection;
	private int 				isActive;
	private String				pubDate;
	/**
	 * Boxed so that an unset value can be stored as SQL NULL rather than 0; getContentValues and
	 * getChannelByID both keep the null.
	 */
	private Integer				isShowIcon;
	private String 				metadata;
	private int 				isRequired;
	private String 				description;
	private int 				isSave;
	private String  			imageDefault;
	/**
	 * Persisted in the column named indexC, not index.
	 */
	private int 				index;
	private int 				serverId;
	private int 				count;
	private String  			alias;
	private String 				status;
	private String 				permissions;
	private int 				isLocked;
	private int                 isExpand;
	private String 				subtitle1;
	private String				subtitle2;
	private String				data;

	public String getPermissions() {
		return permissions;
	}
	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}	
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getImageDefault() {
		return imageDefault;
	}
	public void setImageDefault(String imageDefault) {
		this.imageDefault = imageDefault;
	}
	public int getIsSave() {
		return isSave;
	}
	public void setIsSave(int isSave) {
		this.isSave = isSave;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getIsRequired() {
		return isRequired;
	}
	public void setIsRequired(int isRequired) {
		this.isRequired = isRequired;
	}
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getIsRoot()
	{
		return isRoot;
	}
	public void setIsRoot(int isRoot)
	{
		this.isRoot = isRoot;
	}
	public String getIconUri() {
		return iconUri;
	}
	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}
	public int getIsActive() {
		return isActive;
	}
	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	public int getIsSection() {
		return isSection;
	}
	public int getIsLocked() {
		return isLocked;
	}
	public int getIsExpand() {
		return isExpand;
	}
	public void setIsSection(int isSection) {
		this.isSection = isSection;
	}
	public void setIsLocked(int isLocked) {
		this.isLocked = isLocked;
	}
	public void setIsExpand(int isExpand) {
		this.isExpand = isExpand;
	}	
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public Integer getIsShowIcon() {
		return isShowIcon;
	}
	public void setIsShowIcon(Integer isShowIcon) {
		this.isShowIcon = isShowIcon;
	}
	public String getMetadata() {
		return metadata;
	}
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}	
	public String getSubtitle2() {
		return subtitle2;
	}
	public void setSubtitle2(String subtitle2) {
		this.subtitle2 = subtitle2;
	}
	public String getSubtitle1() {
		return subtitle1;
	}
	public void setSubtitle1(String subtitle1) {
		this.subtitle1 = subtitle1;
	}
	
	/**
	 * Builds the column map shared by insert and update. Each text field is written as SQL NULL
	 * when it is null or is the literal four-character text "null", so a "null" read from a feed
	 * does not land as text. Int fields are always written and default to 0. On any exception the
	 * method logs and returns null, which saveChannel and updateChannel treat as nothing to write.
	 */
	public ContentValues getContentValues() {
		ContentValues channelsInsertBundle = null;	
		try {
			channelsInsertBundle = new ContentValues();
			
			channelsInsertBundle.put("parent_id", this.parentId);
			channelsInsertBundle.put("title", this.title);
			channelsInsertBundle.put("type", this.type);
			channelsInsertBundle.put("is_root", this.isRoot);
			channelsInsertBundle.put("is_section", this.isSection);
			channelsInsertBundle.put("is_locked", this.isLocked);
			channelsInsertBundle.put("is_expand", this.isExpand);			
			if(this.imageDefault != null && !this.imageDefault.equals("null")){
				channelsInsertBundle.put("image_default", this.imageDefault);		
			}else{
				channelsInsertBundle.putNull("image_default");
			}			
			if(this.subtitle1 != null && !this.subtitle1.equals("null")){
				channelsInsertBundle.put("subtitle1", this.subtitle1);		
			}else{
				channelsInsertBundle.putNull("subtitle1");
			}			
			if(this.subtitle2 != null && !this.subtitle2.equals("null")){
				channelsInsertBundle.put("subtitle2", this.subtitle2);		
			}else{
				channelsInsertBundle.putNull("subtitle2");
			}
			if(this.iconUri != null && !this.iconUri.equals("null")){
				channelsInsertBundle.put("icon_uri", this.iconUri);		
			}else{
				channelsInsertBundle.putNull("icon_uri");
			}			
			if(this.data != null && !this.data.equals("null")){
				channelsInsertBundle.put("data", this.data);		
			}else{
				channelsInsertBundle.putNull("data");
			}
			channelsInsertBundle.put("is_active", this.isActive);			
			if(this.pubDate != null && !this.pubDate.equals("null")){
				channelsInsertBundle.put("pubDate", this.pubDate);		
			}else{
				channelsInsertBundle.putNull("pubDate");
			}
			// Only a null check here: a boxed integer cannot hold the "null" text that the string
			// fields filter out.
			if(this.isShowIcon == null){
				channelsInsertBundle.putNull("is_show_icon");
			}else{
				channelsInsertBundle.put("is_show_icon", this.isShowIcon);
			}					
			if(this.metadata != null && !this.metadata.equals("null")){
				channelsInsertBundle.put("metadata", this.metadata);		
			}else{
				channelsInsertBundle.putNull("metadata");
			}							
			channelsInsertBundle.put("is_required", this.isRequired);			
			if(this.description != null && !this.description.equals("null")){
				channelsInsertBundle.put("description", this.description);		
			}else{
				channelsInsertBundle.putNull("description");
			}
			channelsInsertBundle.put("is_save", this.isSave);			
			channelsInsertBundle.put("count", this.count);
			channelsInsertBundle.put("indexC", this.index);
			channelsInsertBundle.put("server_id", this.serverId);	
			if(this.alias != null && !this.alias.equals("null")){
				channelsInsertBundle.put("alias", this.alias);
			}else{
				channelsInsertBundle.putNull("alias");
			}
			if(this.status != null && !this.status.equals("null")){
				channelsInsertBundle.put("status", this.status);
			}else{
				channelsInsertBundle.putNull("status");
			}	
			if(this.permissions != null && !this.permissions.equals("null")){
				channelsInsertBundle.put("permissions", this.permissions);
			}else{
				channelsInsertBundle.putNull("permissions");
			}
		} catch (Exception err) {
			Log.d("SYNC", "error in channels => " + err.getMessage());
			err.printStackTrace();
			channelsInsertBundle = null;
		}
		return channelsInsertBundle;
	}
	
	/**
	 * Inserts this channel as a new row and returns its row id. It returns -1 when the values
	 * could not be built, when the insert failed or returned no uri, or when the uri's last
	 * segment is not numeric.
	 */
	public int saveChannel(ContentResolver cr){
		int channelId=-1;
		try {	
			ContentValues channelsInsertBundle = this.getContentValues();
			if(channelsInsertBundle != null){
				Uri insertedCountry = cr.insert(CiscoContract.Channels.CONTENT_URI, channelsInsertBundle);
				// the new row id is the last segment of the returned uri
				String[] segments = insertedCountry.getPath().split("/");
				// For a returned path ending in /channels/42 the split leaves 42 as the last
				// element, and that becomes the id; a non-numeric tail makes parseInt throw, which
				// the catch turns into -1.
				String insertedCountryId = segments[segments.length - 1];
				channelId = Integer.parseInt(insertedCountryId);
			}			
		} catch (Exception err) {
			Log.d("SYNC", "error in channels => " + err.getMessage());
			err.printStackTrace();
		}
		return channelId;
	}
	
	/**
	 * Overwrites every mapped column of the row whose _id equals the argument, writing NULL over
	 * columns whose fields are unset. The affected-row count is ignored, so a missing row updates
	 * nothing and nothing signals it.
	 */
	public void updateChannel(ContentResolver cr, int channelServerId){
		try {
			ContentValues channelsUpdateBundle = this.getContentValues();
			if(channelsUpdateBundle != null){
				cr.update(CiscoContract.Channels.CONTENT_URI, channelsUpdateBundle, NewsProvider.createFullColumnName("channels", "_id") + " = ?", new String[] { String.valueOf(channelServerId) });
			}			
		} catch (Exception err) {
			Log.d("SYNC", "error in channels => " + err.getMessage());
			err.printStackTrace();
		}				
	}
	
	/**
	 * Loads the row whose _id equals this.id into this object and returns this for chaining. If no
	 * row matches or the query fails, the fields keep their current values, and id itself is never
	 * changed.
	 */
	public Channel getChannelByID(ContentResolver cr)
	{
		Cursor countriesCursor = null;
		try {
			// The reads below use fixed column positions, so any column added, removed or
			// reordered in this projection must be matched in the getInt and getString indexes.
			countriesCursor = cr.query(CiscoContract.Channels.CONTENT_URI,
										new String[] { 
											"_id",
											"parent_id",
											"title",
											"type",
											"is_root",
											"is_section",
											"icon_uri",
											"data", 
											"is_show_icon",
											"metadata",
											"pubDate",		
											"is_active",
											"is_required",
											"description",		
											"is_save",
											"image_default",
											"indexC",
											"server_id",
											"count",
											"alias",
											"status",
											"permissions",
											"is_locked",
											"is_expand",
											"subtitle1",
											"subtitle2"},
									NewsProvider.createFullColumnName("channels", "_id") + " = ?",
									new String[] { String.valueOf(this.id) }, null);
			if(countriesCursor.getCount() > 0){
				countriesCursor.moveToFirst();
				// Index 0 is _id, which is already known and so is skipped.
				this.parentId = countriesCursor.getInt(1);
				this.title = countriesCursor.getString(2);
				this.type = countriesCursor.getString(3);
				this.isRoot = countriesCursor.getInt(4);
				this.isSection = countriesCursor.getInt(5);
				this.iconUri = countriesCursor.getString(6);
				this.data = countriesCursor.getString(7);
				// The isNull check keeps a NULL column as null; getInt alone would turn it into 0.
				this.isShowIcon = countriesCursor.isNull(8) ? null : Integer.valueOf(countriesCursor.getInt(8));
				this.metadata = countriesCursor.getString(9);
				this.pubDate = countriesCursor.getString(10);
				this.isActive = countriesCursor.getInt(11);
				this.isRequired = countriesCursor.getInt(12);
				this.description = countriesCursor.getString(13);
				this.isSave = countriesCursor.getInt(14);
				this.imageDefault = countriesCursor.getString(15);
				this.index = countriesCursor.getInt(16);
				this.serverId = countriesCursor.getInt(17);
				this.count = countriesCursor.getInt(18);
				this.alias = countriesCursor.getString(19);
				this.status = countriesCursor.getString(20);
				this.permissions = countriesCursor.getString(21);
				this.isLocked = countriesCursor.getInt(22);
				this.isExpand = countriesCursor.getInt(23);	
				this.subtitle1 = countriesCursor.getString(24);	
				this.subtitle2 = countriesCursor.getString(25);				
			}						
		} catch (Exception err) {
			err.printStackTrace();
		} finally{
			// Closed in finally so the cursor is released even when a read throws.
			if(countriesCursor != null)
				countriesCursor.close();
		}
		return this;
	}	
	
	/**
	 * Returns true when the given JSON array text holds an object whose name is
	 * "ciscoSearchEnabled" and whose value is "1". For example,
	 * [{"name":"ciscoSearchEnabled","value":"1"}] gives true, and the same with "0" gives false.
	 * Malformed JSON, or an element lacking name or value before any match, throws JSONException
	 * and yields false. It reads the argument, not this object's metadata field.
	 */
	public Boolean isSearch(String metaData){
		Boolean isSearch = false;
		try {
			JSONArray jsonMeta = new JSONArray(metaData);
			for (int i = 0; i < jsonMeta.length(); i++)
			{
				JSONObject object = jsonMeta.getJSONObject(i);
				if(object.getString("name").equals("ciscoSearchEnabled") && object.getString("value").equals("1")) {
					isSearch = true;
					break;
				}
			} 		
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return isSearch;		
	}	
	
	/**
	 * Reads only the count column of the channel with the given _id, without creating a Channel.
	 * It returns 0 on any failure. When no row matches, moveToFirst fails and getInt throws, and
	 * the catch also turns that into 0.
	 */
	public static int getCount(Context context, int channelID){
		int count = 0;
		Cursor cursor = null;
		try{
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(CiscoContract.Channels.CONTENT_URI,
							new String[] { "count" },
							NewsProvider.createFullColumnName("channels", "_id") + " = ?",
							new String[] { String.valueOf(channelID) }, null);
			if(cursor != null){
				cursor.moveToFirst();
				count = cursor.getInt(0);				
			}				
		}catch(Exception err){
			err.printStackTrace();
		} finally{
			if(cursor != null)
				cursor.close();
		}
		return count;
	} 			
}
