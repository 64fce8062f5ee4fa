/*
 * Hosts search results in a ViewPager with tabs: an "All Content" tab always, and a "My Bookmarks"
 * tab only when saved items match the query. onCreateView first checks the saved-items provider,
 * then builds the pager adapter and binds the activity's TabLayout to it, hiding the tab strip
 * when there is only one tab. Because that TabLayout belongs to the activity rather than this
 * fragment's view, onResume and onStop toggle its visibility.
 */
package com.cisco.androidcisco.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.provider.NewsProvider;
import com.cisco.androidcisco.utils.Login;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with search results in tabs, plus a bookmarks tab when saved articles match the query.
 */
public class SearchResultsTabsFragment extends Fragment {

    public static final String BUNDLE_OPTIONS_GUERY = "query";
    public static final String BUNDLE_OPTIONS_METADATA = "metadata";
    public static final String BUNDLE_OPTIONS_SHOW_BOOKMARKS = "is_show_bookmarks";
    View view;
    ActionBar actionBar;
    private Toolbar toolbar;
    /**
     * Static, so shared across instances; onPause saves it to preferences, but nothing in this
     * class changes it from 0.
     */
    public static int mCurrentTab = 0;
    public static Boolean isTabs = null;
    public ViewPager viewPager;
    /**
     * Set once in onCreateView; setupViewPager and onResume read it to decide whether the tab
     * strip is shown.
     */
    Boolean isExistMyBookmarks = false;
    public TabLayout  tabLayout = null;

    public SearchResultsTabsFragment() {
    }

    @Override
    public void onResume() {
        // Tabs are shown again only when the bookmarks tab exists; a single-tab pager keeps the
        // strip hidden.
        if(tabLayout != null && isExistMyBookmarks){
            tabLayout.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onStop(){
        if(tabLayout != null) {
            // The strip belongs to the activity layout, so it would stay visible after this
            // fragment stops unless hidden here.
            tabLayout.setVisibility(View.GONE);
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        // commit writes the preference synchronously before the pause completes.
        getActivity().getSharedPreferences("cisco", getActivity().MODE_PRIVATE).edit().putInt("currentTabRss", mCurrentTab).commit();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_rss_tabs, parent,false);

        actionBar =((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar = ActionBarSettings.setSettingActionBar(actionBar, null);
          // When the flag is missing from the arguments, the bookmark lookup runs.
          if (getArguments().getBoolean(BUNDLE_OPTIONS_SHOW_BOOKMARKS, true)) {
            isExistMyBookmarks = IsExistMyBookmarks(getActivity(), getArguments().getString(BUNDLE_OPTIONS_GUERY));
        }else{
            isExistMyBookmarks = false;
        }
        // Looked up in the activity, not the inflated view; the activity layout must contain
        // R.id.tabs, or the next line throws.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);


        return view;
    }

    /**
     * Counts saved rows whose title contains the query and whose user_type is null or contains the
     * current user type. Each argument is wrapped in % so LIKE matches substrings: query "vpn"
     * becomes "%vpn%". The parentheses keep the OR inside the user-type test before AND. Any
     * exception, including a null cursor, is printed and reported as false.
     */
    private boolean IsExistMyBookmarks(Context context, String query){
        boolean isExist = false;
        Cursor cursor = null;
        String selection;
        String filter = null;
        String selektion = null;
        String subselektion = null;
        selektion =  NewsProvider.createFullColumnName("saved", "user_type") + " IS NULL OR ";
        subselektion =  NewsProvider.createFullColumnName("saved", "user_type") + " LIKE ? ) ";

        filter = NewsProvider.createFullColumnName("saved", "title") + " LIKE ?";
        selection = '(' + selektion  + subselektion  + " AND " + filter;
        String [] selectionArgs = {'%' + Login.getUserType(getActivity()) + '%', "%" + query + '%'};
        try{
            cursor = context.getContentResolver().query(CiscoContract.Saved.CONTENT_URI,
                    new String[]{"_id"}, selection, selectionArgs, null);
            if(cursor.getCount() > 0){
                isExist = true;
            }
        }catch (Exception err){
            err.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return isExist;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(SearchResultsFragment.newInstance(getArguments().getString(BUNDLE_OPTIONS_GUERY), getArguments().getString(BUNDLE_OPTIONS_METADATA)), "All Content");
        if(isExistMyBookmarks) {
            new MyOfflineFilesFragment();
            adapter.addFragment(MyOfflineFilesFragment.newInstance(getArguments().getString(BUNDLE_OPTIONS_GUERY)), "My Bookmarks");
        }else{
            // With only the results tab, the strip is hidden; onResume keeps it hidden for the
            // same reason.
            tabLayout.setVisibility(View.GONE);
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * The fragment and title lists stay index-aligned because addFragment always appends to both
     * together.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
