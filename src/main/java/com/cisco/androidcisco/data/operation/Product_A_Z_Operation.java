/*
 * Loads an A-Z product list from the request's URL and mirrors it into the channels table as
 * children of the request's parent channel, storing each product's feed id as server_id. execute
 * runs getFeedsFromWeb, then syncItemsWithDB, and always broadcasts a completion intent, adding an
 * error message on failure. The sync marks all children inactive, then reactivates matches or
 * inserts new rows. It records that a sync ran, both in a shared preference and in a static flag,
 * and then deletes the rows left inactive.
 */
package com.cisco.androidcisco.data.operation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.model.Product_A_Z;
import com.cisco.androidcisco.provider.NewsProvider;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Product_A_Z_Operation implements RequestService.Operation {
	
	/**
	 * The preference key under which the completed-sync flag is stored in the private settings
	 * file.
	 */
	public static final String SYNC_WITH_DB_PRODUCTS_A_Z = "sync_with_db_products_a_z";
	/**
	 * Assigned only inside syncItemsWithDB, just before the flag is written.
	 */
	SharedPreferences mSettings;  
	
	/**
	 * A process-wide flag that this class only ever sets to true. It is lost when the process
	 * ends, unlike the preference copy.
	 */
	public static boolean SyncWithDB;
    /**
     * Returns null in every case. Success or failure is reported only through the broadcast, whose
     * error extras appear only when a step threw.
     */
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
    	String errorMsg = null;
        
        final String url = request.getString("URL_DOWNLOAD");
        final String id = request.getString("CHANNEL_PARENT_ID");
        List<Product_A_Z> productList;
        
        try {   
        	
        	productList = getFeedsFromWeb(context, url);
        	
        	syncItemsWithDB(context, id, productList);
            
            
        } catch (ConnectionException e) {
        	// Only the network fetch throws ConnectionException. A parse failure arrives as a
        	// RuntimeException in the next branch, before any database change.
        	errorMsg = "An internet connection is not available. Try again later.";        	
        }  catch (Exception e) {
        	errorMsg = "Data can not be loaded at this time. Please try again later.";
        } finally {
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
     * Thumbnail is optional. The fields id, url, title, iaCategory_meta and iaSubCategory_meta are
     * required, and a missing one fails the whole load.
     */
    private List<Product_A_Z> getFeedsFromWeb(Context mContext, String url) throws ConnectionException {
        
        // The body is read whole. A ConnectionException here goes straight to execute.
        String json = new NetworkConnection(mContext, url).execute().body;   
         
        ArrayList<com.cisco.androidcisco.model.Product_A_Z> productList = new ArrayList<com.cisco.androidcisco.model.Product_A_Z>();
        
        try {
            JSONObject object = new JSONObject(json);
            String resultString = object.getJSONObject("response").getJSONArray("docs").toString();

            JSONArray resultArray = new JSONArray(resultString);

            for (int i = 0 ; i < resultArray.length() ; i++) {
                JSONObject entry = resultArray.getJSONObject(i);

                com.cisco.androidcisco.model.Product_A_Z product = new com.cisco.androidcisco.model.Product_A_Z();
                product.setId(entry.getString("id"));
                product.setUrl(entry.getString("url"));

                // Without a thumbnail field, the product keeps its default thumbnail, and that
                // value is what the insert stores as icon_uri.
                if(entry.has("thumbnail")){
                    product.setThumbnail(entry.getString("thumbnail"));
                }
                product.setTitle(entry.getString("title"));
                product.setCategory(entry.getString("iaCategory_meta"));
                product.setSubCategory(entry.getString("iaSubCategory_meta"));
                productList.add(product);

               }

            } catch (JSONException e) {
                e.printStackTrace();
                // Rethrown unchecked so that execute reports a data error. The partly built list
                // is dropped and never synced.
                throw new RuntimeException(e);
            }

		return productList;
    }
    
    private int syncItemsWithDB(Context mContext, String parent_id,  List<com.cisco.androidcisco.model.Product_A_Z> productList) {
    	int total_new_count = 0;
    	ContentResolver cr = mContext.getContentResolver();
    	Channel mChannel = new Channel();
    	// A non-numeric parent_id or a failed lookup is swallowed here, and the sync goes on.
    	try {
    	mChannel.setId(Integer.valueOf(parent_id));
    	mChannel.getChannelByID(cr);
    	} catch (Exception e) { 
    		
    	}
    	//set active 0 => delete deactive products
    	setActiveFalse(mContext, parent_id);
    	
    	// The steps must run as mark, reactivate, sweep. The mark comes first so the existence
    	// check can reactivate matches, and the sweep comes last so it deletes only rows no
    	// fetched item claimed. With an empty list, every child of the parent is deleted.
    	for (com.cisco.androidcisco.model.Product_A_Z item : productList) {
    		// A match on title and url under this parent is reactivated inside IsExistItem and not
    		// inserted again. Its server_id and icon_uri therefore keep the values from when the
    		// row was first inserted.
    		if(!IsExistItem(mContext, parent_id, item.getTitle(), item.getUrl())){
	    		try{
						ContentValues values = new ContentValues();
						// A non-numeric parent_id throws here for each item. The error is caught
						// below, so that item is logged and skipped.
						values.put("parent_id", Integer.parseInt(parent_id));
						values.put("data", item.getUrl());
						values.put("title",  item.getTitle());
						values.put("type", "products_a_z");
						values.put("is_root", 0);
						values.put("is_section",0);
						values.put("is_expand", 0);		
						values.put("is_locked", 0);		
						values.putNull("subtitle1");	
						values.putNull("subtitle2"); 
						values.put("icon_uri", item.getThumbnail());
						values.put("is_active", 1);		
						values.put("server_id", item.getId());
						values.putNull("permissions");
						values.putNull("pubDate");
						values.putNull("image_default");		
						cr.insert(CiscoContract.Channels.CONTENT_URI, values);
						
						
	    	    	} catch (Exception ex) {
	    	    		Log.d("SYNC","error in product a_z => " + ex.getMessage());
	    	    		ex.printStackTrace();
	    	    	}
    		}
    	}

    	// The flag is written even when some inserts failed, because those errors are caught per
    	// item. It is also written before the sweep, so it marks that a sync got this far, not
    	// that stale rows are gone.
    	mSettings = mContext.getSharedPreferences("cisco_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(SYNC_WITH_DB_PRODUCTS_A_Z, true);
		// apply() writes to disk asynchronously, while the static flag below is set at once.
		editor.apply();
		SyncWithDB = true;	
		
    	deleteActiveFalse(mContext, parent_id);
    	return total_new_count;
    }
    
    /**
     * Matches on exact title, data and parent id, and reactivates only the first match. Any
     * exception in the query returns false, so the item is inserted as new.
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
        	Log.d("SYNC","error in product a_z sync => " + e.getMessage());
        	e.printStackTrace();
        } finally {
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    }
		return is_exist;
    }
    
    /**
     * Marks all children of the parent inactive in one update. A failure is only printed, and the
     * sync continues.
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
     * Removes the parent's children still at is_active 0, with the 0 bound as the string "0".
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
     * Expects a row _id; IsExistItem passes the _id of the matched row.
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
