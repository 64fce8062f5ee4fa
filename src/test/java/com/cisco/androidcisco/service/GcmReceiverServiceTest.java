/*
 * Exercises the push receiver service: the server runs on a copied data folder, intents shaped
 * like GCM data messages are started at GcmReceiverService, and results are read back from the
 * notification manager shadow, the activities the host finds, and the status lines the server
 * appends to push-status.jsonl. onTop and the process list set on the ActivityManager shadow
 * decide whether the app counts as foreground or background. push steps the host once after
 * starting the service, so assertions can follow it directly.
 */
package com.cisco.androidcisco.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.Steps;
import com.cisco.androidcisco.ui.activity.DialodActivity;
import com.cisco.androidcisco.ui.activity.DialodActivityInternal;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.ui.activity.PushListActivity;
import com.cisco.androidcisco.utils.Login;
import com.daimajia.swipe.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** Registration, a push delivered as the GCM stand-in hands it on, and what becomes of it. */
@RunWith(RobolectricTestRunner.class)
public class GcmReceiverServiceTest {
    static final String PAGE = "http://content.example:8093/files/page.html";

    /** The host's part: which app's activity is on top. */
    static void onTop(String pkg) {
        // Replaces the task list with a single task whose top activity belongs to pkg; the
        // launcher package puts the app behind, the app's own package puts it on top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(pkg, pkg + ".Top");
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    /** A GCM data message, started as the stand-in's listener service; message or body+roles. */
    static void push(AppHost host, String key, String text, String roles, String appMessageId, String resendId) {
        // message_id is built as m-appMessageId-resendId, so a-1 and 0 give m-a-1-0, the visitorId
        // later found in push-status.jsonl; the same pair sent twice is dropped, a new resendId is
        // not.
        Intent gcm = new Intent(AppHost.app(), GcmReceiverService.class).putExtra("from", "androidcisco")
                .putExtra(key, text).putExtra("url", PAGE).putExtra("message_id", "m-" + appMessageId + "-" + resendId)
                .putExtra("app_message_id", appMessageId).putExtra("resend_id", resendId);
        // roles is added only when given, as a JSON array string such as ["partner"].
        if (roles != null) gcm.putExtra("roles", roles);
        AppHost.app().startService(gcm);
        host.step();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static ListView pushList(android.app.Activity a) {
        return a.findViewById(R.id.lv_my_offline_files);
    }

    @Test
    public void registers_thenAPushIsNotified_opened_storedListedAndItsStatusPosted() throws Exception {
        File data = Steps.serverOnCopy();
        AppHost host = new AppHost();
        MainActivity main = host.startMain();
        // Registration runs once MainActivity starts; waiting for devices.jsonl to be non-empty
        // lets the test read the register line.
        host.runUntil(() -> !Steps.written(data, "devices.jsonl").isEmpty(), 5000);
        String devices = Steps.written(data, "devices.jsonl");
        assertTrue(devices, devices.startsWith("{\"action\":\"register\"") && devices.contains("\"userType\":\"Guest\""));

        onTop("com.android.launcher");
        push(host, "message", "New switch guide", null, "a-1", "0");
        Notification n = notifications().get(0);
        assertEquals("Cisco: New switch guide", shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
        // The status 1 line for m-a-1-0 is already written when push returns, so no wait is needed
        // here.
        assertTrue(Steps.written(data, "push-status.jsonl").contains("\"visitorId\":\"m-a-1-0\",\"status\":1"));

        // The content intent opens DialodActivity; its Open button leads to HtmlActivity with the
        // push URL and posts status 3, which the host must run for.
        n.contentIntent.send();
        host.step();
        DialodActivity dialog = host.find(DialodActivity.class);
        assertEquals("New switch guide Dismiss Open", Steps.text(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.bt_push).performClick();
        host.runUntil(() -> Steps.written(data, "push-status.jsonl").contains("\"status\":3"), 5000);
        HtmlActivity html = host.find(HtmlActivity.class);
        assertEquals(PAGE + " push", html.getIntent().getStringExtra("URL") + " " + html.getIntent().getStringExtra("TYPE_CONTENT"));
        html.finish();

        // The stored push then shows as one row both in the drawer's Notifications screen inside
        // MainActivity and in PushListActivity launched on its own.
        AppHost.openDrawerItem(main, "Notifications");
        host.runUntil(() -> pushList(main) != null && pushList(main).getCount() == 1, 5000);
        assertEquals("Delete New switch guide Today", Steps.text(pushList(main).getAdapter().getView(0, null, pushList(main))));

        PushListActivity list = host.launch(PushListActivity.class, new Intent(AppHost.app(), PushListActivity.class));
        host.runUntil(() -> pushList(list).getCount() == 1, 5000);
        assertEquals("Notification Messages", list.getSupportActionBar().getTitle());
    }

    /**
     * Duplicates are dropped, role messages reach only a signed-in user of the role, in the
     * foreground the dialog opens at once, in the background it is notified; a swiped one is kept unread and, dismissed from the
     * list, reports status 4.
     */
    @Test
    public void duplicatesRolesForegroundAndDismissal() throws Exception {
        File data = Steps.serverOnCopy();
        AppHost host = new AppHost();
        onTop("com.android.launcher");
        push(host, "message", "First", null, "a-1", "0");
        // Same app_message_id and resend_id as the previous push, so the count stays 1; resend_id
        // 1 below adds a second notification.
        push(host, "message", "First again", null, "a-1", "0");
        assertEquals(1, notifications().size());
        push(host, "message", "First resent", null, "a-1", "1");
        assertEquals(2, notifications().size());

        // The a-2 message is withheld from a guest and from a signed-in type 3 user when only
        // employee is listed; sent again with the same ids and a list holding Employee and
        // PARTNER, it is delivered, so a withheld message is not counted as a duplicate.
        push(host, "body", "For partners", "[\"partner\"]", "a-2", "0");
        assertEquals(2, notifications().size()); // a guest
        Context app = AppHost.app();
        Login.SetLogin(app, true);
        Login.SetUserType(app, "3");
        Login.SetSaveUserName(app, "partner");
        Login.SetSavePassword(app, "partner-pass");
        push(host, "body", "For employees", "[\"employee\"]", "a-3", "0");
        assertEquals(2, notifications().size());
        push(host, "body", "For partners", "[\"Employee\",\"PARTNER\"]", "a-2", "0");
        assertEquals(3, notifications().size());
        Login.SetLogin(app, false); // (the screens below would end a session that has no token)

        // Swiped away: stored unread.
        for (Notification n : notifications())
            if ("For partners".equals(shadowOf(n).getContentText())) n.deleteIntent.send();
        // One step lets the delete intent be handled before the app is put on top.
        host.step();
        // In the foreground the dialog opens at once.
        onTop(app.getPackageName());
        // With the app on top no notification is added (the count stays 3) and DialodActivity
        // shows the text at once.
        push(host, "message", "Now", null, "a-4", "0");
        assertEquals(3, notifications().size());
        assertEquals("Now", ((TextView) host.find(DialodActivity.class).findViewById(R.id.tv_message)).getText().toString());
        // In the background, with its own task still listed: notified.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        // IMPORTANCE_CACHED marks the app's process as background even though the task list still
        // has the app on top, and this push is notified, making four.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        push(host, "message", "Later", null, "a-5", "0");
        assertEquals(4, notifications().size());

        // Only the swiped partner message is listed, and its title carries the bold style of an
        // unread row.
        PushListActivity list = host.launch(PushListActivity.class, new Intent(app, PushListActivity.class));
        host.runUntil(() -> pushList(list).getCount() == 1, 5000);
        TextView title = pushList(list).getAdapter().getView(0, null, pushList(list)).findViewById(R.id.tv_home_item_title);
        assertEquals("For partners", title.getText().toString());
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle() & Typeface.BOLD);
        // Opened from the list and dismissed: status 4.
        View row = pushList(list).getAdapter().getView(0, null, pushList(list));
        ((SwipeLayout) row.findViewById(R.id.swipe)).getSurfaceView().performClick();
        host.step();
        // Clicking the row's surface opened DialodActivityInternal; dismissing it there must post
        // status 4 for m-a-2-0.
        host.find(DialodActivityInternal.class).findViewById(R.id.bt_dismiss).performClick();
        host.runUntil(() -> Steps.written(data, "push-status.jsonl").contains("\"visitorId\":\"m-a-2-0\",\"status\":4"), 5000);
    }
}
