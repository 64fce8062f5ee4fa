/*
 * Tests the video player activity with the extras a video list row sends: it shows the clip and
 * text from the CONTENT JSON, plays, bookmarks the video into the Saved table while queuing
 * downloads, shares, deletes, keeps playing across recreation, and is opened from search with the
 * video's own id. LegacyDownloadRequest lets setDestinationInExternalPublicDir create any folder
 * under the storage root. setUp starts the server and grants storage before every test so saving
 * can write.
 */
package com.cisco.androidcisco.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.HostShadows;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.Steps;
import com.cisco.androidcisco.database.CiscoContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The Brightcove video screen as the video lists open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.LegacyDownloadRequest.class)
public class BrightcovePlayerActivityTest {
    static final String CLIP = "http://content.example:8093/files/clip.mp4";

    /** The extras VideoListFragment sends for a video row (ID is the row's channels._id). */
    static Intent fromVideoList() {
        Intent i = new Intent(AppHost.app(), BrightcovePlayerActivity.class);
        i.putExtra("VideoBCActivity.ID", "40");
        i.putExtra("VideoBCActivity.NAME", "Switching basics");
        i.putExtra("VideoBCActivity.TOKEN", "stand-in-read-token");
        i.putExtra("VideoBCActivity.THUMBNAIL_URL", "http://images.example:8094/image?still=1001.png");
        // length is in milliseconds: 95000 ms is 95 seconds, shown as 01:35 min, and videoUrl is
        // the URI the VideoView must end up with.
        i.putExtra("VideoBCActivity.CONTENT", "{\"id\":1001,\"shortDescription\":\"How a switch learns addresses\",\"length\":95000,\"videoUrl\":\"" + CLIP + "\"}");
        i.putExtra("TYPE_CONTENT", "Videos");
        return i;
    }

    @Before
    public void setUp() {
        AppHost.startServer();
        // Grants WRITE_EXTERNAL_STORAGE and mounts storage, without which the save menu could not
        // queue downloads.
        Steps.storage();
    }

    @Test
    public void playsTheCatalogMp4_savesSharesAndDeletes() {
        AppHost host = new AppHost();
        BrightcovePlayerActivity a = host.launch(BrightcovePlayerActivity.class, fromVideoList());
        VideoView video = a.findViewById(R.id.brightcove_video_view);
        // Launch alone does not set the video URI, so the host runs until it is set.
        host.runUntil(() -> shadowOf(video).getVideoURIString() != null, 10000);
        assertEquals(CLIP, shadowOf(video).getVideoURIString());
        assertEquals("Switching basics", ((TextView) a.findViewById(R.id.tv_title_video_BC)).getText().toString());
        assertEquals("01:35 min", ((TextView) a.findViewById(R.id.tv_video_time_BC)).getText().toString());
        assertEquals("How a switch learns addresses", ((TextView) a.findViewById(R.id.tv_content_BC)).getText().toString());

        // Tapping the play overlay starts playback and hides the overlay.
        a.findViewById(R.id.imagePlayBC).performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.imagePlayBC).getVisibility());

        // Saving writes one Saved row (news_id from the ID extra, type video_content, the clip
        // URL, .mp4 and .png file names, active 1) and queues two download requests, the first for
        // the clip under the saved file name.
        shadowOf(a).clickMenuItem(R.id.it_save);
        try (Cursor c = a.getContentResolver().query(CiscoContract.Saved.CONTENT_URI,
                new String[] {"news_id", "type", "url", "filename", "thumb_filename", "active"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("40 video_content " + CLIP, c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
            assertTrue(c.getString(3).endsWith(".mp4") && c.getString(4).endsWith(".png") && c.getInt(5) == 1);
        }
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(2, dm.getRequestCount());
        assertEquals(CLIP, shadowOf(dm.getRequest(0)).getUri().toString());
        assertTrue(shadowOf(dm.getRequest(0)).getDestination().getPath().endsWith("/cisco/video/" + fname(a)));

        shadowOf(a).clickMenuItem(R.id.it_share);
        assertEquals("Share with...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Deleting removes the Saved row; the toast is awaited before the rows are counted.
        shadowOf(a).clickMenuItem(R.id.it_delete);
        host.runUntil(() -> "Bookmark removed".equals(ShadowToast.getTextOfLatestToast()), 5000);
        try (Cursor c = a.getContentResolver().query(CiscoContract.Saved.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /**
     * Reads the filename of the first Saved row, the only one present when called.
     */
    private static String fname(BrightcovePlayerActivity a) {
        try (Cursor c = a.getContentResolver().query(CiscoContract.Saved.CONTENT_URI, new String[] {"filename"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Slip: "pos" and "isPlaying" were restored but never saved. */
    @Test
    public void aRecreatedScreenGoesOnPlayingWhereItWas() {
        AppHost host = new AppHost();
        // An ActivityController rather than host.launch, so that recreate() runs the
        // instance-state save and restore.
        ActivityController<BrightcovePlayerActivity> controller =
                Robolectric.buildActivity(BrightcovePlayerActivity.class, fromVideoList()).setup();
        // url is read straight from the activity; the host runs until it is set, here and again
        // after recreation.
        host.runUntil(() -> controller.get().url != null, 10000);
        controller.get().findViewById(R.id.imagePlayBC).performClick();
        ((VideoView) controller.get().findViewById(R.id.brightcove_video_view)).seekTo(30000);

        // recreate replaces the activity, so controller.get() afterwards returns the new instance,
        // whose VideoView must be playing at 30000 ms.
        controller.recreate();
        host.runUntil(() -> controller.get().url != null, 10000);
        VideoView video = controller.get().findViewById(R.id.brightcove_video_view);
        assertTrue(video.isPlaying());
        assertEquals(30000, video.getCurrentPosition());
    }

    /** Slip: a video search row opened the player with the search row's _id instead of the video's. */
    @Test
    public void aSearchRowOpensThePlayerWithTheVideosId() {
        AppHost host = new AppHost();
        Intent search = new Intent(AppHost.app(), VideoListSearchActivity.class);
        search.putExtra("VideoListActivity.CHANNEL_TITLE", "Videos");
        search.putExtra("VideoListActivity.Query", "routing");
        search.putExtra("VideoListActivity.CHANNEL_DATA", "{\"serviceToken\":\"stand-in-read-token\"}");
        search.putExtra("TYPE_CONTENT", "Videos");
        VideoListSearchActivity s = host.launch(VideoListSearchActivity.class, search);
        ListView list = s.findViewById(R.id.list_group_video);
        host.runUntil(() -> list.getCount() > 0, 10000);
        // Items that are not cursors are skipped until the first cursor row.
        int pos = 0;
        while (!(list.getItemAtPosition(pos) instanceof Cursor)) pos++;
        // Column 0 holds the search row's own _id, 1, which differs from the video id 1002 the
        // started intent must carry.
        assertEquals("1", ((Cursor) list.getItemAtPosition(pos)).getString(0)); // the search row's _id
        list.performItemClick(null, pos, 0);
        // The started intent is read from the application shadow without launching the player.
        Intent player = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("1002 Routing in ten minutes", player.getStringExtra("VideoBCActivity.ID") + " "
                + player.getStringExtra("VideoBCActivity.NAME"));
    }
}
