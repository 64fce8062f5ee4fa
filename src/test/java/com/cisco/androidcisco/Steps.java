package com.cisco.androidcisco;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.standin.StandInServer;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Steps shared by the tests of the media, bookmark, push, link and analytics jobs. */
public final class Steps {

    /**
     * Starts the server on a copy of stubs/data (the server writes devices.jsonl and
     * push-status.jsonl into its folder) and returns the copy.
     */
    public static File serverOnCopy() {
        File data = AppHost.copyData();
        StandInServer.start(data);
        return data;
    }

    /** The lines the server wrote to a file of its data folder ("" when none). */
    public static String written(File data, String name) {
        try {
            File f = new File(data, name);
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The user grants storage and the card is mounted (for saving bookmarks). */
    public static void storage() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The drawer row that starts with title, as its visible texts read. */
    public static String drawerRow(MainActivity main, String title) {
        ExpandableListView list = main.findViewById(R.id.left_drawer);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                String row = text(adapter.getChildView(g, c, false, null, list));
                if (row.startsWith(title)) return row;
            }
        return null;
    }

    /** The visible texts of a view tree, space separated. */
    public static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(t);
            }
        return sb.toString();
    }
}
