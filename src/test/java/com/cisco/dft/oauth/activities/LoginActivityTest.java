/*
 * Starts the library's LoginActivity the way a caller would, with next-activity and error-activity
 * extras and an app title. It varies the config.nprd the library reads by appending caller lines
 * through the CallerConfig asset shadow. start sets those lines and launches the screen.
 * signInOnPage plays the WebView's part by posting the page's form and passing the answer to the
 * screen's WebViewClient. signedIn waits for the next screen and reads the stored auth. The tests
 * cover the password, client-credentials, authorization-code, implicit and OAM native and web
 * flows, and an unknown client that ends on the error screen.
 */
package com.cisco.dft.oauth.activities;

import static com.cisco.androidcisco.SignInHost.postForm;
import static com.cisco.androidcisco.SignInHost.submit;
import static com.cisco.androidcisco.SignInHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.AboutAppActivity;
import com.cisco.androidcisco.ui.activity.ErrorActivity;
import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.utils.AuthConstants;
import com.cisco.dft.oauth.utils.AuthPreferences;
import com.cisco.dft.oauth.utils.AuthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/** A caller starts the library's LoginActivity; its config.nprd selects the flow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginActivityTest.CallerConfig.class)
public class LoginActivityTest {

    /** A caller's assets/config.nprd: the app's with {@link #lines} after it (a later key wins); null: the app's. */
    @Implements(AssetManager.class)
    public static class CallerConfig extends ShadowArscAssetManager14 {
        /**
         * Static, so a test can set it before the activity opens its config; the passcode lock
         * test sets it too and puts it back to null afterwards.
         */
        public static String lines;
        @RealObject AssetManager assets;

        @Implementation
        protected InputStream open(String name) throws IOException {
            // The real asset is opened through the overload that takes an access mode, which this
            // shadow leaves alone, so the call does not come back into this method.
            InputStream own = assets.open(name, AssetManager.ACCESS_STREAMING);
            // Only config.nprd is extended, with a newline first, so the first added key starts
            // its own line even if the file does not end in one.
            return lines == null || !name.equals("config.nprd") ? own
                    : new SequenceInputStream(own, new ByteArrayInputStream(("\n" + lines).getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** The caller's client and redirect URI, as stubs/data/users.json lists them. */
    static final String CALLER = "oauth.client.id=caller-app\noauth.client.secret=caller-secret\n"
            + "oauth.authorization.server.url=https://sso.vendor.example/oauth/authorize\noauth.redirect.uri=caller-app://signed-in\n";
    /**
     * Selects OAM authentication and its login URL; each OAM test appends the login view type,
     * native or web.
     */
    static final String OAM = "login.authentication.type=oam\noam.authentication.url=https://sso.vendor.example/oam/login\n";

    private final AppHost host = new AppHost();

    private LoginActivity start(String config) {
        // Set before launching, because the activity reads its config as it starts.
        CallerConfig.lines = config;
        AppHost.startServer();
        // The extras name the screen to open after sign-in, the screen to open on error, and the
        // title shown on the form.
        return host.launch(LoginActivity.class, new Intent(AppHost.app(), LoginActivity.class)
                .putExtra("nextActivity", AboutAppActivity.class)
                .putExtra("errorActivity", ErrorActivity.class)
                .putExtra("app_title", "Sales Connect"));
    }

    /** The stored sign-in once the caller's next screen shows. */
    private EntityAuth signedIn() {
        // Sign-in counts as done once the caller's next screen is found, waiting up to 20000 ms.
        host.runUntil(() -> host.find(AboutAppActivity.class) != null, 20000);
        return AuthUtils.getAuth(AppHost.app());
    }

    /**
     * The WebView's part, once the screen has asked for its page: the user signs in on the page's
     * form; a redirect goes to the screen's WebViewClient, else the finished page with its cookies.
     */
    private HttpURLConnection signInOnPage(LoginActivity login, String user) throws IOException {
        WebView web = login.findViewById(R.id.webViewLogin);
        // The URL to post to is the page the screen loaded into its WebView, so the wait lasts
        // until a load has happened.
        host.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 20000);
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The form is posted with the test passwords' pattern: the user name plus "-pass".
        HttpURLConnection answer = postForm(url, user, user + "-pass");
        String to = answer.getHeaderField("Location");
        // A redirect goes to the client first; if the client does not take it over, it is treated
        // as a page that finished loading at the redirect target.
        if (to != null && !client.shouldOverrideUrlLoading(web, to)) {
            client.onPageFinished(web, to);
        } else if (to == null) {
            // With no redirect, each Set-Cookie header is stored in CookieManager under the page
            // URL, as a WebView would store it, before the page is reported finished.
            answer.getHeaderFields().forEach((name, values) -> {
                if ("Set-Cookie".equalsIgnoreCase(name)) values.forEach(c -> CookieManager.getInstance().setCookie(url, c));
            });
            client.onPageFinished(web, url);
        }
        return answer;
    }

    @Test
    public void signsInAndOpensTheCallersNextScreen() {
        LoginActivity login = start(null);
        assertEquals("Sales Connect", ((TextView) login.findViewById(R.id.apptitle)).getText().toString());
        View form = login.getWindow().getDecorView();
        // A wrong password comes first: it must raise the mismatch toast and leave the screen
        // open.
        submit(form, "partner", "employee-pass", true);
        host.runUntil(() -> toast().equals("Username & Password does not match"), 20000);
        assertFalse(login.isFinishing());

        submit(form, "partner", "partner-pass", true);
        // Waiting for the access level as well as the next screen ensures the user info has been
        // stored; "3" is the level this server gives "partner".
        host.runUntil(() -> host.find(AboutAppActivity.class) != null
                && "3".equals(AuthUtils.getAuth(login).accesslevel), 20000);
        assertTrue(login.isFinishing());
        assertEquals("partner", AuthUtils.getAuth(login).username);
        // 106 marks the password flow; the tests below show 107 for the authorization code and 108
        // for client credentials.
        assertEquals(106, AuthUtils.getAuth(login).granttype);
        assertEquals("partner", AuthPreferences.getRememberUser(login));
    }

    @Test
    public void clientCredentialsSignInTheCallersClient() {
        // The grant type comes before the caller lines, and all of them follow the app's config,
        // where a later key wins.
        start("oauth.grant.type=client_credentials\n" + CALLER);
        EntityAuth auth = signedIn();
        assertFalse(auth.accessToken.isEmpty());
        assertEquals(108, auth.granttype);
    }

    @Test
    public void authorizationCodeFromTheSignInPageIsExchangedForTokens() throws IOException {
        LoginActivity login = start("oauth.grant.type=authorization_code\n" + CALLER);
        signInOnPage(login, "customer");
        host.runUntil(() -> host.find(AboutAppActivity.class) != null
                && "2".equals(AuthUtils.getAuth(login).accesslevel), 20000);
        assertEquals(107, AuthUtils.getAuth(login).granttype);
    }

    @Test
    public void unknownClientEndsOnTheCallersErrorScreen() {
        // Only the client id changes, so the server does not know the client; the error screen
        // gets ResultCode 1001 and the message "HostNotReachable".
        start("oauth.grant.type=authorization_code\n" + CALLER.replace("id=caller-app", "id=other-app"));
        host.runUntil(() -> host.find(ErrorActivity.class) != null, 20000);
        assertEquals(1001, host.find(ErrorActivity.class).getIntent().getIntExtra("ResultCode", 0));
        assertEquals("HostNotReachable", host.find(ErrorActivity.class).getIntent().getStringExtra("error msg"));
    }

    @Test
    public void implicitTokenComesInTheRedirectsFragment() throws IOException {
        HttpURLConnection answer = signInOnPage(start("oauth.grant.type=implicit\n" + CALLER), "employee");
        assertEquals(answer.getHeaderField("Location").replaceAll(".*#access_token=|&.*", ""), signedIn().accessToken);
        assertEquals(AuthConstants.REQUEST_LOGIN_IMPLICIT, signedIn().granttype);
    }

    @Test
    public void oamNativeFormGetsTheCookie() {
        LoginActivity login = start(OAM + "oam.loginview.type=native\n");
        submit(login.getWindow().getDecorView(), "guest", "guest-pass", false);
        // The native OAM form signs in without a WebView, and the stored auth then carries a
        // cookie.
        assertFalse(signedIn().cookie.isEmpty());
    }

    @Test
    public void oamWebPageLeavesTheCookie() throws IOException {
        HttpURLConnection answer = signInOnPage(start(OAM + "oam.loginview.type=web\n"), "partner");
        // The stored cookie is the value that follows "ObSSOCookie=" up to ";" in the page's
        // Set-Cookie header.
        assertTrue(answer.getHeaderField("Set-Cookie").startsWith("ObSSOCookie=" + signedIn().cookie + ";"));
    }
}
