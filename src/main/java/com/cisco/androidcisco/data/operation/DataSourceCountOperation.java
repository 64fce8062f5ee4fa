/*
 * Polls a remote endpoint for per-source change counts and folds them into the stored "count" of
 * matching channel rows. execute hands off to updateCount, which sends the last saved modification
 * stamp as If-Modified-Since and saves the stamp the server returns. For each source entry
 * reporting new or deleted items, updateCount finds the channels of type "data_source" with that
 * alias through getChannelsByAlias. It then reloads each channel, adjusts its count and writes it
 * back through the content resolver. The stamp is kept in a private preferences file between runs.
 */
package com.cisco.androidcisco.data.operation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.provider.NewsProvider;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataSourceCountOperation implements RequestService.Operation {
	/**
	 * Preferences key for the server's lastModified stamp; it is read before each request and
	 * overwritten after every 200 response that carries one.
	 */
	public final static String DATASOURCE_LAST_MODIFIED = "datasource_last_modified";
	
	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		String DATASOURCE_URL = "http://api-host.example:8093/api/allsources";
		
		// Failures of any kind end here without further handling, so execute returns null whether
		// or not the update worked.
		try {
			updateCount(context, DATASOURCE_URL);
		} catch (ConnectionException e) {
		} catch (Exception e) {
		}

		return null;
	}
	
	private void updateCount(Context mContext, String DataSourceURL) throws ConnectionException {
		JSONObject jsonResponse, jsonData;
		JSONArray jsonArray;
		NetworkConnection networkConnection=new NetworkConnection(mContext, DataSourceURL);
		HashMap<String, String> fixList=new HashMap<String, String>();
		SharedPreferences prefs = mContext.getSharedPreferences("cisco_settings", Context.MODE_PRIVATE);
		// When no stamp has been saved yet, the default value is sent as the If-Modified-Since
		// header.
		String lastModified = prefs.getString(DATASOURCE_LAST_MODIFIED, "");
		fixList.put("Accept", "application/json;modified-only;");
		fixList.put("If-Modified-Since", lastModified);
		networkConnection.setHeaderList(fixList);
		// The request runs synchronously; a ConnectionException thrown here reaches execute, while
		// JSON and database errors below are caught locally.
		NetworkConnection.ConnectionResult connResult2=networkConnection.execute();
		try {
			jsonResponse = new JSONObject(connResult2.body);
			// Only a statusCode of 200 inside the JSON body is acted on; the connection's own HTTP
			// status is not looked at here.
			if (jsonResponse.isNull("statusCode") == false) {
				int nResponse = jsonResponse.getInt("statusCode");								
				if (nResponse == 200) {
					if (jsonResponse.isNull("lastModified") == false) {
						lastModified = jsonResponse.getString("lastModified");
						// The stamp is committed before the sources are processed, so if
						// processing fails partway the next request still asks only for changes
						// after this stamp.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(DATASOURCE_LAST_MODIFIED, lastModified);
						editor.commit();
						if (jsonResponse.isNull("sources") == false) {
							// Get the jsonarray from sources, each item indicate a datasource
							jsonArray = jsonResponse.getJSONArray("sources");
							// Loop through entire list of items
							for (int entry = 0; entry < jsonArray.length(); entry++){
							    jsonData = jsonArray.getJSONObject(entry);	
							    // Entries missing newCount, alias or deletedCount are skipped, and
							    // entries with both counts at zero cause no database work.
							    if (jsonData.isNull("newCount") == false && jsonData.isNull("alias") == false && jsonData.isNull("deletedCount") == false) {
							    	int newCount = jsonData.getInt("newCount");
							    	int deletedCount = jsonData.getInt("deletedCount");
							    	if (newCount > 0 || deletedCount > 0) {
							    		List<Channel>channels = getChannelsByAlias(mContext, jsonData.getString("alias"));						    		
							    		for (int i = 0; i < channels.size(); i++) {
							    			Channel onechannel = channels.get(i);
											// getChannelsByAlias fills in only the id, so this
											// call on the resolver comes before getCount is read.
											onechannel.getChannelByID(mContext.getContentResolver());
											// With a stored count of 5, new 3 and deleted 2, the
											// result is 3 + 5 - 2 = 6. With a stored count of 0,
											// new 3 and deleted 1 give 2, but new 1 and deleted 3
											// leave 1.
											int count = newCount;
											// A positive stored count gets the new items added and
											// the deletions subtracted; at zero, deletions are
											// subtracted only when the result stays positive.
											if (onechannel.getCount() > 0)
												count += onechannel.getCount() - deletedCount;
											else if (count - deletedCount > 0)
												count -= deletedCount;
											// Catches a negative total, e.g. stored 1, new 0 and
											// deleted 4 gives 0 + 1 - 4 = -3, which is stored as
											// 0.
											if (count < 0)
												count = 0;
							    			//real-time update "count" for this channel
											ContentResolver contentResolver = mContext.getContentResolver();
											ContentValues values = new ContentValues();
											values.put("count", count);
											// Each channel row is updated by its own _id, so
											// several channels sharing one alias each keep their
											// own adjusted count.
											contentResolver.update(CiscoContract.Channels.CONTENT_URI, values,
													NewsProvider.createFullColumnName("channels", "_id") + " = ?",
													new String[] { String.valueOf(onechannel.getId()) });
							    		}
							    	}
							    }
							}
						}
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the _id of every channels row whose type is "data_source" and whose alias matches,
	 * each wrapped in a new Channel. If the query throws, the rows read so far are returned, so
	 * the result is never null.
	 */
	private List<Channel> getChannelsByAlias(Context context, final String strAlias) {
		List<Channel> channels = new ArrayList<Channel>();
		Cursor items = null;
		try {
			
			items =  context.getContentResolver().query(CiscoContract.Channels.CONTENT_URI, new String[]{"_id"}, 
					NewsProvider.createFullColumnName("channels", "type")+" = ? AND "+NewsProvider.createFullColumnName("channels", "alias")+" = ?",
					new String[]{"data_source", strAlias}, null);
			if(items.getCount() > 0){
				while(items.moveToNext()){
					Channel channel = new Channel();
					channel.setId(items.getInt(0));	
					channels.add(channel);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on the error path as well.
			if (items != null)
				items.close();
		}
		
		return channels;		
	}
}
