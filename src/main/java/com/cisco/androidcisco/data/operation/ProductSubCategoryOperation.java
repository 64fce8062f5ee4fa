/*
 * Downloads a JSON list of product sub-categories from the request's URL and mirrors it into the
 * channels table as children of the parent channel named by CHANNEL_PARENT_ID. execute calls
 * getFeedsFromWeb to fetch and parse the list, then hands it to syncItemsWithDB. The sync marks
 * existing children inactive, lets IsExistItem reactivate each match or inserts a new row, and
 * then deletes what stayed inactive. New rows copy permissions and the default image from the
 * parent channel. execute always ends by broadcasting a completion intent, which carries an error
 * message only when a step threw.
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
import com.cisco.androidcisco.model.ProductSubCategory;
import com.cisco.androidcisco.provider.NewsProvider;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so all data flows through method arguments and the content resolver, and one
 * instance can serve repeated requests.
 */
public final class ProductSubCategoryOperation implements RequestService.Operation {

   

    /**
     * CHANNEL_PARENT_ID must hold a decimal channel id, because the sync parses it to an int. The
     * returned bundle is always null, so callers learn the outcome only from the broadcast.
     */
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
    	String errorMsg = null;
        

        final String url = request.getString("URL_DOWNLOAD");
        final String id = request.getString("CHANNEL_PARENT_ID");
        List<ProductSubCategory> productList;
        
        try {   
        	
        	productList = getFeedsFromWeb(context, url);
        	
        	syncItemsWithDB(context, id, productList);
            
            
        } catch (ConnectionException e) {
        	// Only the network fetch throws ConnectionException, and it is caught ahead of the
        	// general Exception so that offline failures get their own message.
        	errorMsg = "An internet connection is not available. Try again later.";        	
        }  catch (Exception e) {
        	// This branch also receives the IllegalStateException that getFeedsFromWeb throws on
        	// bad JSON. In that case the sync never runs and the table is left untouched.
        	errorMsg = "Data can not be loaded at this time. Please try again later.";
        } finally {
        	// Sent on success and on failure. A receiver tells them apart by the service.error
        	// extra and by result code 0, which is set only on failure.
        	Intent intent = new Intent("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
        	if (errorMsg != null) {
        		intent.putExtra("service_receiver_result_code", 0);
        		intent.putExtra("service.error", errorMsg);
        	}
        	context.sendBroadcast(intent);
        }

        return null;
        
    }
    
    /**
     * Parses response.docs into items. A missing id, url or title, or malformed JSON, throws
     * an unchecked exception wrapping the JSONException, so no partial list is returned.
     * Otherwise only ConnectionException reaches the caller.
     */
    private List<ProductSubCategory> getFeedsFromWeb(Context mContext, String url) throws ConnectionException {

        // The whole response body is read into one string before parsing. A ConnectionException
        // here propagates unchanged to execute.
        String json = new NetworkConnection(mContext, url).execute().body;   
               
	   	ArrayList<com.cisco.androidcisco.model.ProductSubCategory> productList = new ArrayList<com.cisco.androidcisco.model.ProductSubCategory>();
	   	    try {
	   	        JSONObject object = new JSONObject(json);
	   	        // Expects the shape {"response":{"docs":[...]}}. The docs array is serialized and
	   	        // parsed again below.
	   	        String resultString = object.getJSONObject("response").getJSONArray("docs").toString();
	
	   	        JSONArray resultArray = new JSONArray(resultString);
	
	   	        for (int i = 0 ; i < resultArray.length() ; i++) {
	   	            JSONObject entry = resultArray.getJSONObject(i);
	
	   	            com.cisco.androidcisco.model.ProductSubCategory product = new com.cisco.androidcisco.model.ProductSubCategory();
	   	            product.setId(entry.getString("id"));
	   	            product.setUrl(entry.getString("url"));
	   	            // A new builder is made for each entry, so the id appended for one product
	   	            // never carries into the next.
	   	            StringBuilder MyUrl = new StringBuilder("http://images.example:8094/image?productid=");
	   	            
	   	         
	   	          // The id is URL-encoded as UTF-8, so id "ab 12" gives a thumbnail ending in
	   	          // productid=ab+12.
	   	          product.setThumbnail(MyUrl.append(URLEncoder.encode(product.getId(), "UTF-8").toString()).toString());
	   	       
	   	        if(entry.has("thumbnail")){
	
	   	          // Appends to the same builder that already holds the encoded id and replaces the
	   	          // earlier thumbnail with the longer URL. For example, id "ab 12" with thumbnail
	   	          // "t.png" gives ...productid=ab+12&thumbnail=t.png. The thumbnail value itself
	   	          // is not encoded.
	   	          product.setThumbnail(MyUrl.append("&thumbnail=").append(entry.getString("thumbnail")).toString());
	
	   	        }
	                   product.setTitle(entry.getString("title"));
	                   
	                   productList.add(product);
	
	                   
	               }
	
	           } catch (JSONException e) {
	               e.printStackTrace();
	               throw new IllegalStateException(e);
	           } catch (UnsupportedEncodingException e) {
	             e.printStackTrace();
	       }

		return productList;
    }
    
