package com.cisco.dft.oauth.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.cisco.androidcisco.AppHost;
import com.cisco.dft.oauth.passcode.Passcode;
import com.cisco.dft.oauth.utils.AuthConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A caller's screens extend SecurityActivity, which locks them after the config's inactive time. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginActivityTest.CallerConfig.class)
public class SecurityActivityTest {

    /** A caller's screen. */
    public static class CallerScreen extends SecurityActivity {
    }

    /**
     * The user leaves for the home screen and comes back after so long: the system reports the
     * home screen's task on top, then the app's again.
     */
    private static void leaveAndReturn(ActivityController<CallerScreen> screen, long millis) throws InterruptedException {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        shadowOf(AppHost.app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        screen.pause().stop();
        Thread.sleep(millis);
        top.topActivity = screen.get().getComponentName();
        screen.restart().resume();
    }

    @Test
    public void passcodeLocksTheCallersScreenAfterTheInactiveTime() throws InterruptedException {
        LoginActivityTest.CallerConfig.lines = "enable.passcode=true\npasscode.inactive.time.seconds=1\n";
        AuthConstants.initializeEnvironmentVariables(AppHost.app()); // as the library's sign-in screen does first
        AppHost host = new AppHost();
        ActivityController<CallerScreen> screen = Robolectric.buildActivity(CallerScreen.class).setup();
        leaveAndReturn(screen, 0);
        host.step();
        assertNull(host.find(Passcode.class));
        leaveAndReturn(screen, 2000);
        host.step();
        assertNotNull(host.find(Passcode.class));

        LoginActivityTest.CallerConfig.lines = null;
        AuthConstants.initializeEnvironmentVariables(AppHost.app());
    }
}
