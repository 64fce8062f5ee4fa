/*
 * Builds a tabbed pager of child RSS channels under one parent. It queries the Channels provider
 * for rows whose parent_id is the PARENT_ID argument and gives each row its own
 * RssFeedListFragment page, labelled by the row's title. The TabLayout belongs to the activity, so
 * this fragment shows it on resume, hides it on stop, and hides it when the source JSON lists
 * fewer than two items. On destroy it cancels the same AlarmReceiver alarm that
 * RssFeedListFragment cancels. Arguments must be set before onCreateView, which reads them without
 * a null check.
 */
package com.cisco.androidcisco.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.model.RssItem;
import com.cisco.androidcisco.service.AlarmReceiver;
import com.cisco.androidcisco.utils.GAManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RssTabsFragment extends Fragment {
    public static final String BUNDLE_OPTIONS_PARENT_ID = "RssFragment.PARENT_ID";
    public static final String BUNDLE_OPTIONS_CHANNEL_TITLE = "RssFragment.CHANNEL_TITLE";
    public static final String BUNDLE_OPTIONS_CHANNEL_SOURCE = "RssFragment.CHANNEL_SOURCE";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    public static final String BUNDLE_OPTIONS_HIDE_SHARE = "IS_SHARE";

    View view;
    public static Boolean isTabs = null;
    /**
     * Static, so it is shared by all instances; onPause saves it to the cisco preferences under
     * currentTabRss.
     */
    public static int mCurrentTab = 0;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ActionBar actionBar;
    ArrayList<RssItem> rssList = null;

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null)
            GAManager.SendCurrentView(getActivity(), getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE));
    }

    @Override
    public void onResume() {
        // The tab strip is shared with the activity, so it is shown while this fragment is resumed
        // and hidden again in onStop.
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
        // commit writes synchronously, so the saved tab is stored before pausing continues.
        getActivity().getSharedPreferences("cisco", Context.MODE_PRIVATE).edit().putInt("currentTabRss", mCurrentTab).commit();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAlarm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rss_tabs, container, false);
        rssList = new ArrayList<RssItem>();
        rssList = queryRss(getArguments().getInt(BUNDLE_OPTIONS_PARENT_ID));

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar = ActionBarSettings.setSettingActionBar(actionBar, null);
        // Found in the activity, not this layout; setupViewPager may hide it, so it must be looked
        // up before the pager is built.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        setupViewPager(viewPager);

        // Called after the adapter is set, so each page title becomes a tab.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    /**
     * Maps each row to an RssItem: _id becomes the id, title the title and data the link. Any
     * exception while reading is swallowed and the items read so far are returned; the cursor is
     * closed in every case, and a null cursor gives an empty list.
     */
    private ArrayList<RssItem> queryRss(int idParentCategory) {
        ArrayList<RssItem> items = new ArrayList<RssItem>();
        String selection = "parent_id = ?";

        Cursor cursor = getActivity().getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
                new String[]{"_id", "title", "data", "type"},
                selection,
                new String[]{String.valueOf(idParentCategory)},
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        RssItem rssItem = new RssItem();
                        rssItem.setId(cursor.getString(0));
                        rssItem.setTitle(cursor.getString(1));
                        rssItem.setLink(cursor.getString(2));
                        items.add(rssItem);
                    } while (cursor.moveToNext());

                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return items;
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Every page gets the parent's channel title rather than its own, plus the child's data
        // column as its download URI; the tab label is the child's title.
        for (int i = 0; i < rssList.size(); i++) {
            RssItem rssItem = rssList.get(i);
            String typeContent = getArguments().getString(BUNDLE_OPTIONS_TYPE_CONTENT);
            adapter.addFragment(RssFeedListFragment.newInstance(rssItem.getId(), getArguments().getString(BUNDLE_OPTIONS_CHANNEL_TITLE), rssItem.getLink(), typeContent, getArguments().getBoolean(BUNDLE_OPTIONS_HIDE_SHARE)), rssItem.getTitle());
        }
        JSONObject json;
        try {
            // The strip is hidden when items has fewer than two entries, so one entry gives length
            // 1 and no tabs; a missing or null items key, or unparsable JSON, leaves it visible.
            json = new JSONObject(getArguments().getString(BUNDLE_OPTIONS_CHANNEL_SOURCE));

            if (!json.isNull("items")) {
                JSONArray array = json.getJSONArray("items");
                if (array.length() < 2) {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Attached after the hide check, so a single channel is still shown as a page.
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds prebuilt fragments in two lists that addFragment keeps index-aligned, so position N
     * gives both the page and its title; pages are added before the adapter is attached.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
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

    /**
     * Uses the same request code and AlarmReceiver target as RssFeedListFragment.cancelAlarm, so
     * destroying either fragment cancels the same alarm.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(getActivity(), 123456, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }
}
