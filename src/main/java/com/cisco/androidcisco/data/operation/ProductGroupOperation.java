/*
 * Fetches a grouped JSON feed of product groups and keeps the channels table in step with it,
 * storing one child row per group under a given parent channel. execute pulls the URL and parent
 * id from the request, parses the feed with getFeedsFromWeb, syncs it with syncItemsWithDB and
 * broadcasts a MESSAGE_PROCESSED intent afterwards. The sync first marks every child of the parent
 * inactive. Each feed group then either re-activates the child with the same title or is inserted
 * as a new active row. Children left inactive are deleted at the end. Parsing finishes before any
 * database write, so a failed download or parse changes nothing.
 */
package com.cisco.androidcisco.data.operation;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.model.ProductGroup;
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

public final class ProductGroupOperation implements RequestService.Operation {

    public ProductGroupOperation() {
		super();
	}

	/**
	 * Always returns null, so the broadcast is the only report of the outcome. ConnectionException
	 * maps to the connection message. Every other exception, such as the RuntimeException wrapped
	 * around parse errors, maps to the generic one.
	 */
	@Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        String urlStr;
        String channel_parent_id;
        
        String messageToast = null;

        try {
        	
        	urlStr = request.getString ("URL_DOWNLOAD");
            // The parent id stays a string here. It is parsed to an integer only when a new row is
            // built.
            channel_parent_id = request.getString ("CHANNEL_PARENT_ID");
        	
            List<ProductGroup> productsList = getFeedsFromWeb(context, urlStr);
            // Reached only after the whole feed parsed, so the existing child rows survive a bad
            // feed.
            syncItemsWithDB(context, channel_parent_id, productsList);
        	
        } catch (ConnectionException e) {
        	messageToast = "An internet connection is not available. Try again later.";
        	
        } catch (Exception e) {
        	messageToast = "Data can not be loaded at this time. Please try again later.";
        	
        } finally {
        	// notify listeners that the request has been processed, with the error if any
        	Intent intent = new Intent("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
        	// The result code and error extras are added only on failure, so a successful request
        	// broadcasts a bare intent.
        	if (messageToast != null) {
        		intent.putExtra("service_receiver_result_code", Activity.RESULT_CANCELED);
        		intent.putExtra("service.error", messageToast);
        		
        	}

            // Sending from the finally block gives one broadcast per request on both success and
            // failure.
            context.sendBroadcast(intent);
        }

		return null;
    }
	

