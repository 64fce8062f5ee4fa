/*
 * Fetches the home tab's feed descriptors and refreshes their stored items through the content
 * provider. execute walks a JSON array of descriptors and calls CreateFeed for each. CreateFeed
 * finds or creates a child channel under the given parent, using getFeedActive and saveJsonFeed to
 * keep a per-source active flag in the feeds table and parseJsonFeed to build the channel. The
 * sourceIds of active channels are joined into one combinesources request. Each returned source
 * whose lastModified differs from its channel's pubDate goes to parseJsonFeedItemsAndSave, and a
 * broadcast always ends the run.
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
import com.cisco.androidcisco.model.Channel;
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
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HomeListTabOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

		// resultCode stays 0; it is only put into the broadcast together with an error message.
		int resultCode = 0;
		String error = null;

		try {

			// URL_DOWNLOAD holds JSON array text of feed descriptors, not a URL; malformed text
			// throws JSONException, which lands in the generic catch below.
			JSONArray feed_to_check_array = new JSONArray(request.getString("URL_DOWNLOAD"));
			String channel_parent_id = request.getString("CHANNEL_PARENT_ID");

			// create request to combinesources for all active feeds
			ArrayList<Channel> active_list = new ArrayList<Channel>();
			StringBuilder requestString = new StringBuilder();
			// Each active feed appends "id=<sourceId>&", so sourceIds 12 and 34 give
			// "...combinesources?id=12&id=34&"; a channel whose data lacks sourceId adds a bare
			// "id=&".
			requestString.append("http://feeds.example:8093/api/combinesources?");
			// Stays false when no channel is active, so no network call is made and a broadcast
			// without an error is sent.
			Boolean isRequest = false;


			for (int i = 0; i < feed_to_check_array.length(); i++) {
				JSONObject feed_to_check = feed_to_check_array.getJSONObject(i);
				// CreateFeed returns null when its lookup or save throws; such descriptors are
				// skipped and never enter active_list.
				Channel feed_ch = CreateFeed(context, channel_parent_id, feed_to_check);  // create new channels
				if (feed_ch == null)
					continue;

				// Inactive channels are left out of both the URL and active_list, keeping the two
				// in the same order for matching by index below.
				if (feed_ch.getIsActive() == 1) {
					active_list.add(feed_ch);
					isRequest = true;
					requestString.append("id="); 
					JSONObject jSonData = new JSONObject(feed_ch.getData());
					if (jSonData != null && jSonData.has("sourceId"))
						requestString.append(jSonData.getString("sourceId"));
					requestString.append("&");
				}
			}
			

			if (isRequest) {
				NetworkConnection NConn = new NetworkConnection(context, requestString.toString());
				NetworkConnection.ConnectionResult result = NConn.execute(); //get json news data		

				//Parse response
				JSONObject json_response = new JSONObject(result.body);
				// Any other status, or a body without statusCode, leaves stored items untouched
				// and still ends in a broadcast without an error.
				if (json_response != null && json_response.has("statusCode") && json_response.getInt("statusCode") == 200) {
					JSONArray news_array = json_response.getJSONArray("sources");					
					// get parent for create new channel data	
					
					Channel parent = new Channel();
					parent.setId(Integer.valueOf(channel_parent_id));
					// The parent is loaded only so its permissions can be copied onto every saved
					// item.
					parent = parent.getChannelByID(context.getContentResolver());
					
					
					// parse response
					for (int i = 0; i < news_array.length(); i++) {
						JSONObject feed_el = news_array.getJSONObject(i);
						// Response source i is paired with active channel i by position, not by
						// sourceId. The single top-level lastModified is compared with every
						// channel's pubDate, and a channel whose pubDate already equals it is
						// skipped.
						Channel channel_for_parse = active_list.get(i);

						// check is update feed									
						if (channel_for_parse.getPubDate() == null || !channel_for_parse.getPubDate().equals(json_response.getString("lastModified")))
						{
							// parse feed and save him						
							parseJsonFeedItemsAndSave(context, channel_for_parse.getId(),
									feed_el, json_response.getString("lastModified"),
									channel_for_parse.getMetadata(),
									parent.getPermissions());
						}
					}
				}
			}
		} catch (ConnectionException ce) {
			// Only network failures get this message; JSON, parsing and provider errors all fall
			// to the generic message below.
			error = "An internet connection is not available. Try again later.";

		} catch (Exception cte) {
			error = "Data can not be loaded at this time. Please try again later.";

		} finally {
			// Sent from finally so listeners hear of every run. A successful run's intent has no
			// extras, so receivers can tell failure by the presence of service.error.
			Intent intent = new Intent("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
			if (error != null) {
				intent.putExtra("service_receiver_result_code", resultCode);
				intent.putExtra("service.error", error);
			}
			context.sendBroadcast(intent);
		}

		// Results reach callers only through the broadcast and the content provider, never through
		// this Bundle.
		return null;
	}

	/**
	 * Builds an unsaved home_category_feed channel whose data is a JSON object of sourceUrl and
	 * sourceId. CreateFeed builds the same shape for its lookup, so the strings match. A missing
	 * title, tag or sourceId throws JSONException, which is printed, and the partly filled channel
	 * is still returned.
	 */
	private Channel parseJsonFeed(JSONObject j_el, String channel_parent_id, 
			int is_active, Boolean isRequare, int isNew) {

		Channel feed_ch = new Channel();
		try {
			feed_ch.setParentId(Integer.parseInt(channel_parent_id));		
			feed_ch.setIsRoot(0);
			feed_ch.setIsSection(0);
			feed_ch.setType("home_category_feed");
			feed_ch.setTitle(j_el.getString("title"));
			feed_ch.setDescription(j_el.has("description") ? j_el.getString("description") : null);			
			feed_ch.setMetadata(j_el.getString("tag"));
			feed_ch.setIconUri(null);
			JSONObject jObject = new JSONObject();
			jObject.put("sourceUrl", j_el.has("sourceUrl") ? j_el.getString("sourceUrl") : null);
			jObject.put("sourceId", j_el.getString("sourceId"));
			feed_ch.setData(jObject.toString());

			// New feeds take their flag from required: new and required gives 1, new and not
			// required gives 0. Existing feeds keep is_active from getFeedActive. For example, a
			// new optional feed arrives with isActive 1, isNew 1 and ends inactive.
			feed_ch.setIsActive(is_active);
			if (isRequare) {
				feed_ch.setIsRequired(1);
				if (isNew == 1)
					feed_ch.setIsActive(1);
			} else {
				feed_ch.setIsRequired(0);
				if (isNew == 1)
					feed_ch.setIsActive(0);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return feed_ch;
	}
	
	/**
	 * Inserts a feeds row keyed by the integer sourceId, with title taken from tag, and always
	 * active. Without sourceId nothing is written, and a non-numeric sourceId throws, which is
	 * only logged.
	 */
	private void saveJsonFeed(ContentResolver contentResolver, JSONObject feedItemJson) { 

		try {
			int source_id = -1;
			if (feedItemJson.has("sourceId")){
				source_id = feedItemJson.getInt("sourceId");
			}
			
			if (source_id != -1) {

				ContentValues feedValues = new ContentValues();
				feedValues.put("source_id", source_id);
				feedValues.put("title",
						feedItemJson.has("tag") ? feedItemJson.getString("tag") : null);
				feedValues.put("description",
						feedItemJson.has("description") ? feedItemJson.getString("description") : null);
				feedValues.put("is_active", 1);
				feedValues.put("url",
						feedItemJson.has("sourceUrl") ? feedItemJson.getString("sourceUrl") : null);						
						

				contentResolver.insert(CiscoContract.Feeds.CONTENT_URI, feedValues);				
			}
		} catch (Exception err) {
			Log.d("SYNC", "error in channels => " + err.getMessage());
			err.printStackTrace();
		}

	}

	/**
	 * Both fields default to 0, which is what the caller gets when getFeedActive fails before
	 * setting them.
	 */
	static class FeedState{
		public int isActive;
		public int isNew;				
	}
	/**
	 * Looks for a feeds row matching sourceId, tag and sourceUrl. If one is found, a required feed
	 * reports active, otherwise the stored is_active is used, and isNew is 0. If none is found,
	 * the row is inserted and the result is active and new. A missing sourceId is queried as "-1".
	 */
	private FeedState getFeedActive(Context context, JSONObject j_el) 
	{
		Cursor feed_el = null;
		FeedState feed_state = new FeedState();
		
		try {
			int source_id = -1;
			if (j_el.has("sourceId")){
				source_id = j_el.getInt("sourceId");
			}
			
			String sourceUrl = null;
			if (j_el.has("sourceUrl"))
			{
				sourceUrl = j_el.getString("sourceUrl");
			}	
			
			String title = null;
			if (j_el.has("tag")){
				title = j_el.getString("tag");
			}	
			
			feed_el = context.getContentResolver().query(CiscoContract.Feeds.CONTENT_URI,
					new String[] { "is_active" },
					NewsProvider.createFullColumnName("feeds", "source_id") + " = ? AND "+ 
					NewsProvider.createFullColumnName("feeds", "title") + " = ? AND " + 
					NewsProvider.createFullColumnName("feeds", "url") + " = ? ",
					new String[] {String.valueOf(source_id), title, sourceUrl }, null);

			if ((feed_el != null) && (feed_el.getCount() > 0)) {
				if (feed_el.moveToFirst()) {
					boolean isRequare = false;
					if (j_el.has("required")){
						isRequare = j_el.getBoolean("required");
					}					
					if (isRequare)
						feed_state.isActive = 1;
					else
						feed_state.isActive = feed_el.getInt(0);
					
					feed_state.isNew = 0;
				}
			} else {
				saveJsonFeed(context.getContentResolver(), j_el);
				feed_state.isActive = 1;
				feed_state.isNew = 1;
			}
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			if (feed_el != null) {
				feed_el.close();
			}
		}

		return feed_state;
	}

	/**
	 * Returns the stored child channel of channel_parent_id whose metadata equals the tag and
	 * whose data equals the rebuilt JSON. If no such channel exists, it creates and saves one. It
	 * returns null on any exception, or when a non-empty cursor cannot move to its first row.
	 */
	private Channel CreateFeed(Context context, String channel_parent_id,
			JSONObject j_el) 
	{
		Channel feed_ch = null;
		Cursor channelsQuery = null; 

		try {
			String sourceUrl = null;
			if (j_el.has("sourceUrl"))
			{
				sourceUrl = j_el.getString("sourceUrl");
			}		
			
			String sourceId = null;
			if (j_el.has("sourceId"))
				sourceId = j_el.getString("sourceId");

			JSONObject jObject = new JSONObject();
			jObject.put("sourceUrl", sourceUrl);
			jObject.put("sourceId", sourceId);
			
			String tag = null;
			if (j_el.has("tag")){
				tag = j_el.getString("tag");
			}	
			
			// The match is on exact data text, so key order and value types here must stay
			// identical to what parseJsonFeed stores, or each run would create a duplicate
			// channel.
			channelsQuery = context.getContentResolver().query(CiscoContract.Channels.CONTENT_URI, 
					new String[]{"_id"},
					NewsProvider.createFullColumnName("channels", "parent_id") + " = ? AND "+ 
					NewsProvider.createFullColumnName("channels", "metadata") + " = ? AND " + 
					NewsProvider.createFullColumnName("channels", "data") + " = ? ",
					new String[] {channel_parent_id, tag , jObject.toString()}, null);
			
			if (channelsQuery == null || channelsQuery.getCount() <= 0) {
				boolean isRequare = false;
				if (j_el.has("required")){
					isRequare = j_el.getBoolean("required");
				}
				
				FeedState feed_state = getFeedActive(context, j_el);
				feed_ch = parseJsonFeed(j_el, channel_parent_id, feed_state.isActive, isRequare, feed_state.isNew);
				// The new row id is set on the object because execute later uses getId() as the
				// parent of this feed's items.
				int channel_id = feed_ch.saveChannel(context.getContentResolver());
				feed_ch.setId(channel_id);
						
			} else {
				if (channelsQuery.moveToFirst()) {
					int channel_id = channelsQuery.getInt(0);
					feed_ch = new Channel();
					feed_ch.setId(channel_id);
					feed_ch = feed_ch.getChannelByID(context.getContentResolver());					
				}
			}

		} catch (Exception err) {
			err.printStackTrace();
		} finally {			
			if (channelsQuery != null)
				channelsQuery.close();
		}

		return feed_ch;
	}

	/**
	 * Returns false only when the channel with this id already holds exactly this pubDate; a
	 * non-matching row or any exception leaves it true.
	 */
	private boolean IsUpdateFeed(Context context, int id, String pubDate) 
	{
		Cursor news__query = null;
		boolean isUpdate = true;

		try {
			news__query = context.getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
					new String[] { "pubDate" },
					NewsProvider.createFullColumnName("channels", "_id") + " = ? AND "+ 
					NewsProvider.createFullColumnName("channels", "pubDate") + " = ?",
					new String[] { String.valueOf(id), pubDate }, null);

			if (news__query.getCount() > 0)
				isUpdate = false;
			
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			if (news__query != null) {
				news__query.close();
			}
		}

		return isUpdate;
	}

	/**
	 * Replaces every child of the feed channel (channel_parent_id is the feed's own id) with one
	 * channel per item, then stamps pubDate on the feed. A JSONException midway skips the stamp,
	 * so the next run re-parses this feed.
	 */
	private void parseJsonFeedItemsAndSave(Context context, int channel_parent_id,
			JSONObject j_el, String pubDate, String meta, String parent_permissions) {

		try {

			ContentResolver contentResolver = context.getContentResolver();

			// Deleting first keeps repeated refreshes from piling up duplicate items.
			contentResolver.delete(CiscoContract.Channels.CONTENT_URI,
					NewsProvider.createFullColumnName("channels", "parent_id") + " = ?",
					new String[] { String.valueOf(channel_parent_id) });

			JSONArray items = j_el.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject j_item_el = items.getJSONObject(i);

				Channel feed_item_ch = new Channel();

				String date = null;
				if (j_item_el.has("date"))
					date = j_item_el.getString("date");

				// Video dates carry a literal ".000Z" suffix, other feeds a plain "Z". Both are
				// read as UTC and written in the device time zone. For example, on a UTC device
				// "2014-03-05T14:30:00.000Z" becomes
				// "Wed, 05 Mar 2014 14:30:00" plus the zone. A date that fails to parse leaves
				// pubDate unset and the item is still saved.
				if (meta.equals("Video")) {
					feed_item_ch.setType("home_item_video");
					if (date != null) {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
							SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.'000Z'", Locale.US);
							parse.setTimeZone(TimeZone.getTimeZone("UTC"));
							Date result = parse.parse(date);
							feed_item_ch.setPubDate(sdf.format(result));
						} catch (ParseException e) {
							
							e.printStackTrace();
						}
					}

				} else {
					feed_item_ch.setType("home_item_html");
					if (date != null) {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
							SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);						
							parse.setTimeZone(TimeZone.getTimeZone("UTC"));
							Date result = parse.parse(date);
							feed_item_ch.setPubDate(sdf.format(result));
						} catch (ParseException e) {
							
							e.printStackTrace();
						}
					}
				}
				feed_item_ch.setParentId(channel_parent_id);
				feed_item_ch.setIsRoot(0);
				feed_item_ch.setIsSection(0);
				// Items take the home parent's permissions, passed in from execute, rather than
				// the feed channel's.
				feed_item_ch.setPermissions(parent_permissions);	

				feed_item_ch.setTitle(j_item_el.has("title") ? j_item_el.getString("title") : null);

				if (j_item_el.has("thumb")) {
					String _thumb = j_item_el.getString("thumb");
					// A thumb value with fewer than two path segments leaves the icon unset.
					String[] videoPathTokens =_thumb.split("/");
					
					if (videoPathTokens.length >= 2) {
						// the video id is the second-to-last path segment of the thumb url
						_thumb = "http://img.youtube.com/vi/" + videoPathTokens[videoPathTokens.length-2] + "/mqdefault.jpg";
						feed_item_ch.setIconUri(_thumb);
					}
				}

				feed_item_ch.setIsActive(1);
				// Item data prefers contenturl, then link, and falls back to an empty string,
				// never null.
				if (j_item_el.has("contenturl"))
					feed_item_ch.setData(j_item_el.getString("contenturl"));
				else if (j_item_el.has("link"))
					feed_item_ch.setData(j_item_el.getString("link"));
				else
					feed_item_ch.setData("");

				// meta is the feed's tag; a value of "Video" is what selected the video type and
				// date format above.
				feed_item_ch.setMetadata(meta);
				feed_item_ch.saveChannel(context.getContentResolver());

			}
			// Writing lastModified onto the feed channel makes the pubDate check in execute skip
			// this feed until the server's value changes.
			ContentValues newsValues = new ContentValues();
			newsValues.put("pubDate", pubDate);
			contentResolver.update(CiscoContract.Channels.CONTENT_URI, newsValues,
					NewsProvider.createFullColumnName("channels", "_id") + " = ?",
					new String[] { String.valueOf(channel_parent_id) });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
