/*
 * onCreateView reads the page settings from the fragment arguments, titles the action bar, and
 * sets up a WebView that shows the progress bar while a page loads. The options menu is rebuilt
 * whenever it is prepared, and MyOfflineFile.isSaved decides whether Save or Delete shows. Saving
 * may first ask for storage permission with request code 200. Both the menu path and
 * onRequestPermissionsResult end in saveToBookmark, which hands the WebView and the menu items to
 * MyOfflineFile. onPrepareOptionsMenu fills the item fields that save and delete pass on.
 */
package com.cisco.androidcisco.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.myofflinefiles.MyOfflineFile;
import com.cisco.androidcisco.ui.share.ShareHelper;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.GlobalSettings;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Shows the web page at URL, or the saved copy when TYPE is 1 (URL is then a file:// path), in
 * the text size chosen in settings. The menu shares, saves (as a web archive of the shown page)
 * and deletes the bookmark.
 */
public class HtmlFragment extends Fragment {

	public static final String BUNDLE_OPTIONS_URL = "URL";
	public static final String BUNDLE_OPTIONS_NAME = "NAME";
	public static final String BUNDLE_OPTIONS_ID = "ID";
	public static final String BUNDLE_OPTIONS_TYPE = "TYPE";
	public static final String BUNDLE_OPTIONS_DATE = "DATE";
	public static final String BUNDLE_OPTIONS_THUMBNAIL = "THUMBNAIL";
	public static final String BUNDLE_OPTIONS_SEND_URL = "SEND_URL";
	public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
	public static final String BUNDLE_OPTIONS_HIDE_SHARE = "IS_SHARE";

	WebView web;
	MaterialProgressBar materialProgressBar;
	MyOfflineFile offFile;
	/**
	 * Set in onPrepareOptionsMenu and given to MyOfflineFile, so that it can switch Save and
	 * Delete after it acts.
	 */
	MenuItem itemShare, itemSave, itemDelete;
	String url;
	String name;
	String id;
	/**
	 * True only when TYPE is 1; it turns on file access and is passed to Delete.
	 */
	Boolean isLoadStorage = false;

	@Override
	public void onStart() {
		super.onStart();
		// Skipped when there are no arguments or no NAME, so no screen view is sent without a
		// name.
		if (getArguments() != null && getArguments().getString(BUNDLE_OPTIONS_NAME) != null)
			GAManager.SendCurrentView(getActivity(), getArguments().getString(BUNDLE_OPTIONS_NAME));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_html, parent, false);
		Bundle args = getArguments();
		// Unlike onStart, this assumes the arguments were set; a fragment created without them
		// fails here.
		url = args.getString(BUNDLE_OPTIONS_URL);
		name = args.getString(BUNDLE_OPTIONS_NAME);
		id = args.getString(BUNDLE_OPTIONS_ID);
		isLoadStorage = args.getInt(BUNDLE_OPTIONS_TYPE, 0) == 1;

		((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ActionBarSettings.setSettingActionBar(((AppCompatActivity) getActivity()).getSupportActionBar(), name);

		offFile = new MyOfflineFile(getActivity(), getActivity().getContentResolver());
		materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);
		web = (WebView) view.findViewById(R.id.webViewHome);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setAllowFileAccess(isLoadStorage);
		// getTextZoom turns the stored size into a percentage, for example Large into 150.
		web.getSettings().setTextZoom(getTextZoom());
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				materialProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				materialProgressBar.setVisibility(View.GONE);
			}
		});
		// With no URL nothing loads, so onPageFinished would never hide the bar; it is hidden here
		// instead.
		if (url != null) {
			web.loadUrl(url);
		} else {
			materialProgressBar.setVisibility(View.GONE);
		}

		// Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
		// called.
		setHasOptionsMenu(true);
		return view;
	}

	/**
	 * The settings screens store "Small", "Normal" or "Large".
	 */
	private int getTextZoom() {
		// The comparison ignores case, so "small" gives 75. Any other value gives 100, as does a
		// missing preference, which defaults to Normal.
		String size = getActivity().getSharedPreferences(GlobalSettings.APP_PREFERENCES, Context.MODE_PRIVATE)
				.getString(GlobalSettings.APP_FONT_SIZE, "Normal");
		if (size.equalsIgnoreCase("Small")) {
			return 75;
		} else if (size.equalsIgnoreCase("Large")) {
			return 150;
		}
		return 100;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// web is still null if onCreateView never ran.
		if (web != null)
			web.destroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items the activity or other fragments added, so only this
		// fragment's menu shows.
		menu.clear();
		inflater.inflate(R.menu.product_share_and_save, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Checked on every prepare, so after a save or delete the next showing of the menu matches
		// the stored state.
		boolean isSaved = offFile.isSaved(id, name);
		itemShare = menu.findItem(R.id.it_share);
		itemSave = menu.findItem(R.id.it_save);
		itemDelete = menu.findItem(R.id.it_delete);
		itemSave.setVisible(!isSaved);
		itemDelete.setVisible(isSaved);
		if (getArguments().getBoolean(BUNDLE_OPTIONS_HIDE_SHARE)) {
			itemShare.setVisible(false);
		}
	}

	private void saveToBookmark() {
		Channel auxChannel = new Channel();
		String permissions = null;
		try {
			// ID is not always a channel id (some callers pass a URL); then no permissions.
			auxChannel.setId(Integer.valueOf(id));
			permissions = auxChannel.getChannelByID(getActivity().getContentResolver()).getPermissions();
		} catch (Exception err) {
		}
		Bundle args = getArguments();
		// The items and the WebView belong to the current view and menu, so they are handed over
		// on each save.
		offFile.setMenuItem(itemSave, itemDelete);
		offFile.setWebView(web);
		offFile.Save(id, url, name, args.getString(BUNDLE_OPTIONS_THUMBNAIL), args.getString(BUNDLE_OPTIONS_DATE),
				"html", null, args.getString(BUNDLE_OPTIONS_TYPE_CONTENT), permissions);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 200 matches the request in onOptionsItemSelected; a denied or cancelled request, with
		// empty results, saves nothing.
		if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			saveToBookmark();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.it_share:
				// SEND_URL, when given, is shared in place of the loaded URL.
				String urlAux = getArguments().getString(BUNDLE_OPTIONS_SEND_URL);
				if (urlAux == null) {
					urlAux = url;
				}
				new ShareHelper(getActivity(), name, urlAux).share();
				break;
			case R.id.it_save:
				// Runtime permissions exist only from API 23, hence SDK_INT > 22; older devices
				// save at once.
				if (Build.VERSION.SDK_INT > 22 && ContextCompat.checkSelfPermission(getContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 200);
				} else {
					saveToBookmark();
				}
				break;
			case R.id.it_delete:
				offFile.setMenuItem(itemSave, itemDelete);
				// isLoadStorage tells Delete whether the page came from the saved copy.
				offFile.Delete(id, isLoadStorage, true);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