    // Get JSON feed file from web
    private List<ProductGroup> getFeedsFromWeb(Context context, String url) throws ConnectionException{

    	// Reads grouped.iaCategory_meta.groups and builds one item per group from its groupValue,
    	// numFound and the first doc. Any JSON or encoding error stops the loop and fails the
    	// request, so no partial list is synced.
    	NetworkConnection networkConnection = new NetworkConnection(context, url);
        // ConnectionException from here is not caught in this method, so execute sees it and shows
        // the connection message.
        NetworkConnection.ConnectionResult result = networkConnection.execute();

        String newsFeedJson = result.body;
        JSONObject jsonRootObject;

        ArrayList<ProductGroup> productsList = new ArrayList<ProductGroup>();

        try {
            //Get the instance of JSONObject and parse the json string into it
            jsonRootObject = new JSONObject(newsFeedJson);

            JSONObject jGrouped = jsonRootObject.getJSONObject("grouped");
            // Groups come from grouped.iaCategory_meta here.
            JSONObject jiaCategory_meta = jGrouped.getJSONObject("iaCategory_meta");

            JSONArray jArrayGroups = jiaCategory_meta.getJSONArray("groups");

            for (int i=0; i < jArrayGroups.length(); i++) {
                JSONObject jGroup = jArrayGroups.getJSONObject(i);
	            ProductGroup feedItem = new ProductGroup();
	            feedItem.setGroupValue( jGroup.getString("groupValue") );

	            JSONObject jDoclist = jGroup.getJSONObject("doclist");
	            feedItem.setNumFound( jDoclist.getInt("numFound") );

	            JSONArray jArrayDocs = jDoclist.getJSONArray("docs");
	            // Throws when docs is empty, which fails the request.
	            JSONObject jDocs = jArrayDocs.getJSONObject(0);

	            // Only the category goes into the image query, URL-encoded, so "Routers &
	            // Switches" becomes category=Routers+%26+Switches. An optional thumbnail value is
	            // appended as is.
	            feedItem.setThumbnail("http://images.example:8094/image?" + 
	            		"category=" + URLEncoder.encode(jDocs.getString("iaCategory_meta"), "UTF-8"));
	            
	            if ( jDocs.has("thumbnail")){
	            	feedItem.setThumbnail(feedItem.getThumbnail() + "&thumbnail=" + jDocs.getString("thumbnail"));
	            }
	            
	            feedItem.setIaCategory_meta(jDocs.getString("iaCategory_meta"));
	            // iaSubCategory_meta is read from the first doc too, and a doc without it throws
	            // and fails the whole request.
	            feedItem.setIaSubCategory_meta(jDocs.getString("iaSubCategory_meta"));
	            productsList.add(feedItem);
            }
        	
        } catch (JSONException e) { e.printStackTrace(); throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {  e.printStackTrace(); throw new RuntimeException(e); }
        
        return productsList;
    }
    
    // Sync items
    private int syncItemsWithDB(Context context, String parent_id, List<ProductGroup> itemList) 
    {
    	
        int total_new_count = 0;
        Channel channelByID = new Channel();
        ContentResolver contentResolver = context.getContentResolver();
        
        try {
        	// load data of parent channel by ID
        	channelByID.setId(Integer.valueOf(parent_id));
			// Errors while parsing the id or loading the parent are ignored, and channelByID keeps
			// whatever object it held. The permissions and default image of that object are what
			// new rows inherit.
			channelByID = channelByID.getChannelByID(contentResolver);

		} catch (Exception e1) {
		}
        
        // set all items that connected to the channel with parent ID to not active
        setActiveFalse(context,parent_id);
        
        // Worked case: existing children X and Y, feed groups Y and Z. After the pass, Y is active
        // again with unchanged fields, Z is inserted, and X is deleted by the sweep.
        for(ProductGroup item : itemList)
        {
        	// A match is re-activated inside IsExistItem and is not updated. Duplicate titles in
        	// the feed produce one row, since the later duplicate finds the earlier insert.
        	if (!IsExistItem(context, parent_id, item.getGroupValue()))
        	{
        		try
        		{
        			JSONObject jsonData = new JSONObject();
        			jsonData.put("iaCategory_meta", item.getIaCategory_meta());
        			jsonData.put("iaSubCategory_meta", item.getIaSubCategory_meta());
        			
        			ContentValues channelValues = new ContentValues();
        			// A parent id that is not an integer throws here for each item. Each failure
        			// is logged in the catch below, so nothing is inserted.
        			channelValues.put("parent_id", Integer.parseInt(parent_id)); 
        			channelValues.put("data", jsonData.toString());
        			channelValues.put("title", item.getGroupValue());
        			channelValues.put("type", "products_group");
        			channelValues.put("is_root", 0);
        			channelValues.put("is_section", 0);
        			channelValues.put("is_expand", 0);
        			channelValues.put("is_locked", 0);
        			channelValues.putNull("subtitle1");
        			channelValues.putNull("subtitle2");
    	            
        			channelValues.put("icon_uri", item.getThumbnail());
        			// An active new row survives the deleteActiveFalse sweep that follows the
        			// loop.
        			channelValues.put("is_active", 1);
                    
                    // set permissions
                    if(channelByID.getPermissions() == null) {
                        channelValues.putNull("permissions");
                    } else {
                    	channelValues.put("permissions", channelByID.getPermissions());
                   } 
                    
                    channelValues.putNull("pubDate");

                    // save image default
                	if ( (channelByID.getImageDefault() != null) && !(channelByID.getImageDefault().equals("null")))
                		channelValues.put("image_default", channelByID.getImageDefault());
                	else
                		channelValues.putNull("image_default"); 
                    
                    // The image_default text "null" is stored as SQL NULL, like a missing value.
                    contentResolver.insert(CiscoContract.Channels.CONTENT_URI, channelValues);
                	
        		} catch (Exception e) {
        			// A failed row is logged and skipped, and the remaining items still run.
        			Log.d("SYNC","error in product group => " + e.getMessage());
        			e.printStackTrace();
        		}
        	}
        }
        // delete disabled items all product groups
        deleteActiveFalse(context,parent_id);
        
        return total_new_count;
    }
	
    // Check if data is already exist
    private boolean IsExistItem(Context context, String parent_id, String group_value)
    {
    	boolean result = false;
    	Cursor cursor = null;
    	try
    	{
            // Title and parent_id must both match, so one group name can exist under several
            // parents.
            cursor = context.getContentResolver().query(CiscoContract.Channels.CONTENT_URI, 
                    new String[]{ "_id" },
                    NewsProvider.createFullColumnName("channels", "title") + " = ? AND " +
                    NewsProvider.createFullColumnName("channels", "parent_id") + " = ?", 
                    new String[]{ group_value, parent_id }, null);
            
            // get the count
            if (cursor.getCount() > 0) {
            	result = true;
            	// With several matching rows only the first is re-activated, and the rest are
            	// removed by the sweep.
            	cursor.moveToFirst();
            	int channel_id = cursor.getInt(0); 
            	
            	// set active group to enable
            	setActiveTrue(context,String.valueOf(channel_id));
            }
    	}
    	catch (Exception e) 
    	{
			// A query failure returns false, which makes the caller insert the item.
			Log.d("SYNC","error in product group sync => " + e.getMessage());
			e.printStackTrace();
    	} finally {
            if (cursor != null) {
                cursor.close();
            }
        } 
    	
    	return result;
    }
    
    // Disable all items that have the same parent ID
    private void setActiveFalse(Context context, String parent_id) 
    {
    	Cursor lCursor = null;
        try {
        	ContentValues channelValues = new ContentValues();
			// Matching on parent_id alone marks every child of the parent, whatever its type.
			channelValues.put("is_active", 0);
			context.getContentResolver().update(CiscoContract.Channels.CONTENT_URI, channelValues, 
					NewsProvider.createFullColumnName("channels", "parent_id") + " = ?", 
					new String[]{ parent_id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (lCursor != null) {
				lCursor.close();
			}
		}
    }
    
    // Delete all items that are disabled and have the same parent ID
    private void deleteActiveFalse(Context context, String parent_id) 
    {
    	Cursor lCursor = null;
        try {
			// Deletes all inactive children of the parent, of any type. This must follow the loop,
			// or rows about to be re-activated would be lost.
			context.getContentResolver().delete(CiscoContract.Channels.CONTENT_URI, 
					NewsProvider.createFullColumnName("channels", "parent_id") + " = ? AND " +
					NewsProvider.createFullColumnName("channels", "is_active") + " = ?", 
					new String[]{ parent_id, String.valueOf(0) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (lCursor != null) {
				lCursor.close();
			}
		}
    }
    
    // Enable disabled item
    private void setActiveTrue(Context context, String id) 
    {
    	Cursor lCursor = null;
        try {
        	ContentValues channelValues = new ContentValues();
			// Re-activates exactly the row with the _id found by IsExistItem.
			channelValues.put("is_active", 1);
			context.getContentResolver().update(CiscoContract.Channels.CONTENT_URI, channelValues, 
					NewsProvider.createFullColumnName("channels", "_id") + " = ?", 
					new String[]{ id });
		} catch (Exception e) {
			// A failed update only prints the error, so that row stays inactive and is deleted by
			// the sweep.
			e.printStackTrace();
		} finally {
			if (lCursor != null) {
				lCursor.close();
			}
		}
    }
}
