/*
 * Downloads a grouped JSON feed, turns each group into a ProductCategory and mirrors that list
 * into the channels table as child rows of one parent channel. execute reads the URL and parent id
 * from the request, runs getFeedsFromWeb and then syncItemsWithDB, and broadcasts a
 * MESSAGE_PROCESSED intent whether the work succeeds or fails. The sync is a mark-and-sweep:
 * setActiveFalse clears is_active on every child of the parent, and IsExistItem sets it again on
 * children whose title matches a feed group. Groups with no matching child are inserted as active
 * rows, and deleteActiveFalse then removes the children that are still inactive. A download or
 * parse failure throws before the sync starts, so in that case the existing rows are left
 * untouched.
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
import com.cisco.androidcisco.model.ProductCategory;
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

public final class ProductCategoryOperation implements RequestService.Operation {

    public ProductCategoryOperation() {
		super();
	}

	/**
	 * Returns null in every case, so the outcome reaches other code only through the broadcast. A
	 * ConnectionException from the download gets the connection message. Any other exception,
	 * including the IllegalStateException wrapped around JSON or encoding errors, gets the generic
	 * message.
	 */
	@Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

        String urlStr;
        String channel_parent_id;
        
        String messageToast = null;

        try {
        	
        	// Both values are read before any network work. CHANNEL_PARENT_ID must hold a decimal
        	// integer string, because the sync parses it to link each new row to its parent.
        	urlStr = request.getString("URL_DOWNLOAD");
            channel_parent_id = request.getString("CHANNEL_PARENT_ID");
        	
            List<ProductCategory> productsList = getFeedsFromWeb(context, urlStr);
            // Runs only when the whole feed parsed, so a bad or unreachable feed never clears the
            // existing children.
            syncItemsWithDB(context, channel_parent_id, productsList);
        	
        } catch (ConnectionException e) {
        	messageToast = "An internet connection is not available. Try again later.";
        	
        } catch (Exception e) {
        	messageToast = "Data can not be loaded at this time. Please try again later.";
        	
        } finally {
        	// notify listeners that the request has been processed, with the error if any
        	Intent intent = new Intent("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
        	// messageToast is set only by a catch block, so on success the intent carries no
        	// extras. On failure it carries RESULT_CANCELED and the error text.
        	if (messageToast != null) {
        		intent.putExtra("service_receiver_result_code", Activity.RESULT_CANCELED);
        		intent.putExtra("service.error", messageToast);
        		
        	}

            // Sent from the finally block, so one broadcast goes out per request, after a success
            // or a failure.
            context.sendBroadcast(intent);
        }
        
        return null;
    }
	

    // Get JSON feed file from web
    private List<ProductCategory> getFeedsFromWeb(Context context, String url) throws ConnectionException{

    	// Reads grouped.iaSubCategory_meta.groups, and each group becomes one item built from its
    	// groupValue, numFound and its first doc only. A JSON or encoding error fails the request,
    	// so a bad entry never yields a shortened list.
    	NetworkConnection networkConnection = new NetworkConnection(context, url);
        // A network failure surfaces here as a ConnectionException, which propagates to execute
        // and selects the connection message.
        NetworkConnection.ConnectionResult result = networkConnection.execute();

        String newsFeedJson = result.body;
        JSONObject jsonRootObject;
        
        ArrayList<ProductCategory> productsList = new ArrayList<ProductCategory>();

        try {
            //Get the instance of JSONObject and parse the json string into it
            jsonRootObject = new JSONObject(newsFeedJson);

            JSONObject jGrouped = jsonRootObject.getJSONObject("grouped");
            JSONObject jiaSubCategory_meta = jGrouped.getJSONObject("iaSubCategory_meta");

            JSONArray jArrayGroups = jiaSubCategory_meta.getJSONArray("groups");

            for (int i=0; i < jArrayGroups.length(); i++) {
                JSONObject jGroup = jArrayGroups.getJSONObject(i);
	            ProductCategory feedItem = new ProductCategory();
	            feedItem.setGroupValue( jGroup.getString("groupValue") );

	            JSONObject jDoclist = jGroup.getJSONObject("doclist");
	            feedItem.setNumFound( jDoclist.getInt("numFound") );

	            JSONArray jArrayDocs = jDoclist.getJSONArray("docs");
	            // An empty docs array throws here and fails the request.
	            JSONObject jDocs = jArrayDocs.getJSONObject(0);

	            String iaCategory_meta = jDocs.getString("iaCategory_meta");
	            feedItem.setIaCategory_meta( jDocs.getString("iaCategory_meta") );
	            // Both query values are URL-encoded, so a category "Routers & Switches" becomes
	            // category=Routers+%26+Switches. The thumbnail suffix added below is appended
	            // without encoding.
	            feedItem.setThumbnail("http://images.example:8094/image?" + 
        				"category=" + URLEncoder.encode(iaCategory_meta, "UTF-8") + 
	                    "&subcategory=" + URLEncoder.encode(jDocs.getString("iaSubCategory_meta"), "UTF-8"));
	            
	            if ( jDocs.has("thumbnail")){
	            	feedItem.setThumbnail(feedItem.getThumbnail() + "&thumbnail=" + jDocs.getString("thumbnail"));
	            }
	            
	            feedItem.setIaSubCategory_meta( jDocs.getString("iaSubCategory_meta") );
	            
	            productsList.add(feedItem);
            }
        } catch (JSONException e) {e.printStackTrace(); throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {e.printStackTrace(); throw new IllegalStateException(e);}
        
        return productsList;
    }
    
    // Sync items
    private int syncItemsWithDB(Context context, String parent_id, List<ProductCategory> itemList) 
    {
    	
        int total_new_count = 0;
        // Any exception while parsing the id or loading the parent is swallowed, and channelByID
        // keeps whatever object it held at that point. New rows then take the permissions and
        // default image that this object reports.
        Channel channelByID = new Channel();
        ContentResolver contentResolver = context.getContentResolver();
        
        // load data of parent channel by ID
        try {
            channelByID.setId(Integer.valueOf(parent_id));
            channelByID = channelByID.getChannelByID(contentResolver);

        } catch (Exception e1) {
        }
        
        // set all items that connected to the channel with parent ID to not active
        setActiveFalse(context,parent_id);
        
        // Worked case: the parent has children A and B, and the feed has B and C. setActiveFalse
        // marks A and B inactive, the loop re-activates B and inserts C, and the sweep deletes A,
        // leaving B with its old fields and C as a new row.
        for(ProductCategory item : itemList)
        {
        	// IsExistItem both tests for a row and re-activates it, so an existing row keeps its
        	// old data, icon and permissions. Only new titles are inserted. A title repeated in
        	// the feed is inserted once, because the second pass finds the row just added.
        	if (!IsExistItem(context, parent_id, item.getGroupValue()))
        	{
        		try
        		{      			
                    // set json data to be saved
        			JSONObject jsonData = new JSONObject();
        			jsonData.put("iaCategory_meta", item.getIaCategory_meta());
        			jsonData.put("iaSubCategory_meta", item.getIaSubCategory_meta());
        			
        			ContentValues channelValues = new ContentValues();
        			// Parsed for each item, so a non-numeric parent id throws here. The error is
        			// logged in the catch below and the item is skipped.
        			channelValues.put("parent_id", Integer.parseInt(parent_id)); 
        			channelValues.put("data", jsonData.toString());
        			channelValues.put("title", item.getGroupValue());
        			channelValues.put("type", "products_category");
        			channelValues.put("is_root", 0);
        			channelValues.put("is_section", 0);
        			channelValues.put("is_expand", 0);
        			channelValues.put("is_locked", 0);
        			channelValues.putNull("subtitle1");
        			channelValues.putNull("subtitle2");
    	            
        			channelValues.put("icon_uri", item.getThumbnail());
        			// Set active so the sweep after the loop keeps the new row.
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
                    
                    // The row inherits the parent's permissions and image_default. An
                    // image_default holding the text "null" is stored as SQL NULL, the same as a
                    // real null.
                    contentResolver.insert(CiscoContract.Channels.CONTENT_URI, channelValues);
                	
        		} catch (Exception e) { 
        			// A failed insert is only logged, and the loop carries on with the next item.
        			Log.d("SYNC","error in product category => " + e.getMessage());
        			e.printStackTrace();
        		}
        	}
        }
        // delete disabled items all product categories
        deleteActiveFalse(context, parent_id);
        
        return total_new_count;
    }
	
    // Check if data is already exist
    private boolean IsExistItem(Context context, String parent_id, String group_value)
    {
    	// Matches on title and parent_id together, so the same group name under a different parent
    	// is treated as a separate row.
    	boolean result = false;
    	Cursor cursor = null;
    	try
    	{
            cursor = context.getContentResolver().query(CiscoContract.Channels.CONTENT_URI, 
                    new String[]{ "_id" },
                    NewsProvider.createFullColumnName("channels", "title") + " = ? AND " +
                    NewsProvider.createFullColumnName("channels", "parent_id") + " = ?", 
                    new String[]{ group_value, parent_id }, null);
            
            // Get the count.
            if (cursor.getCount() > 0) {
            	result = true;
            	// Only the first match is re-activated. If several rows share this title and
            	// parent, the others stay inactive and the later sweep deletes them.
            	cursor.moveToFirst();
            	int channel_id = cursor.getInt(0); 
            	
            	// set active group to enable
            	setActiveTrue(context,String.valueOf(channel_id));
            }
    	}
    	catch (Exception e) 
    	{
			// A failed query lands here and returns false, so the caller goes on to insert the
			// item.
			Log.d("SYNC","error in product category sync => " + e.getMessage());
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
			// The WHERE clause tests only parent_id, so children of every type under this parent
			// are marked, not only products_category rows.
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
			// Removes every inactive child of the parent, whatever its type. It must therefore run
			// only after each row to keep has been re-activated or inserted.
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
			// Targets the single row whose _id IsExistItem found.
			channelValues.put("is_active", 1);
			context.getContentResolver().update(CiscoContract.Channels.CONTENT_URI, channelValues, 
					NewsProvider.createFullColumnName("channels", "_id") + " = ?", 
					new String[]{ id });
		} catch (Exception e) {
			// Errors are only printed, so a row that fails to re-activate stays inactive and the
			// sweep deletes it.
			e.printStackTrace();
		} finally {
			if (lCursor != null) {
				lCursor.close();
			}
		}
    }
}
