/*
 * Builds the home screen's action bar: a custom view that fills the bar, with a title text and a
 * SearchView, plus up and home enabled. All wiring happens in setMenuSearchView, so it must run
 * before clearSearch can affect the search view. Expanding and closing the search switch
 * MainFragment.mDrawerLayout between allowing and blocking descendant focus. When a query is
 * submitted and the network is connected, SearchResultsTabsActivity starts with that query;
 * otherwise a toast is shown. The search then collapses and the keyboard is hidden. Unlike
 * SearchActionBar, there is no toggle button, no metadata extra and no finishing of the activity.
 */
package com.cisco.androidcisco.ui.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.SearchResultsTabsActivity;
import com.cisco.androidcisco.ui.fragment.MainFragment;
import com.cisco.androidcisco.utils.NetHelper;

public class SearchHomeActionBar {
    private Activity activity;
    private SearchView searchView;
    private ActionBar actionBar;
    private ImageButton imButt;
    private View actionBarCustomView;
    ImageView imgLogo;
    int leftMargin;
    ViewGroup.MarginLayoutParams params;
    private String title_action_bar;
    /**
     * The activity must be an AppCompatActivity, and title becomes the text of
     * custom_action_bar_title.
     */
    public SearchHomeActionBar(Activity activity,String title) {
        this.activity=activity;
        actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        this.title_action_bar=title;

    }
    /**
     * actionBar is not null-checked here, so the activity must have a support action bar.
     */
    public void setMenuSearchView( LayoutInflater inflater) {

            actionBar.setDisplayShowCustomEnabled(true);

            // The inflated layout must contain both custom_action_bar_title and search_view; the
            // lookups below search for them in the bar's custom view.
            View customNav = inflater.inflate(R.layout.app_icon, null, false);
            // MATCH_PARENT in both directions makes the custom view fill the bar.
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                    Toolbar.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT);
            actionBar.setCustomView(customNav, lp);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.show();

                actionBarCustomView = actionBar.getCustomView();
                TextView textView = (TextView) actionBarCustomView.findViewById(R.id.custom_action_bar_title);
                textView.setText(title_action_bar);

            searchView = (SearchView) actionBarCustomView.findViewById(R.id.search_view);
            searchView.getImeOptions();
            // Fires when the iconified search icon is tapped to expand it. Drawer descendants may
            // then take focus, and the field requests it.
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainFragment.mDrawerLayout != null) {
                        MainFragment.mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        searchView.requestFocus();
                    }

                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (MainFragment.mDrawerLayout != null) {
                        MainFragment.mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        searchView.clearFocus();
                    }
                    // Returning false keeps SearchView's own close handling.
                    return false;
                }});
            setLogoParams();
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String newText) {
                    return true;
                }

                // Sends only the query extra.
                public boolean onQueryTextSubmit(String query) {
                    if (NetHelper.isNetworkConnected())
                    {
                        Intent i = new Intent(activity, SearchResultsTabsActivity.class);
                        i.putExtra(SearchManager.QUERY, query);
                        activity.startActivity(i);
                    }
                    else{
                        Toast.makeText(activity, activity.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG)
                                .show();
                    }
                    // The search collapses back to its icon after either branch.
                    searchView.setQuery("", false);
                    searchView.onActionViewCollapsed();
                    hideSoftKeyboard(activity);
                    if (MainFragment.mDrawerLayout != null) {
                        MainFragment.mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        searchView.clearFocus();
                    }
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);

        }
    public void setLogoParams(){
    }
    /**
     * Before setMenuSearchView only the keyboard hide runs, since searchView is still null.
     */
    public void clearSearch(){
        hideSoftKeyboard(activity);

        if (searchView!=null){
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();

        }

    }
    /**
     * Same behaviour as SearchActionBar.hideSoftKeyboard. A null current focus or any other
     * exception is swallowed, and the call then has no effect.
     */
    public void hideSoftKeyboard(Activity activity) {
        try {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
            } else {
                activity.getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
        } catch (Exception ignored) {
        }

    }

}
