/*
 * Hosts two VideoListFragment pages in a ViewPager linked to the activity's tab bar, both built
 * from this fragment's arguments. They differ only in sort: "date" for "Recent" and "" for "Most
 * Viewed". The tab bar is shown from onCreateView through onResume and hidden in onStop. onPause
 * saves the static tab index to preferences, and onDestroy cancels the AlarmReceiver alarm.
 */
package com.cisco.androidcisco.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.utils.GAManager;

import java.util.ArrayList;
import java.util.List;

public class VideoListTabsFragment extends Fragment {
    View view;

    private TabLayout tabLayout;
    /**
     * Same key strings as VideoListTabFragment's; HIDE_SHARE is read with getBoolean, so it
     * defaults to false when absent.
     */
    public static final String BUNDLE_OPTIONS_PARENT_ID = "VideoListActivity.PARENT_ID";
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "VideoListActivity.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_CHANNEL_DATA = "VideoListActivity.CHANNEL_DATA";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    public static final String BUNDLE_OPTIONS_HIDE_SHARE = "HIDE_SHARE";
    private ViewPager viewPager;
    private Toolbar toolbar;
    /**
     * Static, so shared by every instance; onPause stores it under "currentTabRss".
     */
    public static int mCurrentTab = 0;
    ActionBar actionBar;
    public static Boolean isTabs = null;
    public VideoListTabsFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            // Reports the channel title as the screen name, and nothing when there are no
            // arguments.
            GAManager.SendCurrentView(getActivity(), getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
        }
    }
    @Override
    public void onResume() {
        // The tab bar belongs to the activity layout, so it is shown and hidden with this
        // fragment's lifecycle.
        if (tabLayout != null)
            tabLayout.setVisibility(View.VISIBLE);
        super.onResume();
    }
    @Override
    public void onStop() {
        if (tabLayout != null)
            tabLayout.setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    public void onPause() {
        // commit writes synchronously before the pause finishes.
        getActivity().getSharedPreferences("cisco", Context.MODE_PRIVATE).edit().putInt("currentTabRss", mCurrentTab).commit();
        super.onPause();
    }
    @Override
    public void onDestroy () {
        super.onDestroy();
        cancelAlarm();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rss_tabs, container, false);
        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar = ActionBarSettings.setSettingActionBar(actionBar,null);
        // Taken from the activity's layout, not this view, so the activity must contain R.id.tabs.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        setupViewPager(viewPager);
        // Runs after the adapter is set, so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }
    /**
     * Cancels any AlarmReceiver alarm set with request code 123456, the same pending intent
     * VideoListTabFragment cancels.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        final PendingIntent pIntent = PendingIntent.getBroadcast(getActivity(), 123456, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }
    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        VideoListTabsFragment.ViewPagerAdapter adapter = new VideoListTabsFragment.ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(VideoListFragment.newInstance(getArguments().getString(BUNDLE_OPTIONS_PARENT_ID),
                getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE),getArguments().getString(BUNDLE_OPTIONS_CHANNEL_DATA),
                "date",getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT),getArguments().getBoolean(BUNDLE_OPTIONS_HIDE_SHARE)),
                "Recent");
        adapter.addFragment(VideoListFragment.newInstance(getArguments().getString(BUNDLE_OPTIONS_PARENT_ID),
                getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE),getArguments().getString(BUNDLE_OPTIONS_CHANNEL_DATA),
                "",getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT),getArguments().getBoolean(BUNDLE_OPTIONS_HIDE_SHARE)),
                "Most Viewed");
        viewPager.setAdapter(adapter);
    }
    /**
     * Keeps pages and titles in parallel lists, so index i in both describes page i; all
     * addFragment calls come before setAdapter, and getItem returns the same prebuilt instance
     * each time.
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
