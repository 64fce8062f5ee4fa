/*
 * Fetches one page of videos for a parent channel from the Brightcove library search API and
 * mirrors them into the channels content provider as child "video_item" rows, then broadcasts how
 * many items were usable, or an error message. execute copies the request parameters into instance
 * fields, connect decides whether to fetch at all and runs the HTTP GET, and parseJson writes the
 * rows. On page zero, parseJson either deletes every child of the parent or marks them all
 * inactive; rows matched again are reactivated, and rows still inactive are deleted at the end.
 * connect may reset pageNumber, and parseJson then reads that field, so the order execute,
 * connect, parseJson matters.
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
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoListOperation implements RequestService.Operation {

	/**
	 * Extra "all" search term added to the query; null and the literal string "null" both mean no
	 * term.
	 */
	String searchOptions;
	String tags;
	boolean isLoadMore = false;
	/**
	 * Page to fetch; connect can reset it to zero, and that switches parseJson into its page-zero
	 * reconciliation.
	 */
	int pageNumber = 0;

	/**
	 * Always returns null; the caller learns the outcome only from the broadcast sent in the
	 * finally block.
	 */
	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		Intent broadcastIntent = null;
		int count = 0;
		String error = null;
		try {
			// Get all parameters
			final String tags = request.getString("TAGS");
			final String token = request.getString("TOKEN");
			final String channelParentId = request.getString("CHANNEL_PARENT_ID");

			this.tags = tags;
			pageNumber = request.getInt("PAGE_NUMBER");
			isLoadMore = request.getBoolean("IS_LOAD_MORE");
			searchOptions = request.getString("search_options");

			// connect
			final JSONObject jsonObject = connect(context, tags, token, channelParentId);

			// parse json
			if (jsonObject != null)
				count = parseJson(context, channelParentId, jsonObject);


		} catch (ConnectionException e) {
			error = "An internet connection is not available. Try again later.";
		} catch (Exception e) {
			error = "Data can not be loaded at this time. Please try again later.";
		} finally {

			// Notify caller the result of the request we treated
			broadcastIntent = new Intent("com.cisco.androidcisco.intent.action.VideoBroadcastReceiver");
			// count stays 0 when connect returned null or when an exception escaped before
			// parseJson returned.
			broadcastIntent.putExtra("com.cisco.androidcisco.intent.action.param_count", count);
			if (error != null) {
				// The result code and error text are added only on failure, so a successful
				// broadcast carries just the count.
				broadcastIntent.putExtra("service_receiver_result_code", 0);
				broadcastIntent.putExtra("service.error", error);
			}
			context.sendBroadcast(broadcastIntent);
		}

		return null;
	}


	public JSONObject connect(Context context, String tags, String token,
			String channelParentId) throws ConnectionException {

		String server_url = "https://api.brightcove.com/services/library";
		JSONObject json = null;
		// A non-zero page that is not a load-more counts as a refresh request. Example: pageNumber
		// 2, stored pubDate 5,000,000 ms old, more than 3,600,000, so page zero is fetched and
		// reconciled. If it is only 1,800,000 ms old, no request is sent and null is returned.
		if (pageNumber != 0 && !isLoadMore) {
			long d1 = System.currentTimeMillis();
			try {
				String lastModified = getLastModified(context, channelParentId);
				long d2 = Long.parseLong(lastModified);
				// 1 hour => 3600000 milliseconds
				if ((d1 - d2) > 3600000) {
					pageNumber = 0;
				}
			} catch (Exception e) {
				// A missing pubDate makes Long.parseLong fail, so it is treated as stale and the
				// first page is refetched.
				pageNumber = 0;
			}
		}

		// Only page zero or an explicit load-more sends a request.
		if ((pageNumber == 0 || isLoadMore)) {
			if (!server_url.endsWith("?"))
				server_url += "?";

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("sort_by", "PUBLISH_DATE:DESC"));

			params.add(new BasicNameValuePair("command", "search_videos"));

			params.add(new BasicNameValuePair("media_delivery", "default"));
			params.add(new BasicNameValuePair("get_item_count", "true"));
			String requiredFields = "id,name,length,thumbnailURL,shortDescription,publishedDate,playsTotal,videoStillURL,FLVURL";
			params.add(new BasicNameValuePair("video_fields", requiredFields));

			params.add(new BasicNameValuePair("page_number", String
					.valueOf(pageNumber)));
			params.add(new BasicNameValuePair("page_size", String
					.valueOf(20)));
			params.add(new BasicNameValuePair("token", token));
			// Each comma-separated tag becomes its own "all" term; for example, "a,b" yields
			// all=tag:a and all=tag:b, which are form-encoded below.
			String[] arrayTags = tags.split(",");
			for (String tag : arrayTags) {
				params.add(new BasicNameValuePair("all", "tag:" + tag));
			}
			if (searchOptions != null && !searchOptions.equals("null")) {
				params.add(new BasicNameValuePair("all", searchOptions));
			}
			// format form-encodes every pair as UTF-8 and joins them with "&".
			String queryString = URLEncodedUtils.format(params, "utf-8");
			server_url += queryString;
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(server_url);

			HttpResponse response;
			try {
				response = httpclient.execute(request);
				HttpEntity responseEntity = response.getEntity();
				// json stays null when there is no entity, the body is not a JSON object, or the
				// request fails; execute then skips parsing and reports count 0 with no error.
				if (responseEntity != null) {
					try {
						json = new JSONObject(EntityUtils.toString(response
								.getEntity(), "UTF-8"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				// Releases the client's connections whether the request succeeded or not.
				httpclient.getConnectionManager().shutdown();
			}
		}

		return json;
	}

	/**
	 * Returns the number of items that passed hasRequiredFields, whether they were inserted or
	 * already present; a JSONException aborts the rest of the loop, but the count reached so far
	 * is still returned.
	 */
	private int parseJson(Context context, String channelParentId,
			JSONObject jsonObject) {
		int count = 0;
		try {
			

			JSONArray jArray = jsonObject.getJSONArray("items");
			Channel channel_parent = new Channel();
			try {
				// If the id is not numeric or the lookup throws, channel_parent stays the bare
				// Channel with only its id set, and its permissions and default image are copied
				// to new rows.
				channel_parent.setId(Integer.valueOf(channelParentId));
				channel_parent = channel_parent
						.getChannelByID(context.getContentResolver());
			} catch (Exception e) {
			}
			Boolean isDeleteOldData = false;
			// Reconciliation runs only for page zero, including a page reset to zero by connect.
			if (pageNumber == 0) {
				// The API's total_count is stored on the parent row. A missing total_count throws
				// JSONException, which skips this whole parse.
				setVideoCount(context, channelParentId, jsonObject.getInt("total_count"));
				// This timestamp is what getLastModified reads for the one-hour staleness check.
				updateLastModified(context, String.valueOf(System
						.currentTimeMillis()), channelParentId);
				int countVideoItems = getCountVideoItem(context, channelParentId);
				// Compares all stored children with this page's length. Example: 20 stored and 18
				// returned means delete everything and insert all 18 without lookups. 20 stored
				// and 20 returned means mark all inactive and let matches reactivate.
				if (countVideoItems != jArray.length()) {
					isDeleteOldData = true;
					deleteAll(context, channelParentId);
				} else {
					setActiveFalse(context, channelParentId);
				}

			}
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject obj = jArray.getJSONObject(i);
				// Items missing any required field are neither counted nor stored.
				if (!hasRequiredFields(obj))
					continue;
				count++;

				// The serialized dataObject is both stored as the row's data and used as the match
				// key in IsExistVideoItem.
				JSONObject dataObject = new JSONObject();
				dataObject.put("id", obj.getLong("id"));
				dataObject.put("shortDescription", obj
						.getString("shortDescription"));
				dataObject.put("length", obj.getInt("length"));
				dataObject.put("videoUrl", obj.getString("FLVURL"));

				// After deleteAll, nothing can match, so the lookup is skipped.
				boolean isExistVideoItem = isDeleteOldData ? false
						: IsExistVideoItem(context, channelParentId, obj
								.getString("name"), dataObject.toString());
				if (isExistVideoItem) {

				} else {
					Channel channel = new Channel();
					channel.setParentId(Integer.parseInt(channelParentId));
					channel.setIsRoot(0);
					channel.setIsSection(0);
					channel.setType("video_item");
					channel.setTitle(obj.getString("name"));
					try {
						// A missing or non-numeric playsTotal is stored as 0.
						channel.setCount(obj.getInt("playsTotal"));
					} catch (JSONException e) {
						channel.setCount(0);
					}

					channel.setIconUri(obj.getString("videoStillURL"));
					channel.setData(dataObject.toString());

					channel.setIsActive(1);
					channel.setPermissions(channel_parent.getPermissions());
					channel.setPubDate(obj.getString("publishedDate"));
					channel.setImageDefault(channel_parent.getImageDefault());
					channel.saveChannel(context.getContentResolver());
				}

			}
			// Runs for every page. After setActiveFalse on page zero, it removes the children the
			// response no longer contains.
			deleteActiveFalse(context, channelParentId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Probes all seven fields that parseJson reads without a fallback; a getter throws
	 * JSONException when a key is missing or cannot be coerced to the type.
	 */
	private boolean hasRequiredFields(JSONObject obj) {
		try {
			obj.getLong("id");
			obj.getString("shortDescription");
			obj.getInt("length");
			obj.getString("FLVURL");
			obj.getString("name");
			obj.getString("videoStillURL");
			obj.getString("publishedDate");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * A row matches only when title, serialized data and parent id are all equal. The first match
	 * is set active again. A failed query is logged and reported as not existing, so the item is
	 * inserted.
	 */
	private boolean IsExistVideoItem(Context context, String parentId,
			String title, String data) {
		boolean exist = false;
		Cursor c = null;

		try {
			c = context.getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
					new String[] { "_id" },
					NewsProvider.createFullColumnName("channels",
							"title")
							+ " = ? AND "
							+ NewsProvider.createFullColumnName("channels",
									"data") + " = ? AND "
							+ NewsProvider.createFullColumnName("channels",
									"parent_id") + " = ?",
					new String[] { title, data, parentId }, null);
			if (c.getCount() > 0) {
				exist = true;
				c.moveToFirst();
				int id = c.getInt(0);
				setActiveTrue(context, String.valueOf(id));
			}

		} catch (Exception err) {
			Log.d("SYNC", "error in rsssync => " + err.getMessage());
			err.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return exist;
	}

	/**
	 * Counts every row under the parent, whatever its type, and returns 0 if the query fails.
	 */
	private int getCountVideoItem(Context context, String parentId) {
		int count = 0;
		Cursor c = null;

		try {
			c = context.getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
					new String[] { "_id" },
					NewsProvider.createFullColumnName("channels",
							"parent_id") + " = ?",
					new String[] { parentId },
					null);
			if (c.getCount() > 0) {
				count = c.getCount();
			}

		} catch (Exception err) {
			Log.d("SYNC", "error in rsssync => " + err.getMessage());
			err.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return count;
	}

	/**
	 * Marks every child of the parent inactive, so only rows matched again by IsExistVideoItem
	 * survive deleteActiveFalse.
	 */
	private void setActiveFalse(Context context, String parentId) {
		Cursor c = null;
		try {
			ContentValues subscriptionvalues = new ContentValues();
			subscriptionvalues.put("is_active", 0);
			context.getContentResolver().update(CiscoContract.Channels.CONTENT_URI,
					subscriptionvalues,
					NewsProvider.createFullColumnName("channels",
							"parent_id") + " = ?",
					new String[] { parentId });

		} catch (Exception err) {

			err.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

	}

	/**
	 * Deletes the parent's children whose is_active is 0, passed as the string "0".
	 */
	private void deleteActiveFalse(Context context, String parentId) {
		Cursor c = null;
		try {
			context.getContentResolver().delete(CiscoContract.Channels.CONTENT_URI,
					NewsProvider.createFullColumnName("channels",
							"parent_id")
							+ " = ? AND "
							+ NewsProvider.createFullColumnName("channels",
									"is_active") + " = ?",
					new String[] { parentId, String.valueOf(0) });

		} catch (Exception err) {

			err.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

	}

	/**
	 * Deletes every row whose parent_id matches, whatever its type.
	 */
	private void deleteAll(Context context, String parentId) {
		Cursor c = null;
		try {
			context.getContentResolver().delete(CiscoContract.Channels.CONTENT_URI,
					NewsProvider.createFullColumnName("channels",
							"parent_id")
							+ " = ? ",
					new String[] { parentId });

		} catch (Exception err) {

			err.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

	}

	private void setActiveTrue(Context context, String channelId) {
		Cursor c = null;
		try {
			ContentValues subscriptionvalues = new ContentValues();
			subscriptionvalues.put("is_active", 1);
			context.getContentResolver().update(CiscoContract.Channels.CONTENT_URI,
					subscriptionvalues,
					NewsProvider.createFullColumnName("channels",
							"_id") + " = ?",
					new String[] { channelId });

		} catch (Exception err) {

			err.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

	}
	/**
	 * channelId here is the parent channel's id, so the total is written to the parent row's count
	 * column.
	 */
	private void setVideoCount(Context context, String channelId, int count){
		Cursor c = null;
		try {
			ContentValues subscriptionvalues = new ContentValues();
			subscriptionvalues.put("count", count);
			context.getContentResolver().update(CiscoContract.Channels.CONTENT_URI,
					subscriptionvalues,
					NewsProvider.createFullColumnName("channels",
							"_id") + " = ?",
					new String[] { channelId });

		} catch (Exception err) {

			err.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Stores the fetch time as milliseconds in the parent row's pubDate column.
	 */
	private void updateLastModified(Context context, String lastmodified,
			String id) {
		try {
			ContentResolver contentResolver = context.getContentResolver();

			ContentValues contentValues = new ContentValues();
			contentValues.put("pubDate", lastmodified);
			contentResolver.update(CiscoContract.Channels.CONTENT_URI, contentValues,
					NewsProvider.createFullColumnName("channels",
							"_id") + " = ?", new String[] { id });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when no row matches or the query fails, and connect then treats the data as
	 * stale.
	 */
	private String getLastModified(Context context, String id) {
		String lastModified = null;
		Cursor cursor = null;
		ContentResolver contentResolver = context.getContentResolver();

		try {
			cursor = contentResolver.query(CiscoContract.Channels.CONTENT_URI,
					new String[] { "pubDate" },
					NewsProvider.createFullColumnName("channels",
							"_id") + " = ?",
					new String[] { id }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				lastModified = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return lastModified;
	}
}
