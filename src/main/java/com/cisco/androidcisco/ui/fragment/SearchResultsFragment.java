/*
 * Shows paged search results for a query and optional metadata taken from the fragment arguments.
 * onCreateView wires a paging list view whose load-more callback starts a
 * SearchResultsDownloadTask. That task posts a JSON request at the current offset, parses the
 * response into the shared list field on the background thread, then hands the list to the list
 * view in onPostExecute. The pager field carries state between requests: each request reads it as
 * the offset and adds ten, and loading stops once it reaches 100 or a page returns fewer than ten
 * items. Tapping a result opens an HTML viewer or an RSS screen depending on its parsed type.
 */
package com.cisco.androidcisco.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.model.SearchResult;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.activity.RssActivity;
import com.cisco.androidcisco.ui.adapters.SearchResultListAdapter;
import com.cisco.androidcisco.ui.search.SearchActionBar;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.paging.listview.PagingListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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

public class SearchResultsFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read in onCreateView; SearchResultsTabsFragment
     * uses the same string values for its own arguments.
     */
    public static final String BUNDLE_OPTIONS_GUERY = "query";
    public static final String BUNDLE_OPTIONS_METADATA = "metadata";

    /**
     * Holds only the most recently downloaded page; parseJson clears it before filling it, and
     * onPostExecute passes it to the list view as the new batch.
     */
    ArrayList<SearchResult> list = null;
    SearchResultListAdapter adapter = null;
    PagingListView listView = null;
    String query = "";
    String metadata = null;
    View view;
    /**
     * Offset of the next page request; connect reads it and adds ten each time, so requests use
     * offsets 0, 10, 20 and so on, and the load-more callback stops at 100.
     */
    int pager = 0;
    RelativeLayout rlNotFound;
    /**
     * Only the latest task is referenced, so onDestroy can cancel just that one.
     */
    SearchResultsDownloadTask task;
    SearchActionBar searchActionBar;
    AlertDialog.Builder builder;

    @Override
    public void onDestroy() {
        // Only a task still in RUNNING state is cancelled; cancel(true) interrupts the worker
        // thread, and a cancelled AsyncTask skips onPostExecute, so the view is not touched after
        // destruction.
        super.onDestroy();
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            task.cancel(true);
        }
    }

    public SearchResultsFragment() {
    }

    /**
     * Storing the query and metadata in the arguments bundle lets them survive framework
     * recreation of the fragment; onCreateView reads them back.
     */
    public static SearchResultsFragment newInstance(String query, String metadata) {
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString(BUNDLE_OPTIONS_GUERY, query);
        fragmentBundle.putString(BUNDLE_OPTIONS_METADATA, metadata);
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(fragmentBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // The cast requires the host to be an AppCompatActivity.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.activity_search_results, root, false);
        list = new ArrayList<SearchResult>();
        adapter = new SearchResultListAdapter(getActivity());
        listView = (PagingListView) view.findViewById(R.id.lv_results);
        rlNotFound = (RelativeLayout) view.findViewById(R.id.rl_not_found);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                SearchResult item = (SearchResult) parent.getAdapter().getItem(position);
                // Items with a null type, or any type other than html, pdf or xml (such as
                // "undefined"), do nothing when tapped.
                if (item.getType() != null) {
                    if (item.getType().equals("html")) {
                        Intent i = new Intent(getActivity(), HtmlActivity.class);
                        i.putExtra("URL", item.getUrl());
                        i.putExtra("NAME", item.getTitle());
                        i.putExtra("ID", item.getUrl());
                        i.putExtra("TYPE_CONTENT", "Search");
                        startActivity(i);
                    }else if (item.getType().equals("pdf")){
                        Intent i = new Intent(getActivity(), HtmlActivity.class);
                        i.putExtra("URL", item.getUrl());
                        i.putExtra("NAME", item.getTitle());
                        i.putExtra("ID", item.getUrl());
                        i.putExtra("TYPE_CONTENT", "Search");
                        startActivity(i);
                    } else if (item.getType().equals("xml")) {
                        Intent i = new Intent(getActivity(), RssActivity.class);
                        i.putExtra("news_url", item.getUrl());
                        i.putExtra("NAME", item.getTitle());
                        startActivity(i);
                    }
                }

            }
        });

        // Requires creation through newInstance; otherwise getArguments returns null and this line
        // throws.
        Bundle b = getArguments();
        query = b.getString(BUNDLE_OPTIONS_GUERY);
        metadata = b.getString(BUNDLE_OPTIONS_METADATA);

        // Reports the search through GAManager once per view creation, with the activity title,
        // query and login state.
        GAManager.SendSendingActionSearchStat(getActivity(), getActivity().getTitle().toString(), query, Login.IsLogin(getActivity()));
        // Every page, the first included, is fetched from the load-more callback below; nothing
        // else in this class starts a task.
        listView.setHasMoreItems(true);
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // With ten results per request, offsets 0 through 90 allow at most ten requests;
                // after that onFinishLoading(false, null) tells the list view there are no more
                // items.
                if (pager < 100) {
                    task = new SearchResultsDownloadTask();
                    task.execute(query, metadata);
                } else {
                    listView.onFinishLoading(false, null);
                }
            }
        });

        // Builds the action bar search view, prefills it with the current query, and passes the
        // metadata on to its query listener.
        searchActionBar = new SearchActionBar(getActivity());
        searchActionBar.setMenuSearchView(inflater);

        searchActionBar.setMenuSearchResult(query);
        searchActionBar.setSearchViewQueryTextListener(metadata);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the host or other fragments, so the main menu is not
        // inflated on top of them.
        menu.clear();
        inflater.inflate(R.menu.main, menu);

    }

    private void showEmtyListDialog() {
        // The OK handler is empty; the dialog button only dismisses it.
        builder = new AlertDialog.Builder(getActivity());
        if (builder != null) {

            builder.setMessage(getString(R.string.alert_message_empty_search))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    private void showEmtyContent() {
        // Swaps the results list for the not-found layout; nothing in this class switches them
        // back.
        listView.setVisibility(View.GONE);
        rlNotFound.setVisibility(View.VISIBLE);
    }

    /**
     * Parameters are the query and then the metadata; the result is the response JSON, or null
     * when the request or parsing fails.
     */
    class SearchResultsDownloadTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Builds the body from the query, a page size of ten and the pager offset, plus an
         * optional site-area filter from metadata, then sends it synchronously and parses the
         * reply. Every exception is printed and swallowed, so failures surface only as a null
         * result.
         */
        public JSONObject connect(String guery, String metadata) {
            JSONObject result = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("http://search-api.example:8089/api/search");

            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");

            JSONObject holder = new JSONObject();
            try {
                int numberOfResults = 10;
                holder.put("query", guery);
                holder.put("numberOfResults", numberOfResults);
                holder.put("offset", pager);
                // The offset is advanced before the request is sent, so this request uses the old
                // value, and a failed request still uses up its ten offsets.
                pager += numberOfResults;

                // Metadata must be a JSON array of objects with name and value; the first entry
                // whose name is the search-path key adds a single cdcsitearea filter with its
                // value, plus lemmatize and returnFilters. An entry lacking a name makes getString
                // throw, and the JSONException then skips setEntity, so the POST is sent with no
                // body.
                if (metadata != null) {
                    JSONArray jsonArray = new JSONArray(metadata);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = (JSONObject) jsonArray.getJSONObject(i);
                        if (item.getString("name").equals("ciscoSearchPath")) {
                            JSONObject filter = new JSONObject();
                            filter.put("fieldName", "cdcsitearea");
                            filter.put("value", item.getString("value"));
                            JSONArray filterArray = new JSONArray();
                            filterArray.put(filter);

                            holder.put("filterParameters", filterArray);
                            holder.put("lemmatize", true);
                            holder.put("returnFilters", true);


                            JSONObject sortParam = new JSONObject();
                            sortParam.put("fieldName", "cdcdocumenttype");
                            sortParam.put("order", 0);
                            JSONArray sortArray = new JSONArray();
                            sortArray.put(sortParam);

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

            try {
                HttpResponse response = httpclient.execute(httpPost);
                // Only a non-null entity is parsed, whatever the HTTP status; a non-JSON body
                // leaves result null.
                if (response.getEntity() != null) {
                    try {
                        result = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
                    } catch (final ParseException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // A new client is created on every call, so its connection manager is shut down
                // here whether or not the request succeeded.
                httpclient.getConnectionManager().shutdown();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before each page load.
            if(searchActionBar != null){
                searchActionBar.clearFocusSearchView();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String guery = params[0];
            String metadata = params[1];
            JSONObject json = connect(guery, metadata);
            // Parsing also runs off the UI thread; parseJson fills the outer list field instead of
            // returning values.
            parseJson(json);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            // onCreateView already creates the adapter and nothing here resets it to null, so this
            // branch normally does not run.
            if (adapter == null) {
                adapter = new SearchResultListAdapter(getActivity());
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            // Appends the new page and tells the list view more items may follow.
            listView.onFinishLoading(true, list);

            // A short page ends paging. For example, 7 results are first appended and then this
            // second call turns loading off; a null response gives an empty list and stops paging
            // the same way.
            if (list.size() < 10) {
                listView.onFinishLoading(false, null);
            }

            // The not-found layout appears only when this page is empty and the adapter holds
            // nothing from earlier pages, so an empty later page leaves earlier results showing.
            if (list.size() == 0 && adapter.getCount() == 0) {
                showEmtyContent();
            }

            if(searchActionBar != null){
                searchActionBar.clearFocusSearchView();
            }
        }

        /**
         * Each result's fields object decides its type: a cdcfiletype of HTML, XML or PDF maps to
         * that type, with PDF titles taken from cdctitle, and any other file type is kept as
         * "undefined". Without a file type, only the Support site area is kept, as html; otherwise
         * a text/xml content type becomes an xml item titled from body, and anything else is
         * dropped. A JSONException stops parsing but keeps the items already added.
         */
        private void parseJson(JSONObject json) {
            list.clear();
            if (json != null) {

                try {
                    if (!json.isNull("results")) {

                        JSONArray groups = json.getJSONArray("results");
                        for (int i = 0; i < groups.length(); i++) {
                            JSONObject group = (JSONObject) groups.getJSONObject(i);

                            SearchResult item = new SearchResult();

                            JSONObject fields = (JSONObject) group.getJSONObject("fields");
                            item.setTitle(fields.has("title") ? fields.getString("title") : "");

                            if (fields.has("cdcfiletype")) {
                                if (fields.getString("cdcfiletype").equalsIgnoreCase("HTML")) {
                                    item.setType("html");
                                } else if (fields.getString("cdcfiletype").equalsIgnoreCase("XML")) {
                                    item.setType("xml");
                                } else if (fields.getString("cdcfiletype").equalsIgnoreCase("PDF")) {
                                    item.setType("pdf");
                                    item.setTitle(fields.has("cdctitle") ? fields.getString("cdctitle") : "");
                                } else {
                                    item.setType("undefined");
                                }

                                item.setUrl(fields.has("url") ? fields.getString("url") : "");
                                item.setDate(fields.has("crawltime") ? fields.getString("crawltime") : "");
                                list.add(item);
                            } else if (fields.has("cdcsitearea")) {
                                if (fields.getString("cdcsitearea").equalsIgnoreCase("Support")) {

                                    item.setType("html");
                                    item.setTitle(fields.has("cdctitle") ? fields.getString("cdctitle") : "");
                                    item.setUrl(fields.has("url") ? fields.getString("url") : "");
                                    item.setDate(fields.has("cdcdate") ? fields.getString("cdcdate") : "");
                                    list.add(item);
                                }
                            } else if (fields.has("contenttype") && fields.getString("contenttype").equalsIgnoreCase("text/xml")) {

                                item.setType("xml");
                                item.setTitle(fields.has("body") ? fields.getString("body") : "");
                                item.setUrl(fields.has("url") ? fields.getString("url") : "");
                                item.setDate(fields.has("crawltime") ? fields.getString("crawltime") : "");
                                list.add(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
}
