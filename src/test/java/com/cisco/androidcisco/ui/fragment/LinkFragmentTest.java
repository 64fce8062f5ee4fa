/*
 * Checks that link content starts a VIEW Intent for its source URL, both from a drawer item and
 * from a LinkFragment built directly with a JSON source option. It also checks that the augmented
 * reality drawer item opens VideoPlayback. Started Intents queue on Robolectric's shadow
 * application and getNextStartedActivity takes the oldest one, so each check reads the Intent
 * right after the action that started it.
 */
package com.cisco.androidcisco.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.Steps;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.qualcomm.vuforia.samples.VideoPlayback.app.VideoPlayback.VideoPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Link items open their source; the drawer's AR item opens the VideoPlayback stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LinkFragmentTest {

    @Test
    public void linksOpenTheirSource_andTheArItemOpensVideoPlayback() {
        AppHost.startServer();
        AppHost host = new AppHost();
        MainActivity main = host.startMain();

        // Opening the item is expected to start the activity at once, so the Intent is read
        // without polling.
        AppHost.openDrawerItem(main, "Company site");
        Intent view = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.company.example/", view.getAction() + " " + view.getDataString());

        Bundle args = new Bundle();
        // The option is a JSON string whose source field holds the URL the fragment opens.
        args.putString(LinkFragment.BUNDLE_OPTIONS_SOURCE, "{\"source\":\"http://www.acme.example/\"}");
        // commitNow runs the transaction synchronously, so the fragment has already started its
        // Intent when the next line reads it.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, Fragment.instantiate(main, LinkFragment.class.getName(), args)).commitNow();
        view = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.acme.example/", view.getAction() + " " + view.getDataString());

        AppHost.openDrawerItem(main, "Augmented reality");
        // One step lets the started VideoPlayback activity come up before host.find looks for it.
        host.step();
        VideoPlayback ar = host.find(VideoPlayback.class);
        // The text of the whole decor view is passed as the assertion message, so a failure shows
        // what was on screen; it must begin with the unavailability notice and contain the key
        // line.
        String shown = Steps.text(ar.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Augmented reality isn't available on this device.")
                && shown.contains("VideoPlaybackKey: VIDEO_PLAYBACK_KEY_PLACEHOLDER"));
    }
}
