/*
 * Shows a walkthrough page in a WebView with the action bar hidden. It loads one of two pages
 * depending on orientation and reloads the matching one when the orientation changes. The skip row
 * replaces this fragment in fragment_container with a tab home on large or xlarge screens, and
 * with the plain home otherwise. The row is hidden when the "settingsTutorial" argument is true.
 * Back presses while the WebView has history go through a Handler message 1 that calls goBack, and
 * canGoBack lets the host activity check the same condition. The progress indicator follows page
 * start and finish and is cleared in onDestroy.
 */
package com.cisco.androidcisco.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;

/**
 * Tutorial fragment.
 */
public class TutorialFragment extends Fragment {
	/**
	 * Assigned in onCreateView, then used by the key listener, the handler, onConfigurationChanged
	 * and onDestroy.
	 */
	WebView web;
	RelativeLayout rlSkip;
	
	public static final String BUNDLE_OPTIONS_ID = "ID";
	public static final String BUNDLE_OPTIONS_TYPE = "TYPE";
	public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
	public static final String BUNDLE_OPTIONS_URL = "URL";
	public static final String BUNDLE_OPTIONS_DATE = "DATE";
	public static final String BUNDLE_OPTIONS_NAME = "NAME";
	public static final String BUNDLE_OPTIONS_THUMBNAIL = "THUMBNAIL";

    /**
     * Stays false unless the argument is present, which keeps the skip row visible.
     */
    Boolean settingsTutorial = false;

	@Override
	public void onDestroy() {
		// The spinner is turned off in case a page was still loading, and the WebView is destroyed
		// only if onCreateView created it.
		super.onDestroy();
		((AppCompatActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		if(web!=null)
            web.destroy();
	}
	
	/**
	 * Tells the activity whether the web view can go back to a previous page.
	 */
	@SuppressWarnings("deprecation")
	public boolean canGoBack()
	{
		// Returns false before the view exists, so the activity's own back handling applies.
		return (web!=null && web.canGoBack());
	}

	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        if(b != null)
            if(b.containsKey("settingsTutorial"))
                settingsTutorial = getArguments().getBoolean("settingsTutorial");

		View v = inflater.inflate(R.layout.fragment_tutorial, container, false);
		((AppCompatActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// setSettingActionBar returns the bar it configured, and that bar is then hidden for the
		// whole tutorial.
		ActionBar actionBar = ActionBarSettings.setSettingActionBar(((AppCompatActivity)getActivity()).getSupportActionBar(), null);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.hide();
		getActivity().setTitle(getActivity().getResources().getString(R.string.pref_walkthrough));
        web = (WebView) v.findViewById(R.id.webViewHome);
        rlSkip = (RelativeLayout) v.findViewById(R.id.rl_skip);
		// File access is off. JavaScript and the app cache are on, and LOAD_DEFAULT uses cached
		// pages while they are still valid.
		web.getSettings().setAllowFileAccess(false);
		web.getSettings().setAppCacheEnabled(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        if(settingsTutorial)
            rlSkip.setVisibility(View.GONE);

		web.setWebViewClient(new WebViewClient() {
			@SuppressWarnings("deprecation")
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The exception is swallowed so a page callback that arrives after the fragment
				// has lost its activity cannot crash the app.
				try {
					((AppCompatActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
				} catch (Exception e) {
				}				
			}
			
			public void onPageFinished(WebView view, String url) {
				try {
					((AppCompatActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
				} catch (Exception e) {
				}								
			}

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView, and returning true keeps the system from
                // handing it to another app. This is also what builds the history that canGoBack
                // checks.
                view.loadUrl(url);
                return true;
            }
		});
						
		web.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// The key is consumed only when there is history to go back through. Returning
				// false lets the activity handle back normally. The value 1 matches the case the
				// handler acts on.
				if((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
					handler.sendEmptyMessage(1);
					return true;
				}
				return false;
			}
		});
		
		// Orientations other than portrait and landscape load no page at all.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// App currently running in portrait mode
			web.loadUrl("https://www.appdemostore.com/m/5585035063197696");	
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// App currently running in landscape mode
			web.loadUrl("https://www.appdemostore.com/m/4831915232198656");	
		}
		
		
		rlSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                
                Fragment menuFragment;
                // The screen size bucket is found by masking screenLayout. Both LARGE and XLARGE
                // lead to HomeTabFragment.
                if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                    || ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)){
                    menuFragment = Fragment.instantiate(getActivity(), HomeTabFragment.class.getName(), new Bundle());
                }else{
                	menuFragment = Fragment.instantiate(getActivity(), HomeFragment.class.getName(), new Bundle());
                }
				final FragmentTransaction    ft     = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, menuFragment);
                ft.commit();			
			}
		});
		setHasOptionsMenu(true);
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.main, menu);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This reloads the page that matches the new orientation. Any other orientation value
		// keeps the current page.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			web.loadUrl("https://www.appdemostore.com/m/4831915232198656");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			web.loadUrl("https://www.appdemostore.com/m/5585035063197696");
		}
	}
	
	private void webViewGoBack()
	{
		web.goBack();
	}
	
	/**
	 * Only what == 1 triggers goBack; any other message is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				webViewGoBack();
				break;
			default:
				break;
			}
		}
	};

}
