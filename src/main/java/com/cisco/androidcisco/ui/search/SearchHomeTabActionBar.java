/*
 * Builds a custom support action bar with a title, a search box and a star button, and handles
 * what each of them does. The constructor stores the activity, its support action bar, the parent
 * id used to filter channels and the title text. setMenuSearchView must run before the star or
 * search box can be used, because it looks both up in the inflated custom view and wires their
 * listeners. Tapping the star opens a dialog anchored below it, listing channels from getMenuItems
 * whose parent_id matches the stored id. Submitting a query starts SearchResultsTabsActivity when
 * the network is up, or shows an error toast, and then clears and collapses the search box and
 * hides the keyboard.
 */
package com.cisco.androidcisco.ui.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.androidcisco.CiscoApplication;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.ui.activity.SearchResultsTabsActivity;
import com.cisco.androidcisco.ui.adapters.HomeMenuListAdapter;
import com.cisco.androidcisco.ui.fragment.MainFragment;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.NetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets custom taken ActionBar from toolbar
 */
public class SearchHomeTabActionBar {

    /**
     * Null if the activity has no support action bar; setMenuSearchView dereferences it without a
     * check.
     */
    private ActionBar actionBar;
    private Activity activity;
    private View actionBarCustomView;
    /**
     * Assigned only in setMenuSearchView, so clearSearch checks it for null before use.
     */
    private SearchView searchView;
    private ImageButton imButt;
    private PopupWindow pwindo;
    /**
     * Anchor for both menu variants; its screen position and size drive the menu's placement, so
     * it must be laid out before the menu opens.
     */
    private ImageButton imStar;
    protected View mView;
    ImageView imgLogo;
    int leftMargin;
    MarginLayoutParams params;
    ListPopupWindow listPopupWindow;
    ListView lvFeeds;
    HomeMenuListAdapter mHomeMenuListAdapter;
    /**
     * Static, so every instance shares it; each time a menu opens it is replaced with an empty
     * list.
     */
    public static List<Feed> listFeeds;
    /**
     * Bound as the single selection argument in getMenuItems, so it decides which channels the
     * menu lists.
     */
    String parentId;
    String title_action_bar;

    /**
     * The activity must be an AppCompatActivity, or the cast throws ClassCastException.
     */
    public SearchHomeTabActionBar(Activity currentContext, String parentId_parameter, String title_action_bar_parameter) {
        this.activity = currentContext;
        actionBar = ((AppCompatActivity) currentContext).getSupportActionBar();
        parentId = parentId_parameter;
        title_action_bar = title_action_bar_parameter;
    }

