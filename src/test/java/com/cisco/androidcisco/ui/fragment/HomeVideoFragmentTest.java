/*
 * Robolectric tests for the home video screen. Each test builds the launch Intent with fromHome,
 * starts HomeVideoActivity through AppHost against the server that setUp starts, taps the play
 * image and polls with runUntil until the URL conversion answers. The first test checks the title,
 * date and content views, checks that the VideoView receives the converted URL and plays, and
 * checks that the save menu item writes a Saved row. The second checks that a failed conversion
 * leaves the VideoView without a URI and shows a toast naming the source URL.
 */
package com.cisco.androidcisco.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;
import android.widget.VideoView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.HostShadows;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.Steps;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.ui.activity.HomeVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A plain video page, its URL resolved by the media converter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.LegacyDownloadRequest.class)
public class HomeVideoFragmentTest {
    /**
     * The address the converter is expected to return for the first test's source URL. It is
     * asserted both as the VideoView URI and as the saved row's url column.
     */
    static final String CLIP = "http://content.example:8093/files/clip.mp4";

    /** The extras HomeFragment sends for a home_item_video row. */
    static Intent fromHome(String url) {
        Intent i = new Intent(AppHost.app(), HomeVideoActivity.class);
        i.putExtra("CONTENT", "A short tour");
        i.putExtra("URL", url);
        i.putExtra("NAME", "Campus network tour");
        i.putExtra("THUMBNAIL_URL", "http://images.example:8094/image?video=week");
        // ID becomes the saved row's news_id column, hence the 3 at the start of the expected row
        // text.
        i.putExtra("ID", "3");
        // The date arrives in HTTP date form, and the first test expects the date view to show it
        // reformatted as month, day and year, so the screen parses it rather than copying it.
        i.putExtra("DATE", "Mon, 30 Jun 2025 10:00:00 GMT");
        i.putExtra("TYPE_CONTENT", "Home");
        return i;
    }

    /**
     * Reads a TextView's current text by id; the cast fails with ClassCastException if the id
     * names another kind of view.
     */
    static String text(HomeVideoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        // The conversion started by each play tap is answered by this server, so it must be
        // running before any launch.
        AppHost.startServer();
    }

    @Test
    public void playsTheConvertedUrlAndSavesIt() {
        AppHost host = new AppHost();
        HomeVideoActivity a = host.launch(HomeVideoActivity.class, fromHome("https://www.youtube.com/watch?v=stnd1n"));
        // The three texts are joined with " | " so that a single assertion covers title,
        // reformatted date and content, and a failure shows all three.
        assertEquals("Campus network tour | Jun 30, 2025 | A short tour", text(a, R.id.tv_title) + " | "
                + text(a, R.id.tv_date) + " | " + text(a, R.id.tv_home_content));
        VideoView video = a.findViewById(R.id.videoViewHome);
        a.findViewById(R.id.imagePlayHome).performClick();
        // Conversion finishes asynchronously, so the test polls, with a limit of 10000, until the
        // VideoView has a URI.
        host.runUntil(() -> shadowOf(video).getVideoURIString() != null, 10000);
        assertEquals(CLIP, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // Storage is prepared through Steps before the save click, as the other save tests in this
        // package also do.
        Steps.storage();
        shadowOf(a).clickMenuItem(R.id.it_save);
        // The query has no selection and only the first row is checked, so the saved row must be
        // the first one present; try-with-resources closes the cursor.
        try (Cursor c = a.getContentResolver().query(CiscoContract.Saved.CONTENT_URI,
                new String[] {"news_id", "type", "url", "content"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The type column is video_content and the url column is the converted address, not
            // the source URL given in the Intent.
            assertEquals("3 video_content " + CLIP + " A short tour",
                    c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        }
    }

    /** The converter's error answer is shown and nothing plays; a later tap asks again. */
    @Test
    public void theConvertersErrorAnswerIsShown() {
        AppHost host = new AppHost();
        HomeVideoActivity a = host.launch(HomeVideoActivity.class, fromHome("https://www.youtube.com/watch?v=gone"));
        VideoView video = a.findViewById(R.id.videoViewHome);
        a.findViewById(R.id.imagePlayHome).performClick();
        // Polls until any toast appears, because the error answer comes back asynchronously.
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Video can not be converted: https://www.youtube.com/watch?v=gone", ShadowToast.getTextOfLatestToast());
        // A null URI and a stopped view show that the error answer never reached the VideoView.
        assertNull(shadowOf(video).getVideoURIString());
        assertFalse(video.isPlaying());
    }
}