    /**
     * This is a mark-and-sweep sync. Every child of parent_id is marked inactive. Each fetched
     * item then re-activates its matching row or is inserted as active. Finally, rows still
     * inactive are deleted. The three steps must stay in this order. An empty list deletes
     * every child of the parent.
     */
    private int syncItemsWithDB(Context mContext, String parent_id,  List<com.cisco.androidcisco.model.ProductSubCategory> productList) {
    	int total_new_count = 0;
    	ContentResolver cr = mContext.getContentResolver();
    	
    	Channel mChannel = new Channel();
    	 
    	// The parent lookup is best-effort. A non-numeric parent_id or a failed lookup is
    	// swallowed, and the inserts then take permissions and the default image from whatever
    	// mChannel holds.
    	try {
    	mChannel.setId(Integer.valueOf(parent_id));
    	mChannel = mChannel.getChannelByID(cr);
    	} catch (Exception e) { }
    	
    	//set active flag to false
    	setActiveFalse(mContext, parent_id);
    	
    	for (com.cisco.androidcisco.model.ProductSubCategory item : productList) {
    		
    		// The existence check doubles as the reactivation step. A row matching title, url and
    		// parent is set active and no insert happens. An item whose title or url changed is
    		// inserted as a new row, while its old row is swept.
    		if(!IsExistItem(mContext, parent_id, item.getTitle(), item.getUrl())){
	    		try{
						ContentValues values = new ContentValues();
						// Parsed once per item. A non-numeric parent_id throws here and is caught
						// below, so that item is logged and skipped and the loop continues.
						values.put("parent_id", Integer.parseInt(parent_id));
						values.put("data", item.getUrl());
						values.put("title",  item.getTitle());
						values.put("type", "products_sub_category");
						values.put("is_root", 0);
						values.put("is_section",0);
						values.put("is_expand", 0);		
						values.put("is_locked", 0);		
						values.putNull("subtitle1");	
						values.putNull("subtitle2"); 
						// Stores the image-service URL built during parsing, not the raw thumbnail
						// field.
						values.put("icon_uri", item.getThumbnail());
						// Inserted already active, so the final sweep keeps it.
						values.put("is_active", 1);		
						
						if (mChannel.getPermissions() == null) {
							values.putNull("permissions");
						} else {
							values.put("permissions", mChannel.getPermissions());
						}   
						
						values.putNull("pubDate");
						
						// The literal text "null" counts as missing, so a parent whose default
						// image is stored as "null" gets a SQL NULL here.
						if (mChannel.getImageDefault() != null && !mChannel.getImageDefault().equals("null")) {
							values.put("image_default", mChannel.getImageDefault());	
						} else {
							values.putNull("image_default");
						}
					
						cr.insert(CiscoContract.Channels.CONTENT_URI, values);
						
	    	    	} catch (Exception ex) {
	    	    		Log.d("SYNC","error in product sub category => " + ex.getMessage());
	    	    		ex.printStackTrace();
	    	    	}
    		}
    	}
     
    	//delete active false
    	deleteActiveFalse(mContext, parent_id);
    	
    	return total_new_count;
    }
    
