/*
 * Loads a JSON feed whose header and items sit under a top-level value object. It keeps the header
 * as one home_category channel under a given parent and replaces that channel's children with one
 * row per item. execute fetches the body, builds the header with parseJsonNews and looks up the
 * existing row with getNewsId. Only when no row exists, or IsUpdateNews sees a new pubDate, does
 * it write the header via syncNewsWithDB and then the items via parseJsonNewsItemsAndSave. The
 * stored pubDate decides whether later runs do work, so a failed item pass resets it to NULL, and
 * a broadcast ends every run with error extras only on failure.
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
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a datadroid RequestService operation; results reach callers only through the database
 * and the broadcast, since execute returns null.
 */
public final class HomeListOperation2 implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {

		String messageError = null;

		try {

			final String urlDownload = request.getString("URL_DOWNLOAD");
			final String strParentId = request.getString("CHANNEL_PARENT_ID");

			final NetworkConnection networkConnection = new NetworkConnection(context, urlDownload);
			NetworkConnection.ConnectionResult result;
			try {
				result = networkConnection.execute();
			} catch (ConnectionException e) {

				// retry once before giving up
				try {
					result = new NetworkConnection(context, urlDownload).execute();
				} catch (ConnectionException e2) {
					// A second failure is wrapped in a plain Exception, so it reaches the general
					// catch and its generic message rather than the connection message.
					throw new Exception(e2);
				}
			}

			JSONObject jsonObject = new JSONObject(result.body);

			// Prints the whole parsed feed, indented by four spaces, to standard output on every
			// run.
			System.out.println("Operation params json HOME = " + jsonObject.toString(4));

			// parseJsonNews throws on a malformed header, so nothing is written to the database in
			// that case and the general catch supplies the message.
			Channel newsChannel = parseJsonNews(jsonObject, strParentId);

			int homeChannelId = getNewsId(context, strParentId);
			// The -1 test comes first, so IsUpdateNews runs only for an existing row; a
			// value.pubDate equal to the stored one skips both writes.
			if (homeChannelId == -1
					|| IsUpdateNews(context, homeChannelId,
							newsChannel.getPubDate())) {

				// After an insert, this is the new row id that the items need as their parent_id.
				homeChannelId = syncNewsWithDB(context, newsChannel,
						homeChannelId);
				try {
					parseJsonNewsItemsAndSave(context, homeChannelId, jsonObject,
							strParentId);
				} catch (RuntimeException e) {
					// Clearing pubDate stores NULL, so on the next run IsUpdateNews finds no
					// matching row and the items are rewritten.
					newsChannel.setPubDate(null);
					syncNewsWithDB(context, newsChannel, homeChannelId);
					throw e;
				}
			}
		} catch (ConnectionException e) {
			messageError = "An internet connection is not available. Try again later.";
		} catch (Exception e) {
			// example java.lang.IllegalArgumentException,
			// java.net.UnknownHostException, ...
			messageError = "Data can not be loaded at this time. Please try again later.";
		} finally {
			// Sent after success and failure alike; only a failure adds result code 0 and the
			// service.error text.
			Intent intent = new Intent("com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");
			if (messageError != null) {
				intent.putExtra("service_receiver_result_code",
						0);
				intent.putExtra("service.error", messageError);
			}
			context.sendBroadcast(intent);
		}
		return null;
	}

	/**
	 * A missing "value" or missing key throws a RuntimeException out of this method. A non-numeric
	 * parent id throws NumberFormatException out of this method.
	 */
	private Channel parseJsonNews(JSONObject jsonObjectNews,
			String strChannelParentId) {
		Channel newsChannel = new Channel();
		try {
			// title, link and pubDate come from the value object; the remaining fields are fixed.
			JSONObject jsonObject = jsonObjectNews.getJSONObject("value");
			newsChannel.setParentId(Integer.parseInt(strChannelParentId));
			newsChannel.setIsRoot(0);
			newsChannel.setIsSection(0);
			newsChannel.setType("home_category");
			newsChannel.setTitle(jsonObject.getString("title"));
			newsChannel.setIconUri(null);
			newsChannel.setData(jsonObject.getString("link"));
			newsChannel.setIsActive(1);
			newsChannel.setPubDate(jsonObject.getString("pubDate"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return newsChannel;
	}

	/**
	 * Returns the _id of the first home_category row under this parent, or -1 when none exists or
	 * the query throws; the cursor is always closed.
	 */
	private int getNewsId(Context context, String strParentId) {
		int newsId = -1;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					CiscoContract.Channels.CONTENT_URI,
					new String[] { "_id" },
					NewsProvider.createFullColumnName(
							"channels",
							"parent_id")
							+ " = ? AND "
							+ NewsProvider.createFullColumnName(
									"channels",
									"type") + " = ?",
					new String[] { strParentId,
							"home_category" }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				newsId = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return newsId;
	}

	/**
	 * Returns false only when row newsId already stores exactly strNewsDate; no match or a failed
	 * query gives true, so errors lead to a rewrite, and the early return still closes the cursor.
	 */
	private boolean IsUpdateNews(Context context, int newsId, String strNewsDate) {
		boolean result = true;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					CiscoContract.Channels.CONTENT_URI,
					new String[] { "pubDate" },
					NewsProvider.createFullColumnName(
							"channels",
							"_id")
							+ " = ? AND "
							+ NewsProvider.createFullColumnName(
									"channels",
									"pubDate") + " = ?",
					new String[] { String.valueOf(newsId), strNewsDate }, null);
			if (cursor.getCount() > 0) {
				return false;
			} else {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Updates by _id when newsId is not -1, otherwise inserts and returns the new id. A null or
	 * literal null string for data or pubDate is stored as SQL NULL. On any exception the error is
	 * logged and the incoming newsId, -1 for a failed insert, is returned.
	 */
	private int syncNewsWithDB(Context context, Channel newsChannel, int newsId) {
		try {
			ContentValues values = new ContentValues();
			values.put("parent_id",
					newsChannel.getParentId());
			values.put("title", newsChannel.getTitle());
			values.put("type", newsChannel.getType());
			values.put("is_root",
					newsChannel.getIsRoot());
			values.put("is_section",
					newsChannel.getIsSection());
			values.put("is_expand",
					newsChannel.getIsExpand());
			values.put("is_locked",
					newsChannel.getIsLocked());
			values.putNull("icon_uri");
			values.putNull("subtitle1");
			values.putNull("subtitle2");

			if (newsChannel.getData() != null
					&& !newsChannel.getData().equals("null")) {
				values.put("data", newsChannel.getData());
			} else {
				values.putNull("data");
			}

			values.put("is_active",
					newsChannel.getIsActive());
			if (newsChannel.getPubDate() != null
					&& !newsChannel.getPubDate().equals("null")) {
				values.put("pubDate", newsChannel.getPubDate());
			} else {
				values.putNull("pubDate");
			}

			if (newsId != -1) {
				context.getContentResolver().update(
						CiscoContract.Channels.CONTENT_URI,
						values,
						NewsProvider
								.createFullColumnName(
										"channels",
										"_id") + " = ?",
						new String[] { String.valueOf(newsId) });
			} else {
				// the new row id is the last segment of the returned uri
				Uri uriTemp = context.getContentResolver().insert(
						CiscoContract.Channels.CONTENT_URI, values);
				String rowId = uriTemp.getPath();
				String[] strId = rowId.split("/");
				// For example, a path such as /channels/42 yields 42 as its last element and thus
				// id 42.
				rowId = strId[strId.length - 1];
				newsId = Integer.parseInt(rowId);
			}
		} catch (Exception e) {
			Log.d("SYNC", "error in rsssync => " + e.getMessage());
			e.printStackTrace();
		}
		return newsId;
	}

	/**
	 * Every existing child of the home row is deleted first, then items are saved one by one. A
	 * JSONException stops the loop after the items already saved, and is thrown on as a
	 * RuntimeException.
	 */
	private void parseJsonNewsItemsAndSave(Context context, int resultNewsId,
			JSONObject jsonObjectNews, String strChannelParentId) {
		try {
			// Get from DB parent channel
			Channel cloneNewsChannel = new Channel();
			// The parent channel is loaded only so its permissions can be copied onto each item.
			cloneNewsChannel.setId(Integer.valueOf(strChannelParentId));
			cloneNewsChannel = cloneNewsChannel
					.getChannelByID(context.getContentResolver());

			JSONObject jsonObject = jsonObjectNews.getJSONObject("value");
			JSONObject jsonObjectTemp;
			ContentResolver cr = context.getContentResolver();
			// The delete runs before the items array is read, so a bad items array still leaves
			// the home row with no children.
			cr.delete(
					CiscoContract.Channels.CONTENT_URI,
					NewsProvider.createFullColumnName(
							"channels",
							"parent_id") + " = ?",
					new String[] { String.valueOf(resultNewsId) });
			JSONArray itemsArray = jsonObject.getJSONArray("items");
			for (int i = 0; i < itemsArray.length(); i++) {
				jsonObjectTemp = itemsArray.getJSONObject(i);
				Channel localChannel = new Channel();
				localChannel.setParentId(resultNewsId);
				localChannel.setIsRoot(0);
				localChannel.setIsSection(0);
				localChannel.setTitle(jsonObjectTemp.getString("title"));
				localChannel.setIconUri(null);
				localChannel.setIsActive(1);
				localChannel.setPermissions(cloneNewsChannel.getPermissions());

				// y:published is required on every item; if it is absent, a JSONException ends the
				// loop.
				JSONObject jsonObjectPublished = jsonObjectTemp
						.getJSONObject("y:published");

				// utime is in seconds
				SimpleDateFormat sdf = new SimpleDateFormat(
						"E, dd MMM yyyy HH:mm:ss z", Locale.US);
				// The seconds are parsed in base 10 and scaled to milliseconds, then formatted in
				// the default time zone. For example, utime 86400 becomes 86400000 ms, which with
				// a UTC default formats as Fri, 02 Jan 1970 00:00:00 followed by the zone name. A
				// non-numeric utime throws NumberFormatException, which reaches execute as a
				// RuntimeException.
				localChannel.setPubDate(sdf.format(new Date(Long
						.parseLong(jsonObjectPublished.getString("utime"), 10) * 1000)));
				// Here id alone marks a video, so an item with id but no media:group throws a
				// JSONException instead of falling back to HTML.
				if (jsonObjectTemp.has("id")) {
					localChannel
							.setType("home_item_video");
					JSONObject jsonObjectMediaGroup = jsonObjectTemp
							.getJSONObject("media:group");
					JSONArray jsonArrayTemp = jsonObjectMediaGroup
							.getJSONArray("media:thumbnail");
					// the video id is the second-to-last segment of the thumbnail url
					String thumbnailUrl = jsonArrayTemp.getJSONObject(0)
							.getString("url");
					String[] thumbnailPathArray = thumbnailUrl.split("/");
					// For a url a/b/abc/default.jpg, the split gives [a, b, abc, default.jpg], and
					// index length-2 picks abc.
					String thumbnailPath = thumbnailPathArray[thumbnailPathArray.length - 2];
					localChannel
							.setIconUri("http://img.youtube.com/vi/"
									+ thumbnailPath + "/mqdefault.jpg");

					// Save content, video url and link as JSON in data
					JSONObject jsonObjectData = new JSONObject();
					jsonObjectData.put("content",
							jsonObjectTemp.getString("content:encoded"));
					jsonArrayTemp = jsonObjectMediaGroup
							.getJSONArray("media:content");
					// The video url is taken from the third media:content entry; fewer entries end
					// the loop with a JSONException.
					jsonObjectData.put("videoUrl", jsonArrayTemp
							.getJSONObject(2).getString("url"));
					jsonObjectData.put("link",
							jsonObjectTemp.getString("link"));
					localChannel.setData(jsonObjectData.toString());
				} else {
					localChannel.setType("home_item_html");
					localChannel.setIconUri(null);

					// link is required for HTML items; without it, the item pass fails.
					String dataUrl = jsonObjectTemp.getString("link");
					localChannel.setData(dataUrl);
				}
				localChannel.saveChannel(context.getContentResolver());
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Rethrowing unchecked lets execute catch it and reset the stored pubDate.
			throw new RuntimeException(e);
		}
	}
}
