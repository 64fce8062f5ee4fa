/*
 * Robolectric tests of the tablet home, whose news cards sit in a RecyclerView. start launches
 * MainActivity and waits for two cards, and quiet treats the screen as settled only when the
 * progress bar is hidden and no loader runs. toggleVideos adds or removes the Videos feed through
 * the customize menu, and tapSave taps a card's save icon and waits for the toast and any reload.
 * query reads one column of a content URI as bracketed values, so the tests can check the database
 * after each step.
 */
package com.cisco.androidcisco.ui.fragment;

import static com.cisco.androidcisco.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.HostShadows;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.ui.adapters.CursorRecyclerViewAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;

/** The tablet home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HomeTabFragmentTest {
    private final AppHost host = new AppHost();
    /**
     * Set by start, which every test must call before it touches main or cards.
     */
    private MainActivity main;
    private RecyclerView cards;

    @After
    public void close() {
        host.close();
    }

    private void start() {
        AppHost.startServer();
        main = host.startMain();
        cards = main.findViewById(R.id.gv_home_news);
        showsCards(2);
    }

    /** True once the download is done and the home shows its last reload. */
    private boolean quiet() {
        // Both checks are needed: the progress bar can be hidden while a reload is still queued,
        // and a wait that passed in that gap would read stale cards.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return main.findViewById(R.id.material_progress_bar).getVisibility() == View.GONE
                && !home.getLoaderManager().hasRunningLoaders();
    }

    private void showsCards(int n) {
        // A card count alone could match before the reload ends, so quiet must hold too.
        host.runUntil(() -> cards.getChildCount() == n && quiet(), 10000);
    }

    /** Taps the Videos feed's toggle in "customize my homepage" and closes the menu. */
    private void toggleVideos() {
        main.findViewById(R.id.star_item).performClick();
        host.step();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView feeds = menu.findViewById(R.id.lv_feeds);
        // Row 1 is the Videos feed; its add button toggles it, so the same method adds the feed
        // and, called again, removes it.
        assertEquals("[News][Company news]", texts(feeds.getChildAt(0)));
        assertEquals("[Videos][Latest videos]", texts(feeds.getChildAt(1)));
        feeds.getChildAt(1).findViewById(R.id.imgb_add).performClick();
        menu.findViewById(R.id.tv_menu_done).performClick();
    }

    /** Taps a card's save icon; waits for the toast and, when a bookmark changed, for the reload that follows. */
    private void tapSave(int card, String toast) {
        // The cursor behind item 0 is taken before the tap, and toasts are reset, so an old toast
        // cannot end the wait.
        CursorRecyclerViewAdapter<?> adapter = (CursorRecyclerViewAdapter<?>) cards.getAdapter();
        Cursor shown = adapter.getItem(0);
        ShadowToast.reset();
        cards.getChildAt(card).findViewById(R.id.img_home_save).performClick();
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Only a bookmark change reloads the cards; the test then waits until the adapter holds a
        // different cursor object.
        if (toast.startsWith("Bookmark")) host.runUntil(() -> adapter.getItem(0) != shown, 5000);
    }

    private static String query(android.net.Uri uri, String column, String where) {
        // try-with-resources closes the cursor; each value is wrapped in brackets, and no rows
        // give "".
        try (Cursor c = AppHost.app().getContentResolver().query(uri, new String[] {column}, where, null, null)) {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) sb.append("[").append(c.getString(0)).append("]");
            return sb.toString();
        }
    }

    @Test
    @Config(shadows = HostShadows.LegacyDownloadRequest.class)
    public void cardsShareBookmarksAndCustomize() {
        start();
        assertEquals("[NEWS][Catalyst 9300 ships][Jul 01, 2025]", texts(cards.getChildAt(0)));
        // The format uses the default zone of the JVM, so the expected string matches however the
        // stored date is rendered in that zone.
        SimpleDateFormat stored = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US); // 13:00, not 01:00
        assertEquals("[" + stored.format(Date.from(Instant.parse("2025-07-01T13:00:00Z"))) + "]",
                query(CiscoContract.Channels.CONTENT_URI, "pubDate", "title = 'Catalyst 9300 ships'"));
        assertEquals("[NEWS][Partner summit opens][Jun 30, 2025]", texts(cards.getChildAt(1)));

        toggleVideos();
        assertEquals("Added to your homepage", ShadowToast.getTextOfLatestToast());
        showsCards(3);
        assertEquals("[VIDEO][Campus network tour][Jun 30, 2025]", texts(cards.getChildAt(2)));

        cards.getChildAt(0).findViewById(R.id.img_home_share).performClick();
        assertEquals("Share with...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The write permission is granted before saving.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saving the first card adds its title to the Saved table, and tapping again removes it,
        // leaving the table empty.
        tapSave(0, "Bookmark saved");
        assertEquals("[Catalyst 9300 ships]", query(CiscoContract.Saved.CONTENT_URI, "title", null));
        tapSave(0, "Bookmark removed");
        assertEquals("", query(CiscoContract.Saved.CONTENT_URI, "title", null));

        cards.getChildAt(1).performClick();
        host.step();
        Activity page = host.find(HtmlActivity.class);
        assertEquals("http://content.example:8093/files/partner.html", page.getIntent().getStringExtra("URL"));
    }

    /**
     * A feed toggled off loses its items and cards; a video saved again through its cached URL can
     * be deleted (the video file itself is not written here: Robolectric's DownloadManager takes
     * only the standard public folders).
     */
    @Test
    public void feedToggleOffAndVideoBookmarkToggle() {
        start();
        toggleVideos();
        showsCards(3);

        // Each save fails to write the file yet still ends in a bookmark that the next tap
        // removes; the pair runs twice to show the cycle repeats.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapSave(2, "The file could not be written to storage");
        tapSave(2, "Bookmark removed");
        tapSave(2, "The file could not be written to storage");
        tapSave(2, "Bookmark removed");

        // The second toggle removes the Videos feed, and the screen goes back to two cards.
        toggleVideos();
        assertEquals("Removed from your homepage", ShadowToast.getTextOfLatestToast());
        showsCards(2);
        // The feed with source_id 9 and its home category channel are marked inactive, and its
        // video items are deleted.
        assertEquals("[0]", query(CiscoContract.Feeds.CONTENT_URI, "is_active", "source_id = 9"));
        assertEquals("[0]", query(CiscoContract.Channels.CONTENT_URI, "is_active", "type = 'home_category_feed' AND title = 'Videos'"));
        assertEquals("", query(CiscoContract.Channels.CONTENT_URI, "title", "metadata = 'Video' AND type = 'home_item_video'"));
    }
}
