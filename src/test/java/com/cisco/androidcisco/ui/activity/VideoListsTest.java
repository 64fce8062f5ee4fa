/*
 * Robolectric tests for the video lists. They walk from the menu to a video category on phone and
 * tablet layouts, check the rows of each tab or grid, and check the player intent a tap sends.
 * They also page through a long list, refresh a category whose stored date is old, and check the
 * dialog shown for a rejected token. videos builds a data folder with n generated videos for the
 * server, category and searchIntent build the intents the screens expect, and tab reaches the list
 * inside a pager page.
 */
package com.cisco.androidcisco.ui.activity;

import static com.cisco.androidcisco.ContentScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The videos of a category from the video API (type 3), paged; video search; a tap opens the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {

    /**
     * The category data extra: the player gets its token from serviceToken, and one test swaps
     * that token for "expired" to get an error answer.
     */
    static final String DATA = "{\"tags\":\"demo\",\"serviceToken\":\"stand-in-read-token\"}";

    @Test
    public void phoneTabsListRecentAndMostViewedAndSearchFindsAVideo() {
        // The old default zone is saved here and restored in the finally block, so the changed
        // zone does not leak into later tests in the same JVM.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset must not shift durations
        try {
            AppHost host = menu(null);
            ListActivity main = host.launch(ListActivity.class, list(ListActivity.class, "1", "Main"));
            AdapterView<?> menuRows = main.findViewById(R.id.lv_items);
            host.runUntil(() -> rows(menuRows).contains("Videos"), 5000);
            tap(menuRows, "Videos");
            // The category list opens as a second activity, so its list is read from the second
            // entry of host.activities.
            host.runUntil(() -> host.activities.size() == 2, 5000);
            AdapterView<?> categories = host.activities.get(1).findViewById(R.id.lv_items);
            host.runUntil(() -> rows(categories).size() == 2, 5000);
            tap(categories, "Recent");
            host.runUntil(() -> host.find(VideoListTabsActivity.class) != null, 5000);
            VideoListTabsActivity screen = host.find(VideoListTabsActivity.class);
            assertEquals("Recent|Most Viewed", text(screen.findViewById(R.id.tabs)));
            AdapterView<?> recent = tab(screen, 0), mostViewed = tab(screen, 1);
            // Each tab loads its own list, so the test waits for both to reach four rows.
            host.runUntil(() -> rows(recent).size() == 4 && rows(mostViewed).size() == 4, 5000);
            assertEquals(Arrays.asList("Switching roadmap|04:00 min", "Switching basics|01:35 min",
                    "Routing in ten minutes|10:00 min", "Wireless tour|03:00 min"), rows(recent));
            assertEquals(Arrays.asList("Wireless tour|03:00 min", "Switching basics|01:35 min",
                    "Routing in ten minutes|10:00 min", "Switching roadmap|04:00 min"), rows(mostViewed));

            // Row 0 of Most Viewed is "Wireless tour"; its intent must carry that name and the
            // token from DATA.
            tap(mostViewed, 0);
            Intent player = next();
            assertEquals(BrightcovePlayerActivity.class.getName(), player.getComponent().getClassName());
            assertEquals("Wireless tour", player.getStringExtra("VideoBCActivity.NAME"));
            assertEquals("stand-in-read-token", player.getStringExtra("VideoBCActivity.TOKEN"));

            // searchIntent sends the query "switching"; two titles contain it, but only one row
            // may come back.
            VideoListSearchActivity search = host.launch(VideoListSearchActivity.class, searchIntent(VideoListSearchActivity.class));
            AdapterView<?> found = search.findViewById(R.id.list_group_video);
            host.runUntil(() -> rows(found).size() == 1, 5000);
            assertEquals("Switching basics|01:35 min", rows(found).get(0)); // not the private roadmap
            tap(found, 0);
            assertEquals("Switching basics", next().getStringExtra("VideoBCActivity.NAME"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletGridOfCategoriesThenTheVideosOfOneAndSearch() {
        AppHost host = menu(null);
        ListTabActivity main = host.launch(ListTabActivity.class, list(ListTabActivity.class, "1", "Main"));
        AdapterView<?> menuGrid = main.findViewById(R.id.gv_products);
        host.runUntil(() -> rows(menuGrid).contains("Videos"), 5000);
        tap(menuGrid, "Videos");
        host.runUntil(() -> host.find(VideoTabActivity.class) != null, 5000);
        VideoTabActivity categories = host.find(VideoTabActivity.class);
        assertEquals("Videos", categories.getSupportActionBar().getTitle());
        AdapterView<?> grid = categories.findViewById(R.id.gv_products);
        host.runUntil(() -> rows(grid).size() == 2, 5000);
        tap(grid, "Most viewed");
        host.runUntil(() -> host.find(VideoListTabActivity.class) != null, 5000);
        VideoListTabActivity videos = host.find(VideoListTabActivity.class);
        // The strip lists the categories, and the second list shows the videos of the category
        // that was picked.
        AdapterView<?> strip = videos.findViewById(R.id.hv_pdoducts_group), list = videos.findViewById(R.id.gv_products_category);
        host.runUntil(() -> rows(list).size() == 2, 5000);
        assertEquals(Arrays.asList("Recent", "Most viewed"), rows(strip));
        // Tablet rows show the date and a bare mm:ss duration, where phone rows show "mm:ss min".
        assertEquals(Arrays.asList("Switching basics|Jul 01, 2025|01:35", "Wireless tour|Jun 20, 2025|03:00"), rows(list));
        tap(list, 1);
        assertEquals("Wireless tour", next().getStringExtra("VideoBCActivity.NAME"));

        List<String> mostViewed = rows(list); // another category picked in the strip, then the device turned
        tap(strip, "Recent");
        host.runUntil(() -> !rows(list).isEmpty() && !rows(list).equals(mostViewed), 5000);
        // After recreation the list must show the Most viewed rows again, not the Recent rows
        // picked in the strip just before.
        AdapterView<?> turned = host.recreate(videos).findViewById(R.id.gv_products_category);
        host.runUntil(() -> rows(turned).equals(mostViewed), 5000);

        VideoListSearchTabActivity search = host.launch(VideoListSearchTabActivity.class, searchIntent(VideoListSearchTabActivity.class));
        AdapterView<?> found = search.findViewById(R.id.gv_video_list);
        host.runUntil(() -> rows(found).size() == 1, 5000);
        assertEquals("Switching basics|Jul 01, 2025|01:35", rows(found).get(0));
    }

    @Test
    public void phoneTabsPageByTwentyToTheTotalAndAnErrorAnswerShowsTheEmptyDialog() throws Exception {
        // 45 videos with 20 per page take three fetches: 20, 40 and 45, hence the longer 15000 ms
        // limit.
        AppHost host = menu(videos(45, false));
        VideoListTabsActivity screen = host.launch(VideoListTabsActivity.class, category("Recent", DATA));
        ListView recent = (ListView) tab(screen, 0);
        host.runUntil(() -> rows(recent).size() == 20, 5000);
        host.runUntil(() -> { // scrolled to the end, the next page is asked for
            recent.scrollListBy(recent.getHeight());
            return rows(recent).size() == 45 && recent.getFooterViewsCount() == 0;
        }, 15000);
        List<String> expected = new ArrayList<>();
        // Video 01 has the latest publishedDate, because each higher i is one minute earlier, so
        // "newest first" puts the titles in ascending order; 95000 ms of length shows as 01:35.
        for (int i = 1; i <= 45; i++) expected.add(String.format("Video %02d|01:35 min", i)); // newest first
        assertEquals(expected, rows(recent));

        // An hour on, the first page is fetched anew and scrolling goes on from the second page.
        ContentValues fetched = new ContentValues();
        // 7200000 ms is two hours, so the stored date is set two hours before now, more than the
        // hour the comment above speaks of.
        fetched.put("pubDate", String.valueOf(System.currentTimeMillis() - 7200000));
        Intent again = category("Recent", DATA);
        // The row is picked by the same PARENT_ID that category looked up, so the update reaches
        // the channel the second launch opens.
        AppHost.app().getContentResolver().update(CiscoContract.Channels.CONTENT_URI, fetched, "_id = ?",
                new String[] {again.getStringExtra("VideoListActivity.PARENT_ID")});
        ListView refreshed = (ListView) tab(host.launch(VideoListTabsActivity.class, again), 0);
        host.runUntil(() -> rows(refreshed).size() == 20, 5000);
        host.runUntil(() -> {
            refreshed.scrollListBy(refreshed.getHeight());
            return rows(refreshed).size() == 45 && refreshed.getFooterViewsCount() == 0;
        }, 15000);
        assertEquals(expected, rows(refreshed));

        // Only the token differs from DATA, so the dialog is caused by the token, not by the
        // category.
        host.launch(VideoListTabsActivity.class, category("Most viewed", DATA.replace("stand-in-read-token", "expired")));
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000); // the server answers "invalid token"
        assertEquals("There are no videos in this category.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletCategoryWithoutAnIconShowsItsTitleInTheGridAndTheStrip() throws Exception {
        // With plain set, a third category "Plain" with an empty iconUrl is added; its title must
        // show in both the grid and the strip.
        AppHost host = menu(videos(3, true));
        VideoTabActivity categories = host.launch(VideoTabActivity.class, new Intent(AppHost.app(), VideoTabActivity.class)
                .putExtra("VideoFragment.CHANNEL_TITLE", "Videos").putExtra("VideoFragment.PARENT_ID", id("16")));
        AdapterView<?> grid = categories.findViewById(R.id.gv_products);
        host.runUntil(() -> rows(grid).size() == 3, 5000);
        assertEquals(Arrays.asList("Recent", "Most viewed", "Plain"), rows(grid));
        tap(grid, "Plain");
        host.runUntil(() -> host.find(VideoListTabActivity.class) != null, 5000);
        VideoListTabActivity videos = host.find(VideoListTabActivity.class);
        assertEquals(Arrays.asList("Recent", "Most viewed", "Plain"), rows(videos.findViewById(R.id.hv_pdoducts_group)));
        AdapterView<?> list = videos.findViewById(R.id.gv_products_category);
        host.runUntil(() -> rows(list).size() == 3, 5000);
    }

    /** The sample data with n videos of the "demo" tag, newest first by title; with plain, a third category without an icon. */
    static File videos(int n, boolean plain) throws Exception {
        File data = AppHost.copyData();
        // The tokens array holds the same token as DATA.
        StringBuilder videos = new StringBuilder("{\"tokens\": [\"stand-in-read-token\"], \"videos\": [");
        // Each video gets id 2000+i, publishedDate 1751360400000 minus i minutes, and %1$d reuses
        // the id in both image URLs; for i = 3 that gives id 2003, "Video 03" and publishedDate
        // 1751360220000.
        for (int i = 1; i <= n; i++)
            videos.append(i > 1 ? "," : "").append(String.format("{\"id\": %d, \"name\": \"Video %02d\", \"shortDescription\": \"\", "
                    + "\"length\": 95000, \"publishedDate\": \"%d\", \"tags\": [\"demo\"], \"videoStillURL\": \"http://images.example:8094/image?still=%1$d\", "
                    + "\"thumbnailURL\": \"http://images.example:8094/image?video=%1$d\", \"FLVURL\": \"http://content.example:8093/files/clip.mp4\"}", 2000 + i, i, 1751360400000L - i * 60000L));
        Files.write(new File(data, "videos.json").toPath(), videos.append("]}").toString().getBytes());
        // The replacement keeps the matched end of the featured category entry and puts a Plain
        // category with tags "demo" and an empty iconUrl after it.
        if (plain)
            edit(data, "apps/default.json", "\"searchOptions\": \"featured\"}", "\"searchOptions\": \"featured\"}, {\"category\": \"Plain\", \"iconUrl\": \"\", \"tags\": \"demo\"}");
        return data;
    }

    /** The intent a list sends for a video category. */
    static Intent category(String title, String data) {
        // Looks up the _id of the video_category row with this title in the database, so the
        // intent points at a real channel; the id goes into the extra as a string.
        int id = (int) column("_id", "title = ? AND type = 'video_category'", title);
        return new Intent(AppHost.app(), VideoListTabsActivity.class).putExtra("VideoListActivity.PARENT_ID", String.valueOf(id))
                .putExtra("VideoListActivity.CHANNEL_TITLE", title).putExtra("VideoListActivity.CHANNEL_DATA", data);
    }

    /**
     * The list is read from the fragment that getItem returns for the position, and getView is
     * called on it directly, so that page's view must already exist.
     */
    static AdapterView<?> tab(VideoListTabsActivity screen, int position) {
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) screen.findViewById(R.id.pager)).getAdapter();
        return pages.getItem(position).getView().findViewById(R.id.list_group_video);
    }

    /**
     * Both the phone and tablet search screens take the same extras: the query "switching", DATA
     * as channel data, and "Videos" as the content type.
     */
    static Intent searchIntent(Class<?> screen) {
        return new Intent(AppHost.app(), screen).putExtra("VideoListActivity.CHANNEL_TITLE", "Videos")
                .putExtra("VideoListActivity.Query", "switching").putExtra("VideoListActivity.CHANNEL_DATA", DATA)
                .putExtra("TYPE_CONTENT", "Videos");
    }
}
