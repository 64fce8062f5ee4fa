/*
 * Downloads the app's menu tree as JSON, mirrors it into the channels table through the content
 * resolver, and then broadcasts whether the load worked. execute sets isUpdate from the request
 * and calls connect, which sends a role-tagged request and hands the parsed body to parseJson.
 * connect can ask only for changes since the root channel's stored date. A full response wipes the
 * channels table and writes a new root, and completeNodeList then inserts every node recursively,
 * expanding RSS and video payloads into extra child rows. A delta response instead deletes,
 * inserts or rebuilds single subtrees found by server id, with the isUpdate and permissions fields
 * carrying state across the walk.
 */
package com.cisco.androidcisco.data.operation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.utils.Login;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MenuUpdateOperation implements RequestService.Operation {
	/**
	 * Set from the request on each execute and read by connect, parseJson and the broadcast. When
	 * true it forces a full rebuild even if the stored date matches, sends no If-Modified-Since,
	 * and selects the MENUSERVICE.Update action.
	 */
	private Boolean isUpdate = false; //check if menu data is updated
	/**
	 * Shared by the whole recursive walk and reset when a SECTION item is parsed, so each
	 * non-section item takes the roles string of the last section parsed before it, including one
	 * nested deeper. A delta starts each top-level node with none (the root's) and each child of
	 * an unchanged node with that node's stored roles.
	 */
	String permissions=null;

	/**
	 * Runs the whole download and sends one intent from the finally block, so listeners hear back
	 * on success and on failure. Only a failure adds service_receiver_result_code 0; on success
	 * the extra is absent, and the error text serves only as that flag. Returns null rather than a
	 * result Bundle.
	 */
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		String error= null;
	
		try{
			
			String sampleUrl=request.getString("URL_DOWNLOAD");
			isUpdate = request.getBoolean("IS_UPDATE");
			// A null result means the response body was not valid JSON; failures inside parseJson
			// are caught there and still count as success here.
			if(connect(context, sampleUrl) == null){
				error = "Data can not be loaded at this time. Please try again later.";
			}
		}catch(ConnectionException ex){
			// ConnectionException comes from networkConnection.execute in connect; any other
			// exception falls to the generic message below.
			error = "An internet connection is not available. Try again later.";
		}catch(Exception ex){		
			error = "Data can not be loaded at this time. Please try again later.";
		}finally{
			
			
			// A plain load and a forced update use different actions, so each listener only hears
			// its own kind of run.
			if(!isUpdate){
				Intent Log = new Intent();
				Log.setAction("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
				Log.addCategory(Intent.CATEGORY_DEFAULT);
				if (error != null)
					Log.putExtra("service_receiver_result_code", 0);
				context.sendBroadcast(Log);
				
			}else{
				Intent Message = new Intent();
			    Message.setAction("com.cisco.androidcisco.intent.action.MENUSERVICE.Update");
			    Message.addCategory(Intent.CATEGORY_DEFAULT);
			    if (error != null) {
			    Message.putExtra("service_receiver_result_code", 0);
			    }
			    context.sendBroadcast(Message);
			    
			}
		}
		return null;
	}
	
	
	/**
	 * Builds the Accept header from the user's role; for example a role of Partner gives
	 * application/json;system=android;role=partner. On a plain load with a stored root date it
	 * appends ;modified-only and sends that date as If-Modified-Since, which makes parseJson treat
	 * the body as a delta. Returns the parsed body, or null when it is not JSON.
	 */
	public JSONObject connect(Context context, String url) throws ConnectionException{
		
		NetworkConnection networkConnection = new NetworkConnection(context, url);
		HashMap<String, String> headers = new HashMap<String, String>();		   	
	    StringBuilder accept = new StringBuilder("application/json;system=android");
		String role = Login.getUserType(context.getApplicationContext());
		accept.append(";role=");
		accept.append(role.toLowerCase());
		//check if there is a lastModified and get it
		Boolean canBeModifiedOnly = false;
		String lastModifiedSave=null;
		// A forced update never asks for a delta, so the server sends the full tree and the local
		// table is rebuilt.
		if(!isUpdate){
			    
			lastModifiedSave = getLastModified(context);
			// No stored root date, as on a first run, means a full download.
			if(lastModifiedSave != null){
				accept.append(";modified-only");
				headers.put("If-Modified-Since", lastModifiedSave);
				canBeModifiedOnly = true;
			}
		}   
	    
	    headers.put("Accept", accept.toString());
	    networkConnection.setHeaderList(headers);
	    JSONObject json=null;
	    NetworkConnection.ConnectionResult result = networkConnection.execute();
		// The catch covers only the body parse, since parseJson catches its own errors; after a
		// parse failure json stays null and execute reports a failure.
		try {
			json = new JSONObject(result.body);
			parseJson(context, json, lastModifiedSave, canBeModifiedOnly);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return json;
		
	}
	/**
	 * Parsing the json body (tree nodes)
	 * @param context
	 * @param json
	 * @param lastModifiedSave
	 * @param canBeModifiedOnly
	 */
	
	private void parseJson(Context context, JSONObject json, String lastModifiedSave, Boolean canBeModifiedOnly){
	
		try {
			// Any status other than 200 leaves the database untouched and is not reported as a
			// failure by execute.
			int code = json.getInt("statusCode");
			if(code == 200){
				ContentResolver cr = context.getContentResolver();
				String lastModified = json.getString("lastModified");
				// Full mode: the body holds the whole tree. isUpdateMenu returns true when no root
				// row carries this lastModified, so an unchanged full tree is skipped unless
				// isUpdate forces the rebuild.
				if(!canBeModifiedOnly){
					//save in global resource the current lastModified
					if(isUpdateMenu(context, lastModified) || isUpdate){
						// saveGlobalResource then deletes and reinserts the global row with
						// lastModified and appSettings.
						updateLastModified(context, lastModified);
						saveGlobalResource(context, json);
						// Every channel row is removed before the rebuild, so later server id
						// lookups cannot find stale rows. The new root below, with parent -1 and
						// is_root 1, is what getRootId and getLastModified find on later runs.
						cr.delete(CiscoContract.Channels.CONTENT_URI, null, null);
						Channel channel = new Channel();
						channel.setParentId(-1);
						channel.setTitle("App");
						channel.setType("app");
						channel.setIsRoot(1);
						channel.setIsSection(0);
						channel.setIsExpand(0);
						channel.setIsLocked(0);
						channel.setIconUri(null);
						channel.setData(null);
						channel.setIsActive(1);
						// The root's pubDate holds the lastModified that the next run sends as
						// If-Modified-Since and compares in isUpdateMenu.
						channel.setPubDate(lastModified);
						
						
						int id = channel.saveChannel(context.getContentResolver());
						
						JSONArray items = json.getJSONArray("items");
						// Top-level items hang under the new root, with no status and idUpdate -1,
						// so every node is inserted rather than updated.
						completeNodeList(context, id, items, null, -1);
					}
				}else{//update the menu
					
					// Delta mode: each top-level item has a status of None, New, Deleted or
					// Modified, and any other value is ignored.
					updateLastModified(context, lastModified);
					JSONArray items = json.getJSONArray("items");
					for(int i=0; i<items.length(); i++){
						// Each item has its own try, so a malformed item is skipped and the rest
						// still apply.
						try{
							permissions = null;
							JSONObject nodeJson = items.getJSONObject(i);
							String status = nodeJson.getString("status");
							// None means the node itself is unchanged and only its children carry
							// statuses; a node whose server id is not stored is skipped together
							// with all its children.
							if(status.equals("None")){//Related to an existing node
								
								Channel channelSection = getChannelByServerId(context, String.valueOf(nodeJson.getInt("id")));
								if(channelSection != null){
									JSONArray children = nodeJson.getJSONArray("items");
									String sectionPermissions = channelSection.getChannelByID(context.getContentResolver()).getPermissions();
									
									for(int j=0; j<children.length(); j++){
										JSONObject childNodeJson = children.getJSONObject(j);
										permissions = sectionPermissions;
										String childStatus = childNodeJson.getString("status");
										// For a New child, any stored copy with the same server id
										// is removed first, so the reinsert leaves no duplicate.
										// The subtree is inserted under the section with status
										// new, which completeNodeList passes down to every
										// descendant.
										if(childStatus.equals("New")){
											Channel ch = getChannelByServerId(context, String.valueOf(childNodeJson.getInt("id")));
											if(ch != null){//delete
												deleteNodeList(context, ch.getId());
											}
											JSONArray newChildNodes = new JSONArray();
											newChildNodes.put(childNodeJson);
											
											completeNodeList(context, channelSection.getId(), newChildNodes,"new",-1);
										}else if(childStatus.equals("Deleted")){
											Channel ch = getChannelByServerId(context, String.valueOf(childNodeJson.getInt("id")));
											if(ch != null){//delete
												deleteNodeList(context, ch.getId());
											}
										}else if(childStatus.equals("Modified")){
											// For a Modified child, the existing row keeps its _id
											// and is overwritten in place with the section as
											// parent. Its old children are deleted and rebuilt
											// from the JSON, and a Modified child with no stored
											// row is ignored.
											Channel ch = getChannelByServerId(context, String.valueOf(childNodeJson.getInt("id")));
											//replace old and new JSON
											if(ch != null){
												List<Channel> children1 = getChild(context, String.valueOf(ch.getId()));
												for(int k=0; k<children1.size(); k++){
													deleteNodeList(context, children1.get(k).getId());
												}
												JSONArray newChildNodes = new JSONArray();
												newChildNodes.put(childNodeJson);
												
												// Passing ch.getId() as idUpdate makes
												// completeNodeList update that row instead of
												// inserting; its children are still inserted with
												// -1.
												completeNodeList(context, channelSection.getId(), newChildNodes,null,ch.getId());
											}
											
										}
									}//for
								}//if channelSection != null
							}else if(status.equals("New")){
								//1. We delete the old node and create a new one
								Channel ch = getChannelByServerId(context, String.valueOf(nodeJson.getInt("id")));
								// Same as a New child, but the node goes under the root found by
								// getRootId; if no root exists that returns -1 and the node is
								// saved with parent -1.
								if(ch != null){//delete			
									deleteNodeList(context, ch.getId());
								}
								JSONArray newChildNodes = new JSONArray();
								newChildNodes.put(nodeJson);
								completeNodeList(context, getRootId(context), newChildNodes,"new",-1);
								
							}else if(status.equals("Deleted")){
								//1. We delete the node
								Channel ch = getChannelByServerId(context, String.valueOf(nodeJson.getInt("id")));
								// Removes the whole subtree; a server id that is not stored
								// changes nothing.
								if(ch != null){//delete	
									
									deleteNodeList(context, ch.getId());
								}
								
							}else if(status.equals("Modified")){
								
								// Top-level Modified rewrites the stored row in place with the
								// root id as parent, after deleting its children, and then
								// rebuilds those children from the JSON.
								Channel ch = getChannelByServerId(context, String.valueOf(nodeJson.getInt("id")));
								//delete all the children
								if(ch != null){
									List<Channel> children = getChild(context, String.valueOf(ch.getId()));
									
									for(int j=0; j<children.size(); j++){
										deleteNodeList(context, children.get(j).getId());
									}
									JSONArray newChildNodes = new JSONArray();
									newChildNodes.put(nodeJson);
									completeNodeList(context, getRootId(context), newChildNodes,null,ch.getId());
								}
							}						
						}catch(JSONException e){
							e.printStackTrace();
						}
					}//for		
					
				}//can be modified
			}//200
		
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * Delete a channel and all its children
	 * @param context
	 * @param idParent
	 */
	private void deleteNodeList(Context context, int idParent) {
		
	// Children are removed before their parent, following the parent_id links returned by
	// getChild, so the recursion goes as deep as the subtree.
	List<Channel> children1 = getChild(context, String.valueOf(idParent));
		
		for(int j=0; j<children1.size(); j++){
			deleteNodeList(context, children1.get(j).getId());
		}
		//4. delete the node too
		ContentResolver cr = context.getContentResolver();
		cr.delete(CiscoContract.Channels.CONTENT_URI,
			NewsProvider.createFullColumnName("channels", "_id")   
		      + " = ? " ,
		    new String[] { String.valueOf(idParent) });
		
	}
	/**
	 * Get a child
	 * @param context
	 * @param id
	 * @return List<Channel>
	 */
	private List<Channel> getChild(Context context, String id){
		Cursor cursor = null;
		List<Channel> list = new ArrayList<Channel>();
		// Returns Channel objects with only the id filled, one per row whose parent_id equals id;
		// on a query error it returns whatever was read so far, possibly nothing.
		try{
			ContentResolver cr = context.getContentResolver();
			//2. getting all the children of the channels
			cursor = cr.query(CiscoContract.Channels.CONTENT_URI, 
	    			new String[] { "_id" },
	    			NewsProvider.createFullColumnName("channels", "parent_id")   
			      + " = ? " ,
			    new String[] { id }, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) { 
					//us the Channel object for the name convertion (not necessary create a local child object)
					Channel channel = new Channel();
					channel.setId(cursor.getInt(0));
					list.add(channel);
				}//while
			}//getCount
			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * Save a node for the menu
	 * @param context
	 * @param parentId
	 * @param items
	 * @param status
	 * @param idUpdate
	 */
	private void completeNodeList(Context context, int parentId, JSONArray items, String status, int idUpdate){
		
		// Saves one row per item under parentId, inserting when idUpdate is negative and otherwise
		// updating that row. It then recurses into the items of SECTION and LIST nodes and expands
		// RSS and BRIGHTCOVE_VIDEO data into extra rows. A non-null status is stored on every node
		// of the walk, while children always get idUpdate -1. A JSONException skips only the item
		// that raised it.
		for(int i=0; i<items.length(); i++){
			try{
				JSONObject item = items.getJSONObject(i);
				Date currentDate = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy hh:mm:ss z", Locale.US);
				
				
				
				Channel channel = new Channel();
				channel.setParentId(parentId);
				channel.setIsRoot(0);
				channel.setIsSection(0);
				channel.setCount(0);
				channel.setSubtitle1("null");
				channel.setSubtitle2("null");
				channel.setIsExpand(0);
				// When locked is absent no lock value is set here; expand and showIcon below
				// follow the same rule.
				if(item.has("locked")){
					if(item.getBoolean("locked")){
						channel.setIsLocked(1);
					}
					else channel.setIsLocked(0);
				}
				
				// isNull is true both for an absent key and for JSON null; such an item keeps 0.
				if(!item.isNull("index")) channel.setIndex(item.getInt("index"));
				if(!item.isNull("id")) channel.setServerId(item.getInt("id"));
				// The data object is stored as text; saveRSS and saveVideo read it back from
				// channel.getData().
				channel.setData(item.isNull("data") ? null : item.getJSONObject("data").toString());
				// contentType is matched case-insensitively, and an unknown value is saved as
				// undefined with no children. A missing contentType throws, and the item is
				// skipped.
				if(item.getString("contentType").equalsIgnoreCase("SECTION")){
					channel.setType("section");
					channel.setIsSection(1);
					channel.setTitle(item.getString("title"));
					channel.setIconUri(null);
					if(item.has("expand")){
						if(item.getBoolean("expand")){
							channel.setIsExpand(1);
						}
						else channel.setIsExpand(0);
					}//expand
					
					//getting the permission from the section
					JSONArray userTypes = item.getJSONArray("permissions");
					permissions=null;
					for(int j=0; j<userTypes.length(); j++){
						
						JSONObject permis = userTypes.getJSONObject(j);
						if(permis.getBoolean("allow")){
							if(permissions!=null){
								permissions+=";";
								permissions+=permis.getString("role");
							}else{
								permissions=permis.getString("role");
							}
							
						}
					}//for
				}else if(item.getString("contentType").equalsIgnoreCase("HTML")){
					channel.setType("html");
				}else if(item.getString("contentType").equalsIgnoreCase("RSS")){
				channel.setType("rss");
				}
				else if(item.getString("contentType").equalsIgnoreCase("BRIGHTCOVE_VIDEO")){
					channel.setType("brightcove_video");
					if(item.has("image"))	channel.setImageDefault(item.getString("image").toString());
				}
				else if(item.getString("contentType").equalsIgnoreCase("LIST")){
					channel.setType("list");
				}else if(item.getString("contentType").equalsIgnoreCase("HOME_PAGE")){
					channel.setType("home_page");
				}else if(item.getString("contentType").equalsIgnoreCase("MY_OFFLINE_FILES")){
					channel.setType("my_offline_files");
				}else if(item.getString("contentType").equalsIgnoreCase("VIDEO")){
					channel.setType("video_page");
				}else if(item.getString("contentType").equalsIgnoreCase("PRODUCTS")){
					channel.setType("products");
					if(item.has("image"))	channel.setImageDefault(item.getString("image").toString());
				}else if(item.getString("contentType").equalsIgnoreCase("LINK")){
					channel.setType("link");
				}else if(item.getString("contentType").equalsIgnoreCase("DATA_SOURCE")){
					channel.setType("data_source");
					if(!item.isNull("data")){
						JSONObject data = item.getJSONObject("data");
						if(!data.isNull("sourceUrl")){
							String url = data.getString("sourceUrl");
							// Keeps the text after the last slash, so a sourceUrl ending in
							// /feeds/news gives the alias news; with no slash lastIndexOf returns
							// -1 and the whole URL is kept.
							int pos = url.lastIndexOf("/");
							channel.setAlias(url.substring(pos + 1));
						}
					}
					
				}else if(item.getString("contentType").equalsIgnoreCase("SETTINGS")){
					channel.setType("settings");
					// Settings replace the generic data with the about object.
					channel.setData(item.isNull("about") ? null : item.getJSONObject("about").toString());
				}else if(item.getString("contentType").equalsIgnoreCase("LAYAR")){
					channel.setType("layar");
				}else if(item.getString("contentType").equalsIgnoreCase("LOGIN")){
					channel.setType("login");
				}else if(item.getString("contentType").equalsIgnoreCase("NOTIFICATIONS_MESSAGES")){
					channel.setType("notifications_messages");
				}else{
					channel.setType("undefined");
				}
				
				channel.setPermissions(permissions);
				if(channel.getType().equals("section") || channel.getType() == null){
					
					
				}else{
					// Every non-section type needs pageName and pageIcon, or getString throws and
					// the item is skipped before it is saved.
					channel.setTitle(item.getString("pageName"));
					channel.setIconUri(item.getString("pageIcon"));
				}
				
				channel.setIsActive(1);
				if(item.has("showIcon")){
					if(item.getBoolean("showIcon")){
						channel.setIsShowIcon(1);
					}
					else channel.setIsShowIcon(0);
				}
				if(status != null){
					channel.setStatus(status);
				}
				if(item.has("description"))  channel.setDescription(item.getString("description").toString());
				if(item.has("metadata")) channel.setMetadata(item.getJSONArray("metadata").toString());
				
				
				if(channel.getType() != null){
					
					int idInserted=0;
					if(idUpdate < 0) idInserted = channel.saveChannel(context.getContentResolver());
					else{
						idInserted = idUpdate;
						channel.updateChannel(context.getContentResolver(), idInserted);
					}
					
					// A -1 id ends this whole call, so the remaining siblings in this array are
					// not saved either.
					if(idInserted == -1){
						return;
					}
					// SECTION and LIST need an items array. Without one, the JSONException skips
					// only the recursion, since the row itself is already saved.
					if(channel.getType().equals("section")){
						completeNodeList(context, idInserted, item.getJSONArray("items"),status,-1);
					}else if(channel.getType().equals("list")){
						
						completeNodeList(context, idInserted, item.getJSONArray("items"),status,-1);
					
					}else if(channel.getType().equals("rss")){
						// RSS and video rows get their expansion children from the data string
						// that was just saved.
						saveRSS(context, idInserted, channel.getData());
					}else if(channel.getType().equals("brightcove_video")){
						saveVideo(context, idInserted, channel.getData(), channel.getImageDefault());
					}
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}//for
		
	}
	/**
	 * Save global resource information
	 * @param context
	 * @param json
	 */
	private void saveGlobalResource(Context context, JSONObject json) {
		// Keeps a single global row. All rows are deleted before appSettings is read, so a body
		// without appSettings leaves the table empty.
		ContentResolver cr = context.getContentResolver();
		//delete all previous rows
		
		cr.delete(CiscoContract.GlobalResource.CONTENT_URI,
				null,null);	
		try{
			    ContentValues cv = new ContentValues();
			    cv.put("last_modified", json.getString("lastModified"));
				cv.put("app_settings", json.getJSONObject("appSettings").toString());
				cr.insert(CiscoContract.GlobalResource.CONTENT_URI, cv);
				
		}catch(JSONException ex){
			ex.printStackTrace();
		}
		
	}
	/**
	 * Update last modified date
	 * @param context
	 * @param lastModified
	 */
	private void updateLastModified(Context context, String lastModified){
		try{
			
			// Updates last_modified on every global row and pubDate on the root channel, inserting
			// nothing, so with no rows nothing changes. Errors are printed and otherwise ignored.
			ContentResolver cr = context.getContentResolver();
			
			ContentValues cv = new ContentValues();
			cv.put("last_modified", lastModified);
			cr.update(CiscoContract.GlobalResource.CONTENT_URI, cv, null,
					null);
			
			ContentValues cv1 = new ContentValues();
			cv1.put("pubDate", lastModified);
			cr.update(CiscoContract.Channels.CONTENT_URI, cv1, NewsProvider.createFullColumnName("channels", "is_root") + " = ?",
					new String[]{String.valueOf(1)});
			
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	/**
	 * Get root id
	 * @param context
	 * @return int
	 */
	private int getRootId(Context context){
		Cursor cursor = null;
		// Stays -1 when no root row exists or the query fails; if several roots exist, the first
		// one returned wins.
		int rootId=-1;
		ContentResolver cr = context.getContentResolver();
		try{
			//get channels from the database
			cursor = cr.query(CiscoContract.Channels.CONTENT_URI, 
					new String[] { "_id" },
					NewsProvider.createFullColumnName("channels", "is_root") + " = ?",
					new String[]{String.valueOf(1)}, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				 rootId =  cursor.getInt(0);		
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return rootId;
	}
	/**
	 * Save channel
	 * @param context
	 * @param ch
	 * @return int
	 */
	private int saveChannel(Context context, Channel ch){
		int idInserted=-1;
		ContentResolver cr = context.getContentResolver();
		try{
			ContentValues cv = new ContentValues();
			cv.put("parent_id", ch.getParentId());
			cv.put("title", ch.getTitle());	
			cv.put("type", ch.getType());
			cv.put("is_root", ch.getIsRoot());
			cv.put("is_section", ch.getIsSection());	
			if(ch.getIconUri() == null || ch.getIconUri().equals("null")){				   
				cv.putNull("icon_uri");
			}
			else cv.put("icon_uri", ch.getIconUri());
			
			if(ch.getIsShowIcon() == null){				   
				cv.putNull("is_show_icon");
			}
			else cv.put("is_show_icon", ch.getIsShowIcon());
			
			if(ch.getData() == null || ch.getData().equals("null")){				   
				cv.putNull("data");
			}
			else cv.put("data", ch.getData());
			cv.put("is_active", ch.getIsActive());
			
			if(ch.getPubDate() == null || ch.getPubDate().equals("null")){				   
				cv.putNull("pubDate");
			}
			else cv.put("pubDate", ch.getPubDate());
			
			if(ch.getMetadata() == null || ch.getMetadata().equals("null")){				   
				cv.putNull("metadata");
			}
			else cv.put("metadata", ch.getMetadata());
			
			if(ch.getDescription() == null || ch.getDescription().equals("null")){				   
				cv.putNull("description");
			}
			else cv.put("description", ch.getDescription());
			
			Uri uri = cr.insert(CiscoContract.Channels.CONTENT_URI, cv);
			String newUri = uri.getPath();
			String[] splitNode = newUri.split("/");
			String idStr = splitNode[splitNode.length-1];
			idInserted = Integer.parseInt(idStr);
		}catch(Exception ex){
			Log.d("SYNC","error in channels => " +ex.getMessage());
			ex.printStackTrace();
		}
		return idInserted;
	}
	/**
	 * Save RSS that is inside of the data field
	 * @param context
	 * @param parent
	 * @param data
	 */
	private void saveRSS(Context context, int parent, String data){
		try {
		// The literal text null counts as no data. Each entry of items becomes an rss_list child
		// with its name as title and its source as data, and a JSONException in one entry stops
		// all the entries after it.
		if(data != null && !data.equals("null")){
			JSONObject json = new JSONObject(data);
			if(!json.isNull("items")){
				JSONArray rssItems = json.getJSONArray("items");
				for(int i=0; i<rssItems.length(); i++){
					
					JSONObject rss =  rssItems.getJSONObject(i);
					Channel channel = new Channel();
					channel.setParentId(parent);
					channel.setIsRoot(0);
					channel.setIsSection(0);
					channel.setType("rss_list");
					channel.setTitle(rss.getString("name"));
					channel.setIconUri(null);
					channel.setData(rss.getString("source"));
					channel.setIsActive(1);
					channel.setPubDate(null);
					
					channel.saveChannel(context.getContentResolver());
				}//for
			}//items
		}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
	}
/**
 * Save video information that is in the data field
 * @param context
 * @param parent
 * @param data
 * @param imageDef
 */
	private void saveVideo(Context context, int parent, String data, String imageDef){
		try {
			
		// Each category becomes a video_category child whose data packs tags, the shared top-level
		// serviceToken and searchOptions. Putting null for searchOptions removes that key, so
		// categories without it store only tags and serviceToken. The parent's default image is
		// copied to every category.
		if(data != null && !data.equals("null")){
			JSONObject json = new JSONObject(data);
			if(!json.isNull("categories")){
				JSONArray videoItems = json.getJSONArray("categories");
				for(int i=0; i<videoItems.length(); i++){
					
					JSONObject item =  videoItems.getJSONObject(i);
					Channel channel = new Channel();
					channel.setParentId(parent);
					channel.setIsRoot(0);
					channel.setIsSection(0);
					channel.setType("video_category");
					channel.setTitle(item.getString("category"));
					channel.setIconUri(item.getString("iconUrl"));
					JSONObject aux = new JSONObject();
					aux.put("tags", item.getString("tags"));
					aux.put("serviceToken", json.getString("serviceToken"));
					aux.put("searchOptions", (!item.has("searchOptions") ? null : item.getString("searchOptions")));
					channel.setData(aux.toString());
					channel.setIsActive(1);
					channel.setPubDate(null);
					channel.setImageDefault(imageDef);
					
					channel.saveChannel(context.getContentResolver());
				}
			}
		}
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		
	}
	/**
	 * Check if there is any update. 
	 * @param context
	 * @param pubDate
	 * @return true if no root channel has the given date, so the menu has to be updated.
	 */
	private boolean isUpdateMenu(Context context, String pubDate){
		// Starts true, so a failed query also reports an update. Example: a stored root date A and
		// a server date B find no row, giving true and a rebuild, while equal dates find the root
		// and give false.
		boolean areTheSame = true;
		Cursor cursor = null;
		ContentResolver cr = context.getContentResolver();
		try{
			
			cursor = cr.query(CiscoContract.Channels.CONTENT_URI, 
					new String[] { "_id" },
					NewsProvider.createFullColumnName("channels", "is_root") + " = ? AND "+
					NewsProvider.createFullColumnName("channels", "pubDate") +" = ?",
					new String[]{String.valueOf(1), pubDate}, null);
			
			
			if(cursor.getCount() > 0){
				areTheSame = false;
				
			}else areTheSame = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return areTheSame;
	}
	/**
	 * Get the last modified
	 * @param context
	 * @return the publication date of the root channel, or null
	 */
	private String getLastModified(Context context){
		Cursor cursor = null;
		// Reads the root row's pubDate. It is null when no root exists, which sends connect down
		// the full-download path.
		String lastModified=null;
		ContentResolver cr = context.getContentResolver();
		try{
			//get channels from the database
			cursor = cr.query(CiscoContract.Channels.CONTENT_URI, 
					new String[] { "pubDate" },
					NewsProvider.createFullColumnName("channels", "is_root") + " = ?",
					new String[]{String.valueOf(1)}, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				 lastModified = cursor.getString(0);		
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return lastModified;
	}
	
	/**
	 * Get the channel with the given server id
	 * @param context
	 * @param serverId
	 * @return Channel
	 */
	private Channel getChannelByServerId(Context context, String serverId){
		Cursor cursor = null;
		// Returns a Channel with only _id set for the first row whose server_id matches, or null
		// when none matches or the query fails. Callers use that id for deletes, child lookups and
		// in-place updates.
		Channel channel = null;
		ContentResolver cr = context.getContentResolver();
		try{
			//get channels from the database
			cursor = cr.query(CiscoContract.Channels.CONTENT_URI, 
					new String[] { "_id" },
					NewsProvider.createFullColumnName("channels", "server_id")+ " = ?",
					new String[]{ serverId}, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				channel = new Channel();
				channel.setId(cursor.getInt(0));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return channel;
	}
	
	
	
}
