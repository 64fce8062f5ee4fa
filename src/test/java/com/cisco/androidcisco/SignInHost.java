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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /**
     * What a WebView does with a server's sign-in page: loads it and posts its form, the hidden
     * fields as they are, the user name in the text field, the password in the password field.
     * The answer, redirects not followed.
     */
    public static HttpURLConnection postForm(String url, String user, String password) throws IOException {
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        get.setInstanceFollowRedirects(false);
        String page = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher action = Pattern.compile("<form[^>]* action=\"([^\"]*)\"").matcher(page);
        StringBuilder body = new StringBuilder();
        for (Matcher in = Pattern.compile("<input type=\"(\\w+)\" name=\"([^\"]*)\"(?: value=\"([^\"]*)\")?").matcher(page); in.find(); ) {
            String value = in.group(1).equals("hidden") ? in.group(3) : in.group(1).equals("password") ? password : user;
            body.append(body.length() == 0 ? "" : "&").append(in.group(2)).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), action.find() ? action.group(1) : "").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        post.getResponseCode();
        return post;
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
