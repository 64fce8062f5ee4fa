package com.cisco.androidcisco;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.utils.ServiceMenuLauncher;
import com.cisco.standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the content screens' tests (lists, data sources, RSS, products, search, videos). */
public final class ContentScreens {

    /** Points the stand-in server at data (null: stubs/data) and syncs the guest menu through the app's own request. */
    public static AppHost menu(File data) {
        if (data == null) AppHost.startServer();
        else StandInServer.start(data);
        AppHost host = new AppHost();
        ServiceMenuLauncher.startMenuSyncService(AppHost.app(), "http://cloudapi.example:8093/api/apps/app", 0, 0, "", false);
        host.runUntil(() -> id("24") > 0, 20000); // the last item of the guest menu
        return host;
    }

    /** Replaces the one occurrence of what in a data file. */
    public static void edit(File data, String file, String what, String with) throws IOException {
        Path p = new File(data, file).toPath();
        String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        if (!s.contains(what)) throw new AssertionError(what + " not in " + file);
        Files.write(p, s.replace(what, with).getBytes(StandardCharsets.UTF_8));
    }

    /** The local _id of the menu channel with this server id. */
    public static int id(String serverId) {
        return (int) column("_id", "server_id = ?", serverId);
    }

    /** The unread count stored on the channel with this server id. */
    public static long count(String serverId) {
        return column("count", "server_id = ?", serverId);
    }

    public static long column(String column, String selection, String arg) {
        try (Cursor c = AppHost.app().getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
                new String[]{column}, selection, new String[]{arg}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** The intent a list screen sends to open a list channel: its children as rows. */
    public static Intent list(Class<?> screen, String serverId, String title) {
        return new Intent(AppHost.app(), screen).putExtra("ListFragment.PARENT_ID", id(serverId))
                .putExtra("ListFragment.CHANNEL_TITLE", title).putExtra("TYPE_CONTENT", title);
    }

    /** Each row's visible texts, joined by "|". */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        int n = adapter == null ? 0 : adapter.getCount();
        if (adapter instanceof HeaderViewListAdapter) // headers count, footers (paging) do not
            n = ((HeaderViewListAdapter) adapter).getHeadersCount() + ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
        for (int i = 0; i < n; i++) rows.add(text(adapter.getView(i, null, list)));
        return rows;
    }

    /** The visible texts under v, joined by "|". */
    public static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && !(v instanceof AdapterView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? "|" : "").append(t);
            }
        return sb.toString();
    }

    /** Taps the row at position as the user would. */
    public static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Taps the row showing exactly this text. */
    public static void tap(AdapterView<?> list, String row) {
        int position = rows(list).indexOf(row);
        if (position < 0) throw new AssertionError(row + " not in " + rows(list));
        tap(list, position);
    }

    /** The activity the app asked for last, taken so that the host does not open it. */
    public static Intent next() {
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }
}
