package com.cisco.androidcisco;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.utils.Login;
import com.cisco.dft.oauth.database.DataHelper;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * AppHost for the sign-in jobs: starts the app from FlashScreen, taps drawer rows, fills the log-in
 * form.
 */
public class SignInHost extends AppHost {

    public MainActivity start() {
        startServer();
        return startMain();
    }

    public void run(BooleanSupplier condition) {
        runUntil(condition, 20000);
    }

    /** A guest signs in from the drawer's "Log in" row on a phone; the restarted MainActivity. */
    public MainActivity signIn(String user, boolean remember) {
        MainActivity main = start();
        openDrawerItem(main, "Log in");
        step();
        submit(content(main).getView(), user, user + "-pass", remember);
        run(() -> main.isFinishing() && find(MainActivity.class) != null
                && drawer(find(MainActivity.class)).contains("Log out"));
        return find(MainActivity.class);
    }

    /** The drawer's rows, "|" between them. */
    public static String drawer(MainActivity main) {
        ExpandableListView list = main.findViewById(R.id.left_drawer);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            sb.append('|').append(text(ad.getGroupView(g, false, null, list)));
            for (int c = 0; c < ad.getChildrenCount(g); c++)
                sb.append('|').append(text(ad.getChildView(g, c, false, null, list)));
        }
        return sb.toString();
    }

    /** Fills the log-in form (LoginFragment's view or LoginDialog's window) and taps Sign in. */
    public static void submit(View form, String user, String password, boolean remember) {
        ((EditText) form.findViewById(R.id.et_username)).setText(user);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        ((CompoundButton) form.findViewById(R.id.switchremember)).setChecked(remember);
        form.findViewById(R.id.btn_sign_in).performClick();
    }

    /** Ages the stored token past its expiry, as time would. */
    public static void expireToken() {
        DataHelper db = new DataHelper(app());
        db.getWritableDatabase().execSQL("UPDATE auth_info SET token_update_time = ?",
                new Object[]{System.currentTimeMillis() / 1000 - 1});
        db.close();
    }

    public static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    public static boolean signedIn() {
        return Login.IsLogin(app());
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
