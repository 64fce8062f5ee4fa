/*
 * Shows search results for a query passed in the launching intent. onCreate sets up the toolbar
 * and list, reports the search to GAManager, and starts a SearchResultsDownloadTask with the query
 * and optional metadata. The task POSTs a JSON request on a background thread and parses the reply
 * into the activity's shared list. onPostExecute then hands that list to the adapter and hides the
 * progress bar. Tapping a row opens HtmlActivity for html or pdf results and RssActivity for xml
 * ones, while onResume logs out a logged-in user whose token no longer validates.
 */
package com.cisco.androidcisco.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.model.SearchResult;
import com.cisco.androidcisco.ui.adapters.SearchResultListAdapter;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsActivity extends AppCompatActivity {

	/**
	 * Filled by parseJson on the worker thread and read by onPostExecute on the UI thread;
	 * AsyncTask runs onPostExecute only after doInBackground returns, so the two never touch it at
	 * the same time.
	 */
	ArrayList<SearchResult> list = null;
	SearchResultListAdapter adapter = null;
	ListView listView = null;
	MaterialProgressBar materialProgressBar;
	String query = "";
	/**
	 * JSON array text of name/value entries; null means the request carries no site-area filter.
	 */
	String metadata = null;
	String name = "";

	SearchResultsDownloadTask task;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a running task is cancelled; cancel(true) interrupts the worker, and a cancelled
		// task skips onPostExecute, so no views are touched after the activity is destroyed.
		if (task != null)
			if (task.getStatus() == AsyncTask.Status.RUNNING)
				task.cancel(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The token is checked only for logged-in users; the logout gets the application context
		// rather than this activity.
		if (Login.IsLogin(this) && !Login.validateToken(this)) {
			Logout logout = new Logout(getApplicationContext());
			logout.doSessionLogout();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.container_toolbar);
		mAppBarLayout.setVisibility(View.VISIBLE);
		Toolbar layout_toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(layout_toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		list = new ArrayList<SearchResult>();
		materialProgressBar = (MaterialProgressBar) findViewById(R.id.material_progress_bar);
		// Shown at once so the screen shows progress before the task starts; onPreExecute shows it
		// again and onPostExecute hides it.
		materialProgressBar.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.lv_results);
		adapter = new SearchResultListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				SearchResult item = (SearchResult) parent.getAdapter().getItem(position);

				// Rows whose type is null or "undefined" (parseJson sets "undefined" for unknown
				// file types) do nothing when tapped; html and pdf both open HtmlActivity with the
				// url as both URL and ID.
				if (item.getType() != null) {
					if (item.getType().equals("html")) {
						Intent i = new Intent(SearchResultsActivity.this, HtmlActivity.class);
						i.putExtra("URL", item.getUrl());
						i.putExtra("NAME", item.getTitle());
						i.putExtra("ID", item.getUrl());
						i.putExtra("TYPE_CONTENT", "Search");
						startActivity(i);
					} else if (item.getType().equals("pdf")) {
						Intent i = new Intent(SearchResultsActivity.this, HtmlActivity.class);
						i.putExtra("URL", item.getUrl());
						i.putExtra("NAME", item.getTitle());
						i.putExtra("ID", item.getUrl());
						i.putExtra("TYPE_CONTENT", "Search");
						startActivity(i);
					} else if (item.getType().equals("xml")) {
						Intent i = new Intent(SearchResultsActivity.this, RssActivity.class);
						i.putExtra("news_url", item.getUrl());
						i.putExtra("NAME", item.getTitle());
						startActivity(i);
					}

				}
			}
		});

		Intent intent = getIntent();
		// If an extra is absent the field becomes null and is sent to the task as it is.
		query = intent.getStringExtra(BUNDLE_OPTIONS_GUERY);
		metadata = intent.getStringExtra(BUNDLE_OPTIONS_METADATA);
		name = intent.getStringExtra(BUNDLE_OPTIONS_NAME);
		GAManager.SendSendingActionSearchStat(this, name, query, Login.IsLogin(this));

		task = new SearchResultsDownloadTask();
		// Order matters: doInBackground reads the query from params[0] and the metadata from
		// params[1].
		task.execute(new String[] { query, metadata });

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	class SearchResultsDownloadTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Builds the body with the query and numberOfResults 20. When metadata holds an entry
		 * named ciscoSearchPath, that entry's value becomes a single cdcsitearea filter, with
		 * offset 0, lemmatize and returnFilters also set. For example, metadata
		 * [{"name":"ciscoSearchPath","value":"Support"}] adds filterParameters
		 * [{"fieldName":"cdcsitearea","value":"Support"}].
		 */
		public JSONObject connect(String guery, String metadata) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("http://backend.example:8089/api/search");
			httpPost.setHeader("Content-Type", "application/json; charset=utf-8");

			JSONObject holder = new JSONObject();
			try {
				holder.put("query", guery);
				holder.put("numberOfResults", 20);

				if (metadata != null) {
					JSONArray jsonArray = new JSONArray(metadata);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						if (item.getString("name").equals("ciscoSearchPath")) {
							JSONObject filterParameters = new JSONObject();
							filterParameters.put("fieldName", "cdcsitearea");
							filterParameters.put("value", item.getString("value"));

							JSONArray filterParametersArray = new JSONArray();
							filterParametersArray.put(filterParameters);

							holder.put("filterParameters", filterParametersArray);
							holder.put("offset", 0);
							holder.put("lemmatize", true);
							holder.put("returnFilters", true);

							JSONObject sortParam = new JSONObject();
							sortParam.put("fieldName", "cdcdocumenttype");
							sortParam.put("order", 0);

							JSONArray sortArray = new JSONArray();
							sortArray.put(sortParam);
							// Only the first matching entry is applied; later ciscoSearchPath
							// entries are ignored.
							break;
						}
					}
				}

				StringEntity se = new StringEntity(holder.toString());
				httpPost.setEntity(se);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Stays null on any protocol, I/O, parse or JSON failure; a null return makes
			// onPostExecute show the error toast.
			JSONObject result = null;
			try {

				HttpResponse response = httpclient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					try {
						result = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the return inside the try, so each call's client
				// is shut down after its single request.
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			materialProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String guery = params[0];
			String metadata = params[1];

			// Parsing here keeps the JSON walk off the UI thread; a null reply leaves the list
			// untouched.
			JSONObject json = connect(guery, metadata);
			if (json != null) {
				parseJson(json);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Appends the parsed list to the adapter; on a null result the list is still empty
			// from onCreate, so only the toast appears.
			listView.setAdapter(adapter);
			adapter.addMoreItems(list);
			materialProgressBar.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(SearchResultsActivity.this, getResources().getString(R.string.content_error), Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Clears the list, then turns each "results" entry's "fields" object into a SearchResult
		 * in one of three ways. Entries with cdcfiletype map HTML/XML/PDF to lowercase types and
		 * anything else to "undefined", and are always kept. Entries without it are kept as html
		 * only when cdcsitearea is "Support", or as xml only when contenttype is "text/xml". Any
		 * entry matching none of these is dropped, and a missing string field becomes "".
		 */
		private void parseJson(JSONObject json) {
			try {
				SearchResultsActivity.this.list.clear();
				// isNull is true for both a missing key and a JSON null, so either yields an empty
				// list.
				if (!json.isNull("results")) {
					JSONArray groups = json.getJSONArray("results");
					for (int i = 0; i < groups.length(); i++) {
						JSONObject group = groups.getJSONObject(i);
						SearchResult item = new SearchResult();
						JSONObject fields = group.getJSONObject("fields");
						String titles = "";
						if (fields.has("title")) {
							titles = fields.getString("title");
						}
						item.setTitle(titles);
						if (fields.has("cdcfiletype")) {
							if (fields.getString("cdcfiletype").equals("HTML")) {
								item.setType("html");
							} else if (fields.getString("cdcfiletype").equals("XML")) {
								item.setType("xml");
							} else if (fields.getString("cdcfiletype").equals("PDF")) {
								item.setType("pdf");
								// For PDFs the title is replaced by cdctitle, or "" when absent,
								// even if a title field was present.
								String titlef = "";
								if (fields.has("cdctitle")) {
									titlef = fields.getString("cdctitle");
								}
								item.setTitle(titlef);
							} else {
								item.setType("undefined");
							}
							String urlp = "";
							if (fields.has("url")) {
								urlp = fields.getString("url");
							}
							item.setUrl(urlp);
							String dates = "";
							if (fields.has("crawltime")) {
								dates = fields.getString("crawltime");
							}
							item.setDate(dates);

							SearchResultsActivity.this.list.add(item);
						} else {
							// Example: fields {"cdcsitearea":"Support","cdctitle":"X","url":"u"}
							// gives an html item titled X with url u and date "".
							if (fields.has("cdcsitearea")) {
								if (fields.getString("cdcsitearea").equals("Support")) {
									item.setType("html");
									String title = "";
									if (fields.has("cdctitle")) {
										title = fields.getString("cdctitle");
									}
									item.setTitle(title);
									String url = "";
									if (fields.has("url")) {
										url = fields.getString("url");
									}
									item.setUrl(url);
									String date = "";
									if (fields.has("cdcdate")) {
										date = fields.getString("cdcdate");
									}
									item.setDate(date);
									SearchResultsActivity.this.list.add(item);
								}
							} else {
								// Example: fields
								// {"contenttype":"text/xml","body":"B","url":"u","crawltime":"t"}
								// gives an xml item titled B with url u and date t.
								if (fields.has("contenttype") && fields.getString("contenttype").equals("text/xml")) {
									item.setType("xml");
									String title = "";
									if (fields.has("body")) {
										title = fields.getString("body");
									}
									item.setTitle(title);
									String url = "";
									if (fields.has("url")) {
										url = fields.getString("url");
									}
									item.setUrl(url);
									String date = "";
									if (fields.has("crawltime")) {
										date = fields.getString("crawltime");
									}
									item.setDate(date);
									SearchResultsActivity.this.list.add(item);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				// A parse failure stops the loop; items added before it stay in the list and are
				// still shown.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Intent extra keys read in onCreate; the query key is the plain string "query".
	 */
	public static final String BUNDLE_OPTIONS_GUERY = "query";
	public static final String BUNDLE_OPTIONS_METADATA = "metadata";
	public static final String BUNDLE_OPTIONS_NAME = "name";
}