    /**
     * Variant of the star menu built on a PopupWindow: it is 400 px wide, or 600 px on extra-large
     * screens, and is shown as a drop-down under the star. Any exception is printed and the popup
     * is not shown.
     */
    private void initiatePopupWindow() {
        try {
            listFeeds = new ArrayList<Feed>();
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            final View layout = inf.inflate(R.layout.home_menu_feeds, (ViewGroup) activity.findViewById(R.id.popup_element));
            int widthPopup = 400;
            if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                widthPopup = 600;
            }
            pwindo = new PopupWindow(layout, widthPopup, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            int[] location = new int[2]; //[0] - left position and [1] - top position
            imStar.getLocationOnScreen(location);

            // The rectangle has zero width because right equals left, so anchorRect.right is the
            // star's left edge on screen.
            Rect anchorRect = new Rect(location[0], location[1], location[0],
                    location[1] + imStar.getHeight());
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // Offset of the arrow from the popup's left edge, with the popup taken as flush with
            // the screen's right edge. For example, with a width of 1080, a popup of 400 and the
            // star at x=1000, left = 1000 - 680 = 320. Negative results are flipped to their
            // absolute value.
            int left = ((anchorRect.right) - (width - widthPopup));
            if (left < 0) left *= -1;
            ImageView arrow = (ImageView) layout.findViewById(R.id.arrow_up);
            arrow.getMeasuredWidth();
            MarginLayoutParams mlp = (MarginLayoutParams) arrow.getLayoutParams();
            mlp.setMargins(left, 0, 0, 0);
            arrow.setLayoutParams(mlp);
            // A background drawable is set so that the outside-touch and focus settings below can
            // dismiss the popup.
            pwindo.setBackgroundDrawable(new BitmapDrawable());
            pwindo.setOutsideTouchable(true);
            pwindo.setFocusable(true);
            final TextView btnClosePopup = (TextView) layout.findViewById(R.id.tv_menu_done);


            lvFeeds = (ListView) layout.findViewById(R.id.lv_feeds);
            mHomeMenuListAdapter = new HomeMenuListAdapter(activity, activity, R.layout.list_item_home_menu, getMenuItems(), new String[]{}, new int[]{});
            lvFeeds.setAdapter(mHomeMenuListAdapter);
            btnClosePopup.setOnClickListener(cancel_button_click_listener);

            pwindo.showAsDropDown(imStar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant of the star menu that the star button actually opens: a borderless Dialog placed at
     * the top-right under the star, with an arrow pointing at the star's centre.
     */
    private void initiateAlertDialog() {
        listFeeds = new ArrayList<>();
        final Dialog dialog = new Dialog(activity);
        // The window feature has to be requested before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.home_menu_feeds);
        final TextView btnClosePopup = (TextView) dialog.findViewById(R.id.tv_menu_done);
        lvFeeds = (ListView) dialog.findViewById(R.id.lv_feeds);

        int[] location = new int[2]; //[0] - left position and [1] - top position
        imStar.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0],
                location[1] + imStar.getHeight());
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The menu takes half the screen width in portrait and a third in landscape. For example,
        // 1080x1920 gives 540, and 1920x1080 gives 640.
        int widthPopup = width / 2;

        if (width > height) {
            widthPopup = width / 3;
        }

        // Star's left edge measured from the dialog's left edge, since the dialog starts at width
        // - widthPopup. For example, with 1080 and 540 and the star at x=980, left = 440.
        int left = ((anchorRect.right) - (width - widthPopup));
        if (left < 0) left *= -1;


        mHomeMenuListAdapter = new HomeMenuListAdapter(activity, activity, R.layout.list_item_home_menu, getMenuItems(), new String[]{}, new int[]{});
        lvFeeds.setAdapter(mHomeMenuListAdapter);

        btnClosePopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GAManager.SendSendingActionStat(activity, activity.getTitle().toString(), "Customize My Homepage - DONE", Login.IsLogin(activity));
            }
        });


        ImageView arrow = (ImageView) dialog.findViewById(R.id.arrow_up);
        int imStarWidth = imStar.getWidth();
        MarginLayoutParams mlp = (MarginLayoutParams) arrow.getLayoutParams();
        // Adds half the star's width so the arrow points at the star's centre. With a 96 px star,
        // the margin is 488, and 540 + 488 = 1028, which is the star's midpoint (980 + 48).
        mlp.setMargins(imStarWidth / 2 + left, 0, 0, 0);
        arrow.setLayoutParams(mlp);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        // Together with TOP|LEFT gravity, this makes the dialog's right edge meet the screen's
        // right edge.
        wmlp.x = width - widthPopup;   //x position
        // This is the star's height rather than its screen y, so the offset counts from the top of
        // the window area the dialog is placed in.
        wmlp.y = anchorRect.bottom - anchorRect.top;   //y position

        // A transparent background removes the default dialog frame, so only the inflated layout
        // with its arrow shows.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        dialog.show();
        // The width is applied to the window after show(), so it sets the final size of the shown
        // dialog.
        dialog.getWindow().setLayout(widthPopup, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set custom actionbar view with estimated items
     *
     * @param inflater
     */

    public void setMenuSearchView(LayoutInflater inflater) {

        // Needs the constructor to have found a non-null support action bar, and inflater must be
        // able to inflate app_icon_tab.
        actionBar.setDisplayShowCustomEnabled(true);
        View customNav = inflater.inflate(R.layout.app_icon_tab, null, false);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        actionBar.setCustomView(customNav, lp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.show();

        actionBarCustomView = actionBar.getCustomView();
        TextView textView = (TextView) actionBarCustomView.findViewById(R.id.custom_action_bar_title);
        textView.setText(title_action_bar);

        // The star and search view are found in the custom view, so the listeners below can only
        // be attached after setCustomView.
        searchView = (SearchView) actionBarCustomView.findViewById(R.id.search_view);

        imStar = (ImageButton) actionBarCustomView.findViewById(R.id.star_item);

        imStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiateAlertDialog();
                GAManager.SendSendingActionStat(activity, activity.getTitle().toString(), "Feeds", Login.IsLogin(activity));
            }
        });

        // Any failure inside setLogoParams is swallowed, so setup continues.
        setLogoParams();


        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer layout is a static field of MainFragment and may be null, in which
                // case focus is left as it is.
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
                // Returning false keeps SearchView's default close behaviour of clearing and
                // collapsing.
                return false;
            }
        });


        SearchManager searchManager = (SearchManager) activity
                .getSystemService(Context.SEARCH_SERVICE);
        // Attaches the current activity's searchable configuration. Because onQueryTextSubmit
        // returns true, SearchView does not run its default search action.
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(activity.getComponentName()));


        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks text changes as handled, so SearchView takes no default
                // action while the user types.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (NetHelper.isNetworkConnected()) // if has connection to internet
                {
                    Intent i = new Intent(activity, SearchResultsTabsActivity.class);
                    i.putExtra("query", query);
                    activity.startActivity(i);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                }

                // The search box is reset whether or not the search started, so it is empty and
                // collapsed when the user comes back.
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

    /**
     * Computes a margin of half the screen width minus the logo width minus half the logo width,
     * and sets it as the logo's right margin. For example, 1080 and 200 give 540 - 200 - 100 =
     * 240. Both widths come from the layout params, so a MATCH_PARENT or WRAP_CONTENT width enters
     * as its negative constant, and any exception is ignored.
     */
    public void setLogoParams() {
        try {
            WindowManager wm = (WindowManager) CiscoApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();
            params = (MarginLayoutParams) imgLogo.getLayoutParams();
            int widthButt = imgLogo.getLayoutParams().width;
            int widthLogo = imgLogo.getLayoutParams().width;
            leftMargin = width / 2 - widthButt - widthLogo / 2;
            params.rightMargin = leftMargin;
            imgLogo.setLayoutParams(params);
        } catch (Exception e) {

        }
    }

    public void hideSoftKeyboard(Activity activity) {
        try {
            if (activity != null) {
                // On HONEYCOMB and later, the keyboard is hidden through the focused view's window
                // token. If no view has focus, the resulting exception is swallowed and nothing is
                // hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            activity.getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            activity.getCurrentFocus().getWindowToken(), 0);
                } else {
                    // On older versions, the window's soft-input mode is set to always hidden
                    // instead.
                    activity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Queries the channels content URI for rows whose parent_id equals parentId and returns the
     * cursor, which the list adapter then uses. Returns null if the query throws; the caller owns
     * the cursor.
     */
    public Cursor getMenuItems() {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(
                    CiscoContract.Channels.CONTENT_URI,
                    new String[]{ // select maximum of columns at once
                            "_id",
                            "title",
                            "type",
                            "data",
                            "metadata",
                            "is_active",
                            "pubDate",
                            "is_required",
                            "description"},
                    NewsProvider.createFullColumnName(
                            "channels",
                            "parent_id") + " = ? ",
                    new String[]{parentId},
                    null);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return cursor;
    }

    /**
     * Close handler for the PopupWindow variant. It only reports the DONE action through GAManager
     * and does nothing to the popup itself.
     */
    private View.OnClickListener cancel_button_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GAManager.SendSendingActionStat(activity, activity.getTitle().toString(), "Customize My Homepage - DONE", Login.IsLogin(activity));
        }
    };

    /**
     * Safe to call before setMenuSearchView, because the search box is touched only when it
     * exists.
     */
    public void clearSearch() {
        hideSoftKeyboard(activity);
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();
        }
    }

    /**
     * Plain holder for one feed's id, source id and active flag.
     */
    public static class Feed {

        public String id;
        public String sourceId;
        public int isActive;

    }

}
