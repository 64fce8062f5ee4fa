/*
 * Saves items for offline reading and removes them again. Save checks the url and the network,
 * keeps its arguments in shared fields, and calls SaveData, which builds one shared ContentValues
 * row for the saved table. Html and epub items then go to the background SaveFileTask. Other types
 * go to SaveFile, which queues downloads with the system DownloadManager. Both paths insert the
 * row and set is_save to 1 on the matching channel. Delete runs DeleteFileTask, which removes the
 * stored files and the row, then sets is_save back to 0.
 */
package com.cisco.androidcisco.myofflinefiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.cisco.androidcisco.CiscoApplication;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.fragment.MainFragment;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.NetHelper;
import com.cisco.androidcisco.video.VideoURL;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyOfflineFile {

	/**
	 * Every insert, query, update and delete on the saved and channels providers goes through this
	 * resolver.
	 */
	ContentResolver contResolver;
	/**
	 * The first queued download creates this receiver and registers it on the activity if one is
	 * set. Once it is non-null it is never replaced, so later downloads reuse it.
	 */
	private DownloadBroadcastReceiver receiver;

	/**
	 * Null with the one-argument constructor. Then createToast shows nothing, no progress dialog
	 * is made, and SaveFileDownloadManager returns error_writing.
	 */
	Activity activity = null;
	MenuItem itemSave = null;
	MenuItem itemDelete = null;
	/**
	 * Set by Delete. When true, a successful delete finishes the activity and clears the flag.
	 */
	Boolean isFinish = false;
	WebView webView;

	public MyOfflineFile(ContentResolver resolver) {
		contResolver = resolver;
	}

	public MyOfflineFile(Activity act, ContentResolver resolver) {
		contResolver = resolver;
		activity = act;
	}

	public void setMenuItem(MenuItem itSave, MenuItem itDelete) {
		itemSave = itSave;
		itemDelete = itDelete;
	}

	public void setWebView(WebView view) {
		webView = view;
	}

	/**
	 * Copies of the latest Save arguments. Delete also overwrites id, and SaveFile and
	 * SaveFileTask.onPostExecute read it to update the channel.
	 */
	String id, url, title, thumbnail, content, type, date, typeContent,
			permissions;

	/**
	 * Saves only when url is non-null and a network is connected; otherwise it shows a toast.
	 * SendBookmarkSave runs as soon as SaveData returns, so it runs whether or not a background
	 * save later succeeds.
	 */
	public void Save(String idP, String urlP, String titleP, String thumbnailP,
			String dateP, String typeP, String contentP, String typeContentP,
			String permissionsP) {

		id = idP;
		url = urlP;
		title = titleP;
		thumbnail = thumbnailP;
		date = dateP;
		type = typeP;
		content = contentP;
		typeContent = typeContentP;
		permissions = permissionsP;

		if (url != null) {

			Boolean isInternet = NetHelper.isNetworkConnected();

			if (isInternet) {

				SaveData(id, url, title, thumbnail, date, type, content, typeContent, permissions);
				GAManager.SendBookmarkSave(activity, title);

			} else {

				if (activity != null) {
					Toast.makeText(activity,
							activity.getResources().getString(
									R.string.internet_error),
							Toast.LENGTH_LONG).show();
				}
			}
		} else {

			createToast(CiscoApplication.getContext().getResources()
					.getString(R.string.url_not_found));
		}
	}

	/**
	 * Drops the message when no activity is set.
	 */
	private void createToast(String text) {
		if (activity != null) {
			Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The row for the saved table. SaveData creates it, and SaveFileTask or SaveFile add path,
	 * filename, thumb_filename and active before inserting. Because it is shared, it always
	 * belongs to the most recent SaveData call.
	 */
	ContentValues values;

	/**
	 * Builds the row, then picks a path by type: html and epub run SaveFileTask in the background,
	 * and every other type runs SaveFile on the calling thread. Date is today's date (month name,
	 * two-digit day, four-digit year, US English), not the dateP given to Save. type must be
	 * non-null, since equals is called on it.
	 */
	public void SaveData(String id, String url, String title,
			String thumbnail, String date, String type, String content, String typeContent, String permissions) {

		values = new ContentValues();
		values.put("news_id", id);
		values.put("url", url);
		values.put("title", title);
		values.put("thumbnail_url", thumbnail);
		values.put("type", type);
		// user_type is stored as SQL NULL, not left out, when permissions is null.
		if(permissions!=null){
			values.put("user_type", permissions);
		} else {
			values.putNull("user_type");
		}		
		// epub rows get no content column, because for epub content holds the file location that
		// becomes the task URL below.
		if(!type.equals("epub")){
			values.put("content", content);	
		}
		values.put("type_content", typeContent);

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MMMM dd yyyy",
				Locale.US);
		String formattedDate = df.format(c.getTime());
		values.put("Date", formattedDate);

		if (type.equals("html") || type.equals("epub")) {
			
			// A dialog is created only when there is an activity. Without one, mProgressDialog
			// keeps its earlier value, which is null on a new instance.
			if(activity!=null){
				mProgressDialog = new ProgressDialog(activity);
			}
			if (mProgressDialog != null) {
				mProgressDialog.setMessage(CiscoApplication.getContext()
						.getResources().getString(R.string.loading_html));
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setCancelable(false);
			}

			// For html the task gets the page url; for epub it gets content, a local file path.
			String s = url;
			if (type.equals("epub")) {
				s = content;
			}

			final SaveFileTask downloadTask = new SaveFileTask(s, type, thumbnail);
			downloadTask.execute();

			// The dialog is not cancelable by the user, so this listener runs only if cancel is
			// called in code.
			if (mProgressDialog != null) {
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
					}
				});
			}
		} else {
			// pdf and all other types make the same SaveFile call, and SaveFile decides by type
			// what to download.
			if (type.equals("pdf")) {
				SaveFile(url, type, thumbnail);
			} else {

				SaveFile(url, type, thumbnail);

			}
		}
	}

	/**
	 * Shared with SaveFileTask, which shows it in onPreExecute (not for epub) and dismisses it in
	 * every onPostExecute branch.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Background worker for html and epub saves. It fills the shared values off the main thread,
	 * and onPostExecute inserts the row. It holds a partial wake lock from onPreExecute until
	 * every onPostExecute branch, and it takes its context from activity, or from the application
	 * when there is no activity.
	 */
	private class SaveFileTask extends AsyncTask<Void, Integer, Boolean> {

		private String _url;
		private String _type;
		private String _thumbUrl;
		private Context context;

		/**
		 * Connect and read timeouts in milliseconds, used only by saveVideo's URLConnection.
		 */
		private static final int TIMEOUT_CONNECTION = 5000; // 5sec
		private static final int TIMEOUT_SOCKET = 30000; // 30sec
		private PowerManager.WakeLock mWakeLock;

		public SaveFileTask(String url, String type, String thumbUrl) {
			_url = url;
			_type = type;
			_thumbUrl = thumbUrl;
			if(activity!=null){
				context = activity.getApplicationContext();
			} else {
				context = CiscoApplication.getContext();
			}
			
			
		}

		/**
		 * Streams the URL into dir/fname in 10 KB chunks, then records path and filename in the
		 * shared row. Any exception returns false and leaves path and filename unset. A partly
		 * written file is not removed.
		 */
		public Boolean saveVideo(String link, File dir, String fname) {
			try {
				dir.mkdirs();

				File file = new File(dir, fname);

				URL url = new URL(link);
				URLConnection ucon = url.openConnection();
				ucon.setReadTimeout(TIMEOUT_SOCKET);
				ucon.setConnectTimeout(TIMEOUT_CONNECTION);

				InputStream is = ucon.getInputStream();
				BufferedInputStream inStream = new BufferedInputStream(is,
						1024 * 10);
				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(file);

					byte[] buffer = new byte[1024 * 10];
					int length;
					// read returns -1 at end of stream; the > 0 test also stops on a zero-length
					// read.
					while ((length = inStream.read(buffer)) > 0) {
						outStream.write(buffer, 0, length);
					}
					outStream.flush();
				} finally {
					// The nested finally closes the network stream even when closing the file
					// throws.
					try {
						if (outStream != null) {
							outStream.close();
						}
					} finally {
						is.close();
					}
				}

				values.put("path", dir.toString());
				values.put("filename", fname);

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				return false;
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}

			return true;
		}

		/**
		 * Set by saveHtml and read in onPostExecute, which writes the web archive to this path
		 * when a WebView is set.
		 */
		File fileHtml;

		/**
		 * With no WebView, this only queues a DownloadManager request and returns true once it is
		 * queued, without waiting for the file to arrive.
		 */
		public Boolean saveHtml(String link, File dir, String fname) {
			try {
				dir.mkdirs();
				fileHtml = new File(dir, fname);

				// With a WebView the page is archived in onPostExecute instead
				if (webView == null) {
					String folder = "/cisco/html";
					// A non-null return is an error message, so the save fails. A null return
					// means the download is queued.
					if (SaveFileDownloadManager(folder, link, dir, fname, false) != null) {
						return false;
					}
				}
				
				values.put("path", dir.toString());
				values.put("filename", fname);

			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}

			return true;
		}

		/**
		 * Fetches the image with HttpClient, decodes it to a Bitmap, re-encodes it as JPEG at
		 * quality 100 and writes it to dir/fname, even when fname ends in .png. Failures while
		 * compressing or writing are only logged, so thumb_filename is still recorded and true is
		 * returned. A null bitmap fails inside the compress try and is logged the same way. Only
		 * failures in making the request return false.
		 */
		public Boolean saveImage(String link, File dir, String fname) {
			try {
				dir.mkdirs();

				File file = new File(dir, fname);

				URL url = new URL(link);

				Bitmap bmp;
				HttpGet httpRequest = new HttpGet(URI.create(link));
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = (HttpResponse) httpclient
						.execute(httpRequest);

				HttpEntity entity = response.getEntity();
				// BufferedHttpEntity reads the whole body into memory, so it can be decoded before
				// the connection is shut down.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				bmp = BitmapFactory.decodeStream(bufHttpEntity.getContent());
				httpRequest.abort();
				httpclient.getConnectionManager().shutdown();

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try {
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(bytes.toByteArray());
					} finally {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				values.put("thumb_filename", fname);

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				return false;
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Picks a folder and file name by type, saves the main file, then saves the thumbnail. One
		 * random number from 0 to 9999 names both files; for example, rand 42 gives page42.html
		 * and img42.jpg. Names are not checked against files already on disk.
		 */
		@Override
		protected Boolean doInBackground(Void... urls) {

			Boolean result = false;

			String root = Environment.getExternalStorageDirectory().toString();

			File dir = null;
			String fname = null;

			Random generator = new Random();
			int rand = 10000;
			rand = generator.nextInt(rand);

			if (_type.equals("video") || _type.equals("video_content")) {
				dir = new File(root + "/cisco/video");
				fname = "video" + rand + ".mp4";
				Boolean r;
				// Non-mp4 links go through VideoURL to get a direct URL. If the request reports an
				// error, the message goes to createToast and the task fails.
				if (!_url.endsWith("mp4")) {
					VideoURL videoUrl = new VideoURL(_url);
					VideoURL.VideoUrlRequest request = videoUrl.getURL();
					_url = request.getConvertedUrl();
					if (request.getErrorMessage() == null) {
						r = saveVideo(_url, dir, fname);
						result = r;
					} else {
						createToast(request.getErrorMessage());
						result = false;
					}

				} else {
					result = saveVideo(_url, dir, fname);
				}
			}

			if (_type.equals("html")) {
				dir = new File(root + "/cisco/html");

				// With a WebView the page is archived later by saveWebArchive, as .mht from KitKat
				// on and .xml before that. Without one, the raw page is downloaded as .html.
				if (webView != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						fname = "page" + rand + ".mht";
					} else {
						fname = "page" + rand + ".xml";
					}
				} else {
					fname = "page" + rand + ".html";
				}
				result = saveHtml(_url, dir, fname);
			}

			// Here _url is a local path. The part after the last '/' is the filename and the rest
			// is the dir; for example, /a/b/book.epub gives book.epub and /a/b/. Nothing is
			// downloaded.
			if (_type.equals("epub")) {
				fname = _url.substring(_url.lastIndexOf('/') + 1, _url.length());
				dir = new File(_url.replace(fname, ""));
				dir.mkdirs();
				values.put("path", dir.toString());
				values.put("filename", fname);

				result = true;
			}

			// The thumbnail goes into the same dir as the main file, because DeleteFileTask
			// rebuilds both paths from the one stored path. When a thumbnail URL exists, the task
			// succeeds only if both the main file and the thumbnail are saved.
			if (_thumbUrl != null && !_thumbUrl.equals("")) {

				// A URL ending in jpg gives .jpg and one ending in png gives .png. Any other URL
				// gets .png from the first test, which the second test then overrides to .jpg.
				if (!_thumbUrl.endsWith("jpg")) {
					fname = "img" + rand + ".png";
				}

				if (!_thumbUrl.endsWith("png")) {
					fname = "img" + rand + ".jpg";
				}

				// && skips the thumbnail download when the main save has already failed.
				result = result && saveImage(_thumbUrl, dir, fname);

			} else {
				values.putNull("thumb_filename");
			}

			return result;
		}

		@Override
		protected void onPreExecute() {

			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			// Holds the CPU awake during the download. Every onPostExecute branch releases it.
			mWakeLock.acquire();

			if(!_type.equals("epub") && mProgressDialog != null){
				mProgressDialog.show();
			}

		}

		@Override
		protected void onPostExecute(Boolean _isSave) {

			// The row is inserted only here, on the UI thread, after doInBackground has filled in
			// path and filename.
			if (_isSave) {
				try {
					if (_type.equals("html")) {
						if(webView!=null){
							// saveWebArchive writes the page the WebView is showing now; it does
							// not fetch _url again.
							webView.saveWebArchive(fileHtml.toString());
						}
					}

					values.put("active", 1);
					contResolver.insert(CiscoContract.Saved.CONTENT_URI, values);
					updateChannel(id, 1);

					// Rebuilds the shared menu adapter so the saved list shows the new item.
					if(MainFragment.mMenuAdapter!=null){
						MainFragment.mMenuAdapter.initialize();
						MainFragment.mMenuAdapter.notifyDataSetChanged();	
					}					
					
					// Hides Save and shows Delete.
					setMenuItemVisible(false, true);
					mWakeLock.release();
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}

					Toast.makeText(
							context,
							CiscoApplication
									.getContext()
									.getResources()
									.getString(
											R.string.bookmarks_save_ok),
							Toast.LENGTH_LONG).show();

				} catch (Exception err) {
					// A failure in archiving or inserting releases the wake lock and dismisses the
					// dialog here, because the success branch stops at the throw.
					Log.d("SYNC", "error in news html sync => " + err.getMessage());
					err.printStackTrace();
					mWakeLock.release();
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Toast.makeText(
							context,
							CiscoApplication
									.getContext()
									.getResources()
									.getString(
											R.string.error_bookmarks_save),
							Toast.LENGTH_LONG).show();
				}
			} else {
				mWakeLock.release();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				Toast.makeText(
						context,
						CiscoApplication.getContext().getResources()
								.getString(R.string.error_bookmarks_save),
						Toast.LENGTH_LONG).show();

			}

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Switches the dialog to a determinate bar with a maximum of 100 and shows progress[0]
			// on it.
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

	}

	/**
	 * Either item may be null, for example when no menu was passed; that item is then left alone.
	 */
	public void setMenuItemVisible(Boolean isSaveVisible, Boolean isDeleteVisible) {
		if (itemSave != null) {
			itemSave.setVisible(isSaveVisible);
		}

		if (itemDelete != null) {
			itemDelete.setVisible(isDeleteVisible);
		}
	}

	/**
	 * Stores id and the finish flag, then deletes in the background. DeleteFileTask.onPostExecute
	 * reads isFinish later.
	 */
	public void Delete(String idP, Boolean isFin, Boolean isDialog) {
		id = idP;
		isFinish = isFin;
		new DeleteFileTask(id).execute();
	}

	private class DeleteFileTask extends AsyncTask<Void, Void, Boolean> {
		private String _id;

		public DeleteFileTask(String id) {
			_id = id;
		}

		/**
		 * Finds the saved row by news_id and deletes its file and thumbnail using the stored path.
		 * It then deletes every row with that news_id and sets is_save to 0 on the channel.
		 * Missing files or a missing row still count as success.
		 */
		@Override
		protected Boolean doInBackground(Void... urls) {

			try {
				Cursor cursor = contResolver.query(
						CiscoContract.Saved.CONTENT_URI, new String[] { "_id",
								"path", "filename", "thumb_filename", "title" },
						NewsProvider.createFullColumnName("saved", "news_id")
								+ " = ?", new String[] { _id }, null);
				if (cursor.getCount() > 0) {
					// Only the first matching row's files are removed, while the delete below
					// removes every matching row.
					cursor.moveToFirst();
					String dir = cursor.getString(1);
					String fname = cursor.getString(2);
					String fnameThumb = cursor.getString(3);
					String title = cursor.getString(4);

					File file = new File(dir, fname);

					if (file.exists()) {
						// delete's boolean result is ignored, so a file that cannot be removed
						// does not stop the row deletion.
						file.delete();
					}

					if (fnameThumb != null) {
						File fileThumb = new File(dir, fnameThumb);

						if (fileThumb.exists()) {
							fileThumb.delete();
						}
					}

					if(activity!=null){
						GAManager.SendBookmarkDelete(activity, title);
					}
				}
				cursor.close();

				contResolver.delete(CiscoContract.Saved.CONTENT_URI,
						NewsProvider.createFullColumnName("saved", "news_id")
								+ " = ?", new String[] { _id });
				updateChannel(_id, 0);

			} catch (Exception err) {
				Log.d("SYNC", "error in news html delete => " + err.getMessage());
				err.printStackTrace();
				return false;
			}

			// Reports false when the delete fails, so onPostExecute shows the removal message
			// only on success.
			return true;
		}

		@Override
		protected void onPreExecute() {

			// Casts to AppCompatActivity, so any activity passed in must be of that type.
			if(activity!=null){
				((AppCompatActivity)activity).setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		@Override
		protected void onPostExecute(Boolean isSave) {

			if (!isSave) {
				if(activity!=null){
					((AppCompatActivity)activity).setSupportProgressBarIndeterminateVisibility(false);
				}
				return;
			}

			// Swaps the menu back to Save, then shows the removal toast and, when asked, finishes
			// the activity.
			setMenuItemVisible(true, false);
			String message = "";
			message = CiscoApplication.getContext().getResources().getString(R.string.bookmarks_remove_ok);

			if(activity!=null){
				((AppCompatActivity)activity).setSupportProgressBarIndeterminateVisibility(false);
				Toast.makeText(activity, message,Toast.LENGTH_LONG).show();

				if (isFinish) {
					activity.finish();
					// Clearing the flag means a later delete on this instance finishes the
					// activity only if asked again.
					isFinish = false;
				}
			}
		}

	}

	/**
	 * True only when one row matches both news_id and title. The same id with a different title
	 * counts as not saved.
	 */
	public boolean isSaved(String id, String title) {
		boolean isExist = false;
		Cursor cursor = contResolver.query(CiscoContract.Saved.CONTENT_URI,
				new String[] { "_id" }, NewsProvider.createFullColumnName(
						"saved", "news_id")
						+ " = ? AND "
						+ NewsProvider.createFullColumnName("saved", "title")
						+ " = ?", new String[] { id, title }, null);
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * Runs on the caller's thread and only queues DownloadManager downloads. The row is inserted
	 * as soon as they are queued, before any file exists. Unknown types queue nothing and leave
	 * saveError non-null, so no row is inserted.
	 */
	public void SaveFile(String url, String type, String thumbnail) {
		String saveError = "";
		String state = Environment.getExternalStorageState();
		// Needs mounted external storage; otherwise the only result is a toast.
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			String root = Environment.getExternalStorageDirectory().toString();

			File dir = null;
			String folder = null;
			String fname = null;

			Random generator = new Random();
			int rand = 10000;
			rand = generator.nextInt(rand);

			if (type.equals("video") || type.equals("video_content")) {
				folder = "/cisco/video";
				dir = new File(root + folder);
				fname = "video" + rand + ".mp4";
				if (!url.endsWith("mp4")) {
					url = new VideoURL(url).getURL().getConvertedUrl();
					saveError = SaveFileDownloadManager(folder, url, dir, fname, true);
				} else {
					saveError = SaveFileDownloadManager(folder,  url, dir, fname, true);
				}
			}

			if (type.equals("pdf")) {
				folder = "/cisco/pdf";
				dir = new File(root + folder);
				fname = "pdf" + rand + ".pdf";
				saveError = SaveFileDownloadManager(folder, url, dir, fname, true);
			}

			if (type.equals("html")) {
				folder = "/cisco/html";
				dir = new File(root + folder);
				fname = "page" + rand + ".html";
				// isShowNot false sets no title or description on the request.
				saveError = SaveFileDownloadManager(folder, url, dir, fname, false);
			}

			// Uses the same extension rule as doInBackground: jpg, png, or .jpg for anything else.
			if (thumbnail != null && !thumbnail.equals("") && dir != null && folder != null) {

				String fnameImg = "";
				if (!thumbnail.endsWith("jpg")) {
					fnameImg = "img" + rand + ".png";
				}

				if (!thumbnail.endsWith("png")) {
					fnameImg = "img" + rand + ".jpg";
				}
				
				// The thumbnail is queued only when the main download was queued, so saveError
				// keeps the first error for the check below.
				if (saveError == null) {
					saveError = SaveFileDownloadManager(folder, thumbnail, dir, fnameImg, false);
				}
				// thumb_filename is recorded even when the thumbnail was not queued. In that case
				// saveError is non-null, so no row is inserted.
				values.put("thumb_filename", fnameImg);
				
			} else {
				values.putNull("thumb_filename");
			}

			try {
				if (saveError==null) {
					values.put("path", dir.toString());
					values.put("filename", fname);
					values.put("active", 1);
					contResolver.insert(CiscoContract.Saved.CONTENT_URI, values);
					updateChannel(id, 1);
					
					if(MainFragment.mMenuAdapter!=null){
						MainFragment.mMenuAdapter.initialize();
						MainFragment.mMenuAdapter.notifyDataSetChanged();	
					}
				} else {
					createToast(saveError);
				}
			} catch (Exception err) {
				Log.d("SYNC", "error in news html sync => " + err.getMessage());
				err.printStackTrace();
			}
		} else {
			createToast(CiscoApplication.getContext().getResources()
					.getString(R.string.external_not_read));
		}

	}

	/**
	 * Returns null when the request is queued, or on API levels below Honeycomb, where nothing is
	 * queued. Otherwise it returns a localized error. The file goes to folder/name under the
	 * public external storage directory, which is the same place as root plus folder in the
	 * callers. Without an activity there is no DownloadManager, and error_writing is returned.
	 */
	public String SaveFileDownloadManager(String folder, String url, File dir, String name, Boolean isShowNot) {
		String error = null;
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				DownloadManager.Request request = new DownloadManager.Request(
						Uri.parse(url));

				if (isShowNot) {
					request.setDescription("Cisco (My Bookmarks)");
					request.setTitle(name);
				}

				request.setDestinationInExternalPublicDir(folder, name);
				
				IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");

				DownloadManager manager = null;

				if (activity != null) {
					manager = (DownloadManager) activity
							.getSystemService(Context.DOWNLOAD_SERVICE);
				}

				if (manager == null) {
					return CiscoApplication.getContext().getResources().getString(R.string.error_writing);
				}
				manager.enqueue(request);

				if (receiver == null) {
					receiver = new DownloadBroadcastReceiver();
					if (activity != null) {
						activity.registerReceiver(receiver, intentFilter);
					}
				}
			}
			error = null;
		} catch (Exception e) {
			Log.w("ExternalStorage", "Error writing ", e);
			error = CiscoApplication.getContext().getResources().getString(R.string.error_writing);
		}
		return error;
	}

	/**
	 * Hides Save and shows Delete on any DOWNLOAD_COMPLETE it receives, without checking which
	 * download finished.
	 */
	public class DownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setMenuItemVisible(false, true);
		}
	}

	/**
	 * The OK button only closes the dialog. context must be able to show a dialog, such as an
	 * activity.
	 */
	public void showDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (builder != null) {
			builder.setMessage(message).setPositiveButton(
					android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}

	/**
	 * Writes is_save (1 for saved, 0 for removed) on the channels row whose _id equals id, so news
	 * ids are used as channel ids here.
	 */
	public void updateChannel(String id, int isSave) {
		ContentValues newValues = new ContentValues();
		newValues.put("is_save", isSave);
		contResolver.update(CiscoContract.Channels.CONTENT_URI, newValues,
				NewsProvider.createFullColumnName("channels", "_id") + " = ?",
				new String[] { String.valueOf(id) });
	}
}
