package com.cisco.androidcisco.utils;

import static org.junit.Assert.assertEquals;

import com.adobe.mobile.Analytics;
import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.CiscoApplication;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.Steps;
import com.cisco.androidcisco.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen views and events of the start and of a drawer item reach Google Analytics and Piwik
 * (the stand-ins record their hits) and Adobe's library (its queue of hits, as the shipped
 * ADBMobileConfig.json sets it up).
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: Adobe's library keeps its configuration in statics, read once.
@Config(instrumentedPackages = "com.adobe.mobile")
public class GAManagerTest {
    @Test
    public void screenViewsAndEventsReachTheTrackersAndAdobe() {
        AppHost.startServer();
        AppHost host = new AppHost();
        MainActivity main = host.startMain();
        AppHost.openDrawerItem(main, "Video of the week");
        host.runUntil(() -> main.findViewById(R.id.imagePlayHome) != null, 5000);
        main.findViewById(R.id.imagePlayHome).performClick();

        CiscoApplication app = (CiscoApplication) AppHost.app();
        List<String> ga = new ArrayList<>();
        for (Map<String, String> hit : app.getTracker(CiscoApplication.TrackerName.APP_TRACKER).getHits()) ga.add(hit.get("&cd"));
        assertEquals("[[LOGGED_OUT]:Home, [LOGGED_OUT]:Video of the week, [LOGGED_OUT][VIDEO, Video of the week]: Started to play]",
                ga.toString());
        List<Map<String, String>> piwik = app.getPiwikTracker().getHits();
        assertEquals(3, piwik.size());
        assertEquals("screen [LOGGED_OUT]:Home Role=Guest", piwik.get(0).get("type") + " " + piwik.get(0).get("title") + " " + piwik.get(0).get("cvar.5"));
        assertEquals("event app_actions " + ga.get(2), piwik.get(2).get("type") + " " + piwik.get(2).get("category") + " " + piwik.get(2).get("action"));
        // FlashScreen's event1, eVar7, prop1 and eVar1, the two screen states and the play action.
        host.runUntil(() -> Analytics.getQueueSize() == 7, 5000);
    }
}