    /**
     * Matches on exact title, data (the url) and parent id. Only the first matching row is
     * reactivated, so any duplicates stay inactive and are deleted by the sweep. Any exception in
     * the query is logged and yields false, and the item is then inserted as new.
     */
    private boolean IsExistItem(Context mContext, String channel_id, String item_title, String item_data) {
    	Uri itemUri = CiscoContract.Channels.CONTENT_URI;
    	boolean is_exist = false;
    	Cursor cursor = null;
        try {
			        cursor = mContext.getContentResolver().query(
					        itemUri,                                       // The content URI of the channels table
					        new String[] {"_id"},                          
					        NewsProvider.createFullColumnName("channels", "title") + " = ? AND " + 
					                NewsProvider.createFullColumnName("channels", "data") + " = ? AND " + 
					                NewsProvider.createFullColumnName("channels", "parent_id") + " = ?",                        // select string for the WHERE clause
					        new String[] {item_title, item_data, channel_id},                             // title, data and parent id to match
					        null                                    // Use the default sort order
					);
	
	        if (cursor.getCount() > 0) {
           	 is_exist = true;
           	 cursor.moveToFirst();
	         int id = cursor.getInt(0);
	         setActiveTrue(mContext,String.valueOf(id));
	        } 
	        
        } catch (Exception e) {
        	Log.d("SYNC","error in product sub category sync => " + e.getMessage());
        	e.printStackTrace();
        } finally {
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    }
		return is_exist;
    }
    
    /**
     * Marks every child of the parent inactive in one update. Errors are only printed and the sync
     * continues; if this update fails, no old row is inactive and the sweep deletes nothing.
     */
    private void setActiveFalse(Context mContext, String channel_id) {
    	Cursor cursor = null;	
    	try {
         
             ContentValues values = new ContentValues();
             values.put("is_active", 0);
      
             mContext.getContentResolver().update(
            		 CiscoContract.Channels.CONTENT_URI,   // the channels content URI
            		 values,                       // the columns to update
            	     NewsProvider.createFullColumnName("channels", "parent_id") + " = ?",                    // the column to select on
            	     new String[] {channel_id}  // the value to compare to
             );
            
       
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
           	if (cursor != null) {
           		cursor.close();
           	}
        }
    }
    
    /**
     * Deletes the parent's children whose is_active is 0. The 0 is bound as the string "0" through
     * the selection arguments.
     */
    private void deleteActiveFalse(Context mContext, String channel_id) {
    	Cursor cursor = null;
    	try {
             mContext.getContentResolver().delete(
            		 CiscoContract.Channels.CONTENT_URI,   // the channels content URI
            		 NewsProvider.createFullColumnName("channels", "parent_id") + " = ? AND " + NewsProvider.createFullColumnName("channels", "is_active") + " = ?",                    // the column to select on
            	      new String[] {channel_id, String.valueOf(0)}  // the value to compare to
             );
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
           	if (cursor != null) {
           		cursor.close();
           	}
        }
    }
    
    /**
     * Takes a row _id, not a parent id; IsExistItem passes the _id of the matching row.
     */
    private void setActiveTrue(Context mContext, String channel_id) {
    	Cursor cursor = null;
    	try {
         
             ContentValues values = new ContentValues();
             values.put("is_active", 1);
      
             mContext.getContentResolver().update(
            		 CiscoContract.Channels.CONTENT_URI,   // the channels content URI
            		 values,                       // the columns to update
            	     NewsProvider.createFullColumnName("channels", "_id") + " = ?",                    // the column to select on
            	     new String[] {channel_id}  // the value to compare to
             );
            
       
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
           	if (cursor != null) {
           		cursor.close();
           	}
        }
    }
    
}
