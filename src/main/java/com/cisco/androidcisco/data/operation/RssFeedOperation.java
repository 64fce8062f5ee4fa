/*
 * Downloads a feed for one channel, parses it as Atom or RSS, and mirrors its items into the
 * channels table through the content resolver. execute reads the URL and parent channel id from
 * the request and calls getFeedsFromWeb, which fetches the body and hands the DOM to parseXml
 * (Atom entries) or parseXmlNew (RSS items). execute then passes the list to syncRssItemsWithDB.
 * The sync uses the is_active column as a mark: the parent's rows are set inactive, matching rows
 * are reactivated, new items are inserted active and leftovers deleted, unless the counts differ,
 * in which case all rows are replaced. Completion is reported by a broadcast, not by the returned
 * bundle.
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
import com.cisco.androidcisco.model.RssItem;
import com.cisco.androidcisco.provider.NewsProvider;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds no fields, so each execute call builds its own connection, parser and content values and
 * nothing carries over between requests.
 */
public final class RssFeedOperation implements RequestService.Operation {

	/**
	 * Any exception from download, parsing or sync is caught here, so callers never see
	 * ConnectionException or DataException from this method.
	 */
	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		String error = null;
		boolean isError = false;
		try {
			String uri = request.getString("URL_DOWNLOAD");
			String rssParentId = request
					.getString("CHANNEL_PARENT_ID");

			// Runs before the sync, so a failed download or malformed document leaves the stored
			// rows untouched.
			List<RssItem> list = getFeedsFromWeb(context, uri);
			// synchronize feed with db
			syncRssItemsWithDB(context, rssParentId, list);

		} catch (Exception e) {

			// Every failure maps to the same user-facing message; the cause is discarded.
			error = "Data can not be loaded at this time. Please try again later.";
			isError = true;

		} finally {

			// Sent from finally, so a broadcast goes out on success and on failure alike; success
			// carries no extras.
			Intent broadcastIntent = new Intent(
					"com.cisco.androidcisco.intent.action.MESSAGE_PROCESSED");

			// Only failures get a result code (0) and the error text, so receivers can tell
			// outcomes apart by whether these extras exist.
			if (isError) {
				broadcastIntent.putExtra(
						"service_receiver_result_code", 0);

				broadcastIntent.putExtra("service.error", error);
			}

			context.sendBroadcast(broadcastIntent);
		}
		// Results reach the UI only through the database and the broadcast above.
		return null;
	}

	private List<RssItem> getFeedsFromWeb(Context context, String uri)
			throws Exception {
		String xml = null;

		// get xml from the uri, retrying once on connection failure
		try {

			NetworkConnection.ConnectionResult connResult = new NetworkConnection(context, uri)
					.execute();
			xml = connResult.body;
		} catch (ConnectionException e) {
			try {

				// Second and last attempt; if it also fails, the wrapped exception reaches execute
				// and produces the error broadcast.
				NetworkConnection.ConnectionResult connResult = new NetworkConnection(context,
						uri).execute();
				xml = connResult.body;
			} catch (ConnectionException connException) {
				throw new Exception(connException);
			}
		}

		ArrayList<RssItem> result = new ArrayList<RssItem>();

		// getting the rss items
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities from the downloaded document
		try {
			dbFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// A parser that rejects these features is only logged, and parsing continues with its
			// defaults.
			e.printStackTrace();
		}
		// A document that is not well-formed raises an exception; other failures yield an empty list.
		try {
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			InputSource is = new InputSource();
			// The body is parsed from a string, so the whole document is held in memory before
			// parsing.
			is.setCharacterStream(new StringReader(xml));
			Document doc = dBuilder.parse(is);
			result = parseXml(doc);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private ArrayList<RssItem> parseXml(Document doc) {
		ArrayList<RssItem> result = new ArrayList<RssItem>();
		doc.getDocumentElement().normalize();

		// Atom feeds are detected by the presence of any entry element anywhere in the document.
		NodeList nList = doc.getElementsByTagName("entry");

		// no Atom entries: fall back to RSS items
		if (nList.getLength() == 0) {

			result = parseXmlNew(doc);
		} else {
			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				// Guards the Element cast; getElementsByTagName returns elements, so in practice
				// every node passes.
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					RssItem newRssItem = new RssItem();

					// An entry lacking title or link throws a NullPointerException here. It is
					// not caught in getFeedsFromWeb, so the whole operation ends in the error
					// broadcast.
					newRssItem.setTitle(eElement
							.getElementsByTagName("title").item(0)
							.getTextContent());

					// published is optional; when absent the item's pubDate stays unset and is
					// stored as whatever RssItem returns by default.
					Node publishedNode = eElement.getElementsByTagName("published")
							.item(0);
					if (publishedNode != null) {
						newRssItem.setPubDate(publishedNode.getTextContent());
					}

					// Atom keeps the URL in the href attribute of the first link element, unlike
					// RSS, where it is the element text.
					newRssItem.setLink(((Element) eElement
							.getElementsByTagName("link").item(0))
							.getAttribute("href"));

					result.add(newRssItem);

				}

			}
		}

		return result;
	}

	/**
	 * Parses RSS item elements; title and link are required as in parseXml, while pubDate is
	 * optional. A document with neither entry nor item elements yields an empty list, which the
	 * sync then treats as a feed with zero items.
	 */
	private ArrayList<RssItem> parseXmlNew(Document doc) {
		ArrayList<RssItem> result = new ArrayList<RssItem>();
		doc.getDocumentElement().normalize();

		NodeList nList = doc.getElementsByTagName("item");

		for (int temp = 0; temp < nList.getLength(); temp++) {

			Node nNode = nList.item(temp);

			if (nNode.getNodeType() == Node.ELEMENT_NODE) {

				Element eElement = (Element) nNode;

				RssItem newRssItem = new RssItem();

				newRssItem.setTitle(eElement.getElementsByTagName("title")
						.item(0).getTextContent());

				newRssItem.setLink(eElement.getElementsByTagName("link")
						.item(0).getTextContent());

				Node pubDateNode = eElement.getElementsByTagName("pubDate")
						.item(0);
				if (pubDateNode != null) {
					newRssItem.setPubDate(pubDateNode.getTextContent());
				}

				result.add(newRssItem);

			}

		}

		return result;
	}

	private int syncRssItemsWithDB(Context context, String rssParentId,
			List<RssItem> feeds) {

		ContentResolver contentResolver = context.getContentResolver();
		Channel rssChannel = new Channel();
		try {
			// If the id is not numeric or the lookup throws, rssChannel keeps the blank Channel
			// created above, so inserted rows get null permissions.
			rssChannel.setId(Integer.valueOf(rssParentId));
			rssChannel = rssChannel.getChannelByID(contentResolver);

		} catch (Exception e) {

		}
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"E, dd MMM yyyy hh:mm:ss z");

		int total_new_count = 0;

		Boolean isDelete = false;
		// Example: 3 stored rows and 4 feed items means all 3 rows are deleted and all 4 items
		// inserted; 3 and 3 means the rows are marked inactive and matched one by one.
		if (feeds.size() != getCountRssItem(context, rssParentId)) {
			deleteAllRss(context, rssParentId);
			isDelete = true;
		} else {
			// Marks every row of this parent inactive; IsExistRssItem reactivates matches, and
			// deleteActiveFalse later removes the rest.
			setActiveFalse(context, rssParentId);
		}

		for (RssItem rssItem : feeds) {
			Log.d("SYNC", "checking rss with title = " + rssItem.getTitle());
			// when the item count is unchanged, check each feed item
			// individually and insert only the missing ones

			if (isDelete == true
					|| IsExistRssItem(context, rssParentId, rssItem.getTitle(),
							rssItem.getLink()) == false) {
				// With duplicate title and link pairs in the feed, the count-mismatch branch
				// inserts both copies, while the matching branch finds the first insert and
				// reactivates it instead of adding a second row.
				try {
					ContentValues cvChannelItem = new ContentValues();

					// write the rss item into channels table
					cvChannelItem.put("parent_id",
							Integer.parseInt(rssParentId));
					cvChannelItem.put("data", rssItem.getLink());
					cvChannelItem.put("title", rssItem.getTitle());
					cvChannelItem.put("type", "rss_item");
					cvChannelItem.put("is_root", 0);
					cvChannelItem.put("is_section", 0);
					cvChannelItem.put("is_expand", 0);
					cvChannelItem.put("is_locked", 0);
					cvChannelItem.putNull("icon_uri");
					cvChannelItem.putNull("subtitle1");
					cvChannelItem.putNull("subtitle2");

					// New rows must be active, or deleteActiveFalse would remove them at the end
					// of the sync.
					cvChannelItem.put("is_active", 1);

					// Each item inherits the parent channel's permissions.
					if (rssChannel.getPermissions() == null) {
						cvChannelItem.putNull("permissions");
					} else {
						cvChannelItem.put("permissions",
								rssChannel.getPermissions());
					}

					cvChannelItem.put("pubDate", rssItem.getPubDate());

					contentResolver.insert(CiscoContract.Channels.CONTENT_URI,
							cvChannelItem);

				} catch (Exception err) {
					// A failed insert skips only that item; the remaining items are still
					// processed.
					Log.d("SYNC",
							"error in rsssync => " + err.getMessage());
					err.printStackTrace();
				}
			}

		}

		// Removes rows not reactivated or inserted in this pass, e.g. a stored item whose title
		// changed: its old row stays inactive and is deleted while the new row survives.
		deleteActiveFalse(context, rssParentId);
		return total_new_count;
	}

	/**
	 * Matches on title, data (link) and parent together, and as a side effect reactivates the
	 * first matching row, so a lookup also marks the row as kept. A query error returns false,
	 * which leads the caller to insert the item.
	 */
	private boolean IsExistRssItem(Context context, String rssParentId,
			String itemTitle, String itemUri) {
		boolean result = false;
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursorMessages = null;

		try {
			cursorMessages = contentResolver
					.query(CiscoContract.Channels.CONTENT_URI,
							new String[] { "_id" },
							NewsProvider.createFullColumnName("channels",
									"title")
									+ " = ? AND "
									+ NewsProvider.createFullColumnName(
											"channels",
											"data")
									+ " = ? AND "
									+ NewsProvider.createFullColumnName(
											"channels",
											"parent_id")
									+ " = ?",
							new String[] { itemTitle, itemUri, rssParentId },
							null);

			if (cursorMessages.getCount() > 0) {
				result = true;
				cursorMessages.moveToFirst();
				int channelItemId = cursorMessages.getInt(0);
				setActiveTrue(context, String.valueOf(channelItemId));
			}

		} catch (Exception err) {
			Log.d("SYNC", "error in rsssync => " + err.getMessage());
			err.printStackTrace();
		} finally {
			if (cursorMessages != null) {
				cursorMessages.close();
			}
		}
		return result;
	}

	/**
	 * Counts rows under the parent; a failed query yields 0, which with a non-empty feed sends the
	 * sync into the delete-all branch.
	 */
	private int getCountRssItem(Context context, String rssParentId) {
		int result = 0;
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursorMessages = null;

		try {
			cursorMessages = contentResolver
					.query(CiscoContract.Channels.CONTENT_URI,
							new String[] { "_id" },
							NewsProvider.createFullColumnName("channels",
									"parent_id")
									+ " = ?",
							new String[] { rssParentId }, null);

			if (cursorMessages.getCount() > 0) {
				result = cursorMessages.getCount();

			}

		} catch (Exception err) {
			Log.d("SYNC", "error in rsssync => " + err.getMessage());
			err.printStackTrace();
		} finally {
			if (cursorMessages != null) {
				cursorMessages.close();
			}
		}
		return result;
	}

	/**
	 * Deletes every row of the parent regardless of is_active; errors are only logged.
	 */
	private void deleteAllRss(Context context, String rssParentId) {

		try {
			context.getContentResolver()
					.delete(CiscoContract.Channels.CONTENT_URI,
							NewsProvider.createFullColumnName("channels",
									"parent_id")
									+ " = ?",
							new String[] { rssParentId });

		} catch (Exception err) {
			Log.d("SYNC", "error in rsssync => " + err.getMessage());
			err.printStackTrace();
		}

	}

	private void setActiveFalse(Context context, String rssParentId) {

		// SET FALSE TO ALL ITEMS OF THE PARENT
		try {
			ContentValues values = new ContentValues();
			values.put("is_active", 0);
			context.getContentResolver().update(
					CiscoContract.Channels.CONTENT_URI,
					values,
					NewsProvider.createFullColumnName("channels",
							"parent_id") + " = ?",
					new String[] { rssParentId });
		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	/**
	 * The value 0 is passed as a string argument to match the is_active flag set by
	 * setActiveFalse.
	 */
	private void deleteActiveFalse(Context context, String rssParentId) {
		try {

			context.getContentResolver()
					.delete(CiscoContract.Channels.CONTENT_URI,
							NewsProvider.createFullColumnName("channels",
									"parent_id")
									+ " = ? AND "
									+ NewsProvider.createFullColumnName(
											"channels",
											"is_active") + " = ?",
							new String[] { rssParentId, String.valueOf(0) });

		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	/**
	 * Targets one row by _id rather than by parent, so only the matched item is reactivated.
	 */
	private void setActiveTrue(Context context, String channelId) {
		try {
			ContentValues values = new ContentValues();
			values.put("is_active", 1);
			context.getContentResolver().update(
					CiscoContract.Channels.CONTENT_URI,
					values,
					NewsProvider.createFullColumnName("channels",
							"_id") + " = ?",
					new String[] { channelId });
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Percent-encodes hyphens and pipes after trimming; example: " a-b|c " becomes "a%2Db%7Cc". A
	 * null input makes both steps throw, both exceptions are caught, and null is returned.
	 */
	public String convertURL(String value) {
		String response = null;

		try {
			value = value.trim();
		} catch (Exception err) {

		}
		try {
			response = value.replace("-", "%2D");
			response = response.replace("|", "%7C");
			response = new String(response);
		} catch (Exception err) {
			err.printStackTrace();
		}

		return response;

	}

}
