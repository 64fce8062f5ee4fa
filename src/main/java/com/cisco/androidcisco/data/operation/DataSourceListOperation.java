/*
 * Downloads the item list of one feed channel and replaces that channel's child rows in the
 * channels table. execute reads URL_DOWNLOAD and CHANNEL_PARENT_ID from the request and calls
 * getFeedsFromWeb, which fetches the JSON. Only when the server's lastModified differs from the
 * channel's stored pubDate (isUpdate) does it delete the existing children (removeAll), build
 * DataSourceItem objects and record the new stamp (updateLastModified). syncRssItemsWithDB then
 * inserts one "rss_item" row per item under the parent id. A MESSAGE_PROCESSED broadcast is sent
 * at the end in every case, with an error text and result code 0 when loading failed.
 */
package com.cisco.androidcisco.data.operation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.DataSourceItem;
import com.cisco.androidcisco.provider.NewsProvider;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DataSourceListOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		
		// Stays null on success, so the broadcast then carries no extras.
		String errorMessage = null;
		try {
			String mUrl = request.getString("URL_DOWNLOAD");
			String strChannelId = request.getString("CHANNEL_PARENT_ID");
			List<DataSourceItem> mDataList = getFeedsFromWeb(context, mUrl, strChannelId);
			syncRssItemsWithDB(context, strChannelId, mDataList);

		} catch (ConnectionException e) {
			// A network failure gets the connectivity message; any other exception from fetching
			// or syncing gets the generic one.
			errorMessage = "An internet connection is not available. Try again later.";
		} catch (Exception e) {
			errorMessage = "Data can not be loaded at this time. Please try again later.";
		} finally {
			// Sent from finally so listeners hear back after success and failure alike.
			Intent intent = new Intent("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
			if (errorMessage != null) {
				intent.putExtra("service_receiver_result_code", 0);
				intent.putExtra("service.error", errorMessage);
			}
			context.sendBroadcast(intent);
		}

		return null;
	}
	
	private List<DataSourceItem> getFeedsFromWeb(Context mContext, String mUrl,
			String channel_id) throws ConnectionException {
		JSONObject json;
        JSONArray items;

		List<DataSourceItem> mDataList = null;
		NetworkConnection.ConnectionResult connResult;
		String strLastModified;

		NetworkConnection networkConnection = new NetworkConnection(mContext, mUrl);
		connResult = networkConnection.execute();
		
		// The list is created before parsing, so callers always get a list that is empty when the
		// status is not 200, nothing changed, or the body fails to parse.
		mDataList = new ArrayList<DataSourceItem>();
		
		try {
			json = new JSONObject(connResult.body);
			int nResponse = json.getInt("statusCode");
			if(nResponse == 200) {
				strLastModified = json.getString("lastModified");
				// removeAll runs before any item is parsed. If parsing throws midway, the old
				// children are already gone and the list holds only the items parsed so far.
				// updateLastModified is then not reached, so the next run downloads again.
				if (isUpdate(mContext, strLastModified, channel_id)) {
					removeAll(mContext, channel_id);
					items = json.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject objItem = items.getJSONObject(i);
						DataSourceItem item = new DataSourceItem();
						// The link comes from contenturl first, then link, and is empty when
						// neither key exists.
						if (objItem.has("contenturl"))
							item.setLink(objItem.getString("contenturl"));
						else if (objItem.has("link"))
							item.setLink(objItem.getString("link"));
						else
							item.setLink("");
						item.setTitle(objItem.has("title") ? objItem.getString("title") : "");
						// The item's pub date is taken from the desc field.
						item.setPubDate(objItem.has("desc") ? objItem.getString("desc") : "");
						if (objItem.has("subtitle1")) {
							// A subtitle containing PUB_DATE= has the text after the marker parsed
							// in the "E, dd MMM yyyy HH:mm:ss z" form and reformatted as full
							// month name, day and year. If that text is empty or fails to parse,
							// setSubtitle1 is not called at all.
							if(objItem.getString("subtitle1").contains("PUB_DATE=")) {
								String strPubDate = objItem.getString("subtitle1");
								// Adding 9 skips the nine characters of the "PUB_DATE=" marker
								// itself.
								strPubDate = strPubDate.substring(strPubDate.indexOf("PUB_DATE=") + 9);
								SimpleDateFormat spFormat = new SimpleDateFormat("MMMM dd yyyy", Locale.US);
								SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
								Date testDate = null;
								try {
								    if(strPubDate != null && !strPubDate.equals("")) {
								    	testDate = sdf.parse(strPubDate);
								    	item.setSubtitle1(spFormat.format(testDate));
								    }
								} catch (ParseException e) {
								    e.printStackTrace();
								}
							}
							else
								item.setSubtitle1(objItem.getString("subtitle1"));
						} else
							item.setSubtitle1("");
							
						// Follows the same rules as subtitle1: a PUB_DATE= value is reformatted,
						// other text is kept as is, and a missing key becomes empty.
						if (objItem.has("subtitle2")) {
							if(objItem.getString("subtitle2").contains("PUB_DATE=")) {
								String strPubDate = objItem.getString("subtitle2");
								strPubDate = strPubDate.substring(strPubDate.indexOf("PUB_DATE=") + 9);
								SimpleDateFormat spFormat = new SimpleDateFormat("MMMM dd yyyy", Locale.US);
								SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
								Date testDate = null;
								try {
								    if(strPubDate != null && !strPubDate.equals("")) {
								    	testDate = sdf.parse(strPubDate);
								    	item.setSubtitle2(spFormat.format(testDate));
								    }
								} catch (ParseException e) {
								    e.printStackTrace();
								}
							}
							else
								item.setSubtitle2(objItem.getString("subtitle2"));
						} else
							item.setSubtitle2("");
							
						item.setThumb(objItem.has("thumb") ? objItem.getString("thumb") : "");
						mDataList.add(item);
					}
					// The stamp is written only after every item has parsed, which marks the
					// channel as current for isUpdate.
					updateLastModified(mContext, strLastModified, channel_id);
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mDataList;
	}

	/**
	 * Returns false only when the row with this id already holds this stamp in pubDate. A query
	 * error leaves the result true, so a failure leads to a fresh download rather than a skipped
	 * one.
	 */
	private boolean isUpdate(Context context, final String strLastModified, final String strChannelId) {		
		boolean bIsUpdate = true;
		Cursor items = null;
		ContentResolver contentReslver = context.getContentResolver();
		try {
			items = contentReslver.query(CiscoContract.Channels.CONTENT_URI, new String[]{"_id"}, 
					NewsProvider.createFullColumnName("channels", "_id")+" = ? AND "+NewsProvider.createFullColumnName("channels", "pubDate")+" = ?",
					new String[]{strChannelId, strLastModified}, null);
			if (items.getCount() > 0)
				bIsUpdate = false;		
			else
				bIsUpdate = true;
		} catch (Exception e) {
			e.printStackTrace();		
		} finally {
			if (items != null) {
				items.close();
			}
		}
		
		return bIsUpdate;
	}
	
	/**
	 * Stores the server stamp in the parent row's pubDate column, which isUpdate compares against
	 * on the next run.
	 */
	private void updateLastModified(Context context, final String strLastModified, final String strChannelId) {
		ContentValues values = new ContentValues();
		values.put("pubDate", strLastModified);
		context.getContentResolver().update(CiscoContract.Channels.CONTENT_URI, values,
				NewsProvider.createFullColumnName("channels", "_id") + " = ?",
				new String[] { strChannelId });		
	}
	
	/**
	 * Deletes every row whose parent_id is this channel, of any type, not only rss_item rows.
	 */
	private void removeAll(Context context, final String strChannelId) {
		context.getContentResolver().delete(CiscoContract.Channels.CONTENT_URI, 
				NewsProvider.createFullColumnName("channels", "parent_id") + " = ?",
				new String[] { strChannelId });
	}
		
	/**
	 * Each item is inserted in its own try block, so one failing item is logged and skipped while
	 * the rest are still inserted. A non-numeric channel id makes Integer.parseInt throw for every
	 * item.
	 */
	private int syncRssItemsWithDB(Context mContext, String strChannel_Id, List<DataSourceItem> mDataList) {
		int total_new_count = 0;	
		ContentResolver contentResolver = mContext.getContentResolver();
		for (DataSourceItem item : mDataList) {
			try {				
				ContentValues values = new ContentValues();
				
				values.put("parent_id", Integer.parseInt(strChannel_Id));
				values.put("data", item.getLink());
				values.put("title", item.getTitle());
				values.put("type", "rss_item");
				
				values.put("is_root", 0);
				values.put("is_section", 0);
				values.put("is_expand", 0);
				values.put("is_locked", 0);
				values.put("is_active", 1);
				values.put("pubDate", item.getPubDate());
				
				// A null, empty or literal "null" text (what org.json's getString yields for a
				// JSON null) is stored as SQL NULL; the same rule applies to subtitle2 and
				// icon_uri.
				if (item.getSubtitle1() == null || item.getSubtitle1().equals("null") || item.getSubtitle1().equals(""))
					values.putNull("subtitle1");
				else
					values.put("subtitle1", item.getSubtitle1());
				
				if (item.getSubtitle2() == null || item.getSubtitle2().equals("null") || item.getSubtitle2().equals(""))
					values.putNull("subtitle2");
				else
					values.put("subtitle2", item.getSubtitle2());
				
				if (item.getThumb() == null || item.getThumb().equals("null") || item.getThumb().equals(""))
					values.putNull("icon_uri");
				else
					values.put("icon_uri", item.getThumb());	
				
				contentResolver.insert(CiscoContract.Channels.CONTENT_URI, values);
			} catch (Exception e) {
				Log.d("SYNC", "error in rsssync => "+e.getMessage());
				e.printStackTrace();
			}		
		}
		
		return total_new_count;
	}
	
	/**
	 * True when a row with the same title, data and parent_id exists; a query error is logged and
	 * gives false.
	 */
	private boolean IsExistRssItem(Context context, final String strChannel_Id, final String strTitle, final String strLink) {
		boolean bIsExist = false;
		Cursor items = null;
		try {
			
			items =  context.getContentResolver().query(CiscoContract.Channels.CONTENT_URI, new String[]{"_id"}, 
					NewsProvider.createFullColumnName("channels", "title")+" = ? AND " +
					NewsProvider.createFullColumnName("channels", "data")+" = ? AND " +
					NewsProvider.createFullColumnName("channels", "parent_id")+" = ?",
					new String[]{strTitle, strLink, strChannel_Id}, null);
			if(items.getCount() > 0)
				bIsExist = true;		
		} catch (Exception e) {
			Log.d("SYNC", "error in rsssync => "+e.getMessage());
			e.printStackTrace();			
		} finally {
			if (items != null) {
				items.close();
			}
		}
		
		return bIsExist;
	}
	
	/**
	 * Trims the input and percent-encodes only hyphens and pipes, e.g. " a-b|c " becomes
	 * "a%2Db%7Cc". A null input throws inside the try block, and the method returns null.
	 */
	public String convertURL( String str ){
		String result = null;			
		try {
			String strURL = str.trim();
			strURL = strURL.replace("-", "%2D");
			strURL = strURL.replace("|", "%7C");
			result = new String(strURL);
		} catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
