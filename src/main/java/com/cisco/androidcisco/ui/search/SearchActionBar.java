/*
 * Drives a custom search UI in the host activity's support action bar: a toggle button and a
 * SearchView inflated into the bar's custom view. setMenuSearchView must be called first, because
 * it creates searchView and imButt, which the query listeners and setMenuSearchResult use. On
 * submit, a listener starts a search activity if the network is connected and shows a toast
 * otherwise. In both cases it then returns the bar to its idle state, with the button shown and
 * the search view hidden. Opening and closing the search switches the shared
 * MainFragment.mDrawerLayout between allowing and blocking focus for its descendants.
 * isWithMyBookmarks is set by setMenuSearchResult and changes which extras a later general search
 * sends.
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
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.SearchResultsTabsActivity;
import com.cisco.androidcisco.ui.activity.VideoListSearchActivity;
import com.cisco.androidcisco.ui.activity.VideoListSearchTabActivity;
import com.cisco.androidcisco.ui.fragment.MainFragment;
import com.cisco.androidcisco.utils.NetHelper;

public class SearchActionBar {
    private Activity activity;
    private SearchView searchView;
    private ActionBar actionBar;
    private ImageButton imButt;
    private View actionBarCustomView;
    /**
     * Stays false until setMenuSearchResult runs. While it is false, a general search also sends
     * is_show_bookmarks = false.
     */
    private Boolean isWithMyBookmarks=false;
    /**
     * The activity must be an AppCompatActivity or the cast throws. actionBar is null if the
     * activity has no support action bar, and setMenuSearchView then does nothing.
     */
    public SearchActionBar(Activity activity) {
        this.activity=activity;
        actionBar = ((AppCompatActivity) activity).getSupportActionBar();

    }
    public void setMenuSearchView( LayoutInflater inflater) {
     if (activity!=null){

        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            // Inflated without a parent; the layout params passed to setCustomView decide its
            // size. Wrap-content with right gravity keeps it at the right edge of the bar.
            View customNav = inflater.inflate(R.layout.actionbar_search, null, false);
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT);
            actionBar.setCustomView(customNav, lp);
            actionBarCustomView = actionBar.getCustomView();

            searchView = (SearchView) actionBarCustomView.findViewById(R.id.search_view);
            imButt = (ImageButton) actionBarCustomView.findViewById(R.id.add_item);
            // The button toggles the search. If the search view is visible, it is iconified and
            // made INVISIBLE, which keeps its layout space. Otherwise the button and title are
            // hidden, and the search view is shown expanded and given focus.
            imButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(searchView.getVisibility()==View.VISIBLE){
                        searchView.setIconified(true);
                        searchView.setVisibility(View.INVISIBLE);
                        if (MainFragment.mDrawerLayout != null) {
                            // Blocking descendant focus stops views inside the drawer layout from
                            // taking focus. Focus is cleared only when that layout exists.
                            MainFragment.mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            searchView.clearFocus();
                        }
                    }else {
                        imButt.setVisibility(View.GONE);
                        actionBar.setDisplayShowTitleEnabled(false);
                        searchView.setVisibility(View.VISIBLE);
                        searchView.setIconified(false);
                        if (MainFragment.mDrawerLayout != null) {
                            MainFragment.mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            searchView.requestFocus();
                        }
                    }
                }
            });
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    actionBar.setDisplayShowTitleEnabled(true);
                    searchView.setVisibility(View.INVISIBLE);
                    imButt.setVisibility(View.VISIBLE);
                    if (MainFragment.mDrawerLayout != null) {
                        MainFragment.mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        searchView.clearFocus();
                    }
                    // Returning false lets SearchView also run its own close handling after this
                    // restores the title and button.
                    return false;
                }
            });
            // Links the view to the searchable configuration declared for this activity's
            // component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));

        }
   }
    }
    /**
     * Hides the keyboard on API 11 and above by using the focused view's window token.
     * getCurrentFocus() can be null, and every exception is swallowed, so the call then has no
     * effect. Older versions instead set the window's soft input mode to always hidden.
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
    /**
     * Opens the search already filled with a query, without submitting it (false), and clears
     * focus afterwards. The flag is set even when the views do not exist yet.
     */
    public void setMenuSearchResult( String query) {
        isWithMyBookmarks=true;
        if (searchView!=null && imButt!=null){
            imButt.setVisibility(View.GONE);
            actionBar.setDisplayShowTitleEnabled(false);
            searchView.setVisibility(View.VISIBLE);
            searchView.setQuery(query,false);
            searchView.setIconified(false);
            searchView.clearFocus();
       }

    }
    /**
     * Only checks activity for null; searchView must already exist. metadata is forwarded as an
     * extra on each search.
     */
    public void setSearchViewQueryTextListener(final String metadata){
        if(activity!=null) {
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                public boolean onQueryTextChange(String newText) {
                    return true;
                }

                public boolean onQueryTextSubmit(String query) {
                   if (NetHelper.isNetworkConnected())
                    {
                        // The two branches differ only in the is_show_bookmarks extra. After
                        // setMenuSearchResult, the extra is left out, and the receiving activity
                        // sees its default for it.
                        if(!isWithMyBookmarks){
                        Intent i = new Intent(activity, SearchResultsTabsActivity.class);
                        i.putExtra(SearchManager.QUERY, query);
                        i.putExtra("metadata", metadata);
                        i.putExtra("is_show_bookmarks", false);
                        activity.startActivity(i);}else{
                            Intent i = new Intent(activity, SearchResultsTabsActivity.class);
                            i.putExtra(SearchManager.QUERY, query);
                            i.putExtra("metadata", metadata);
                            activity.startActivity(i);
                        }
                    }
                    else{
                       Toast.makeText(activity, activity.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG)
                                .show();
                    }
                    // This reset runs whether the search started or the offline toast was shown.
                    actionBar.setDisplayShowTitleEnabled(true);
                    searchView.setQuery("", false);
                    searchView.onActionViewCollapsed();
                    searchView.setVisibility(View.INVISIBLE);
                    imButt.setVisibility(View.VISIBLE);
                    hideSoftKeyboard(activity);
                    if (MainFragment.mDrawerLayout != null) {
                        MainFragment.mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        searchView.clearFocus();
                    }
                    // Compares the class name as a string. Any activity other than MainActivity
                    // closes after the submit. Renaming MainActivity's class would make it close
                    // too.
                    if(!activity.getComponentName().getClassName().equals("com.cisco.androidcisco.ui.activity.MainActivity"))
                        activity.finish();
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }

    }

    /**
     * Also requires setMenuSearchView to have run, and it does not check activity. isTab is
     * unboxed, so null throws. The tab flag picks VideoListSearchTabActivity, otherwise
     * VideoListSearchActivity, and both receive the same four extras.
     */
    public void setSearchViewQueryTextListenerVideo(final String title,final String data,final String typeContent, final Boolean isTab){

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                if (NetHelper.isNetworkConnected())
                {
                    if(isTab){
                        Intent i = new Intent(activity, VideoListSearchTabActivity.class);

                        i.putExtra("VideoListActivity.CHANNEL_TITLE", title);
                        i.putExtra("VideoListActivity.Query", query);
                        i.putExtra("VideoListActivity.CHANNEL_DATA", data);
                        i.putExtra("TYPE_CONTENT", typeContent);
                        activity.startActivity(i);
                    }else {
                        Intent i = new Intent(activity, VideoListSearchActivity.class);

                        i.putExtra("VideoListActivity.CHANNEL_TITLE", title);
                        i.putExtra("VideoListActivity.Query", query);
                        i.putExtra("VideoListActivity.CHANNEL_DATA", data);
                        i.putExtra("TYPE_CONTENT", typeContent);
                        activity.startActivity(i);
                    }
                }
                else{
                    Toast.makeText(activity, activity.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG)
                            .show();
                }
                // Same reset as the general search, but the drawer focus is left unchanged and the
                // activity stays open.
                actionBar.setDisplayShowTitleEnabled(true);
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                searchView.setVisibility(View.INVISIBLE);
                imButt.setVisibility(View.VISIBLE);
                hideSoftKeyboard(activity);
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
    }

    /**
     * Returns the bar to idle. Each view is null-checked, so before setMenuSearchView only the
     * keyboard hide runs.
     */
    public void clearSearch(){
        hideSoftKeyboard(activity);

        if (actionBar != null) {

            actionBar.setDisplayShowTitleEnabled(true);
            if (searchView!=null){
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                searchView.setVisibility(View.INVISIBLE);
            }
            if (imButt!=null){
                imButt.setVisibility(View.VISIBLE);
            }

        }
    }
    /**
     * Does nothing until setMenuSearchView has created the search view.
     */
    public void clearFocusSearchView() {
        if(searchView!=null) {
            searchView.clearFocus();
        }
    }
 }
