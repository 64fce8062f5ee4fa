/*
 * Runs the sign-in screen and picks one login flow at creation from the configured authentication
 * type and grant type. The web flows (oam web, authorization code, implicit) load an auth URL into
 * a WebView and read redirects and cookies. The authorization code and implicit flows first run a
 * reachability request (code 112), whose success callback loads the saved URL. The native flows
 * read a username and password and submit them on a background thread or through AuthAsyncRequest.
 * Results come back through the listener callbacks, which branch on the static CURRENT_REQ_CODE,
 * store tokens and cookies with DataHelper, and then route through showNext or report through
 * sendErrorMessage.
 */
package com.cisco.dft.oauth.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.dft.oauth.asyncrequests.AuthAsyncRequest;
import com.cisco.dft.oauth.connections.AuthConnection;
import com.cisco.dft.oauth.connections.ConnectionUtils;
import com.cisco.dft.oauth.database.DataHelper;
import com.cisco.dft.oauth.entities.AuthResponse;
import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.entities.EntityCredentials;
import com.cisco.dft.oauth.fingerprint.FingerPrintUtils;
import com.cisco.dft.oauth.listeners.AuthResponseListener;
import com.cisco.dft.oauth.listeners.NetWorkListener;
import com.cisco.dft.oauth.passcode.PassCodeUtils;
import com.cisco.dft.oauth.utils.AuthConstants;
import com.cisco.dft.oauth.utils.AuthPreferences;
import com.cisco.dft.oauth.utils.AuthUtils;
import com.cisco.dft.oauth.utils.GetIds;
import com.cisco.dft.oauth.utils.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements five listener interfaces so this one instance gets switch toggles, clicks, async auth
 * results, dialog cancels and network events. The lint suppression covers the WebViews that turn
 * on JavaScript.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LoginActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, AuthResponseListener, DialogInterface.OnCancelListener, NetWorkListener {
    private EditText mUserName, mPassword;
    private Context mCtx;
    private String pacName, userName;
    private boolean rememberFlag = false;
    private Switch mRemberUser;
    private ProgressDialog mProgressDialog;
    private Button mSignIn;
    /**
     * Gates the Handler callbacks in the web flows. Each flow sets it to 0, and tokens()
     * increments it, so only the first message sent while it is 0 stores data. Being static, it
     * outlives a single activity instance.
     */
    private static int isStart = -1;
    private Handler mHandler;
    private List<String> mDomainsList;
    private ProgressBar mProgressBar;
    private ImageView mSplashScreen;
    private TextView mForgotPassword, mAppTitle;
    /**
     * Access token cut from the implicit redirect. It stays empty until one is found, and tokens()
     * and storeCookieValuesforOAM store data only when it is non-empty.
     */
    private String mToken = "";
    /**
     * Lifetime in seconds taken from expires_in. It stays 0 when the redirect carries no such
     * parameter.
     */
    private int expirationTime = 0;
    private WebView mWebview;
    /**
     * Session cookie value captured from WebView cookies. Empty means none was seen, and then
     * onSuccess falls back to the cookie already stored by DataHelper.
     */
    private String mObSSOCookie = "";
    /**
     * Both classes come from intent extras ("nextActivity", "errorActivity") and choose where
     * success and error screens go.
     */
    private Class<?> nextActivity = null;
    private Class<?> errorActivity = null;
    /**
     * Connection Verification
     */
    public static boolean isConnected = false;
    /**
     * Code of the request in flight: 106 password, 107 authorization_code, 108 client_credentials,
     * 109 implicit, 110 oam, 112 reachability check. onSuccess and onFailure branch on it, and the
     * web page-finished callbacks reset it to -1.
     */
    private static int CURRENT_REQ_CODE = -1;
    /**
     * Fingerprint opt-in dialog. onPause and onDestroy dismiss it while it is showing.
     */
    private Dialog mDialogChek;
    /**
     * Auth URL saved before the reachability check, so onSuccess can load it once code 112
     * succeeds.
     */
    private String url;
    /**
     * Result code that showHome hands back to the caller when Back leaves the screen.
     */
    int RESULT_CLOSE_ALL = 100;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar exists only from Honeycomb on, so older devices skip hiding it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.hide();
            }
        }
        mCtx = getApplicationContext();
        pacName = getPackageName();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before AUTHENTICATION_TYPE, GRANT_TYPE and the URLs below are read, because
        // they are filled in here.
        AuthConstants.initializeEnvironmentVariables(mCtx);
        // An "oam" type, in any case, wins over the grant type. Both oam branches set code 110
        // first.
        if (AuthConstants.AUTHENTICATION_TYPE.equalsIgnoreCase("oam")) {
            CURRENT_REQ_CODE = 110;
            if (AuthConstants.LOGIN_VIEW_TYPE.equalsIgnoreCase("web")) {
                doOAMWebLogin();
            } else {
                doNativeLogin();
            }
        } else {
            // This switch is case-sensitive, unlike the oam check. An unknown grant type sets no
            // content view and starts no request.
            switch (AuthConstants.GRANT_TYPE) {
                case "client_credentials":
                    CURRENT_REQ_CODE = 108;
                    doClientCredentialsLogin();
                    break;
                case "authorization_code":
                    CURRENT_REQ_CODE = 107;
                    doAuthorizationCodeLogin();
                    break;
                case "password":
                    CURRENT_REQ_CODE = 106;
                    doNativeLogin();
                    break;
                case "implicit":
                    isStart = -1;
                    CURRENT_REQ_CODE = 109;
                    doImplicitLogin();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Web login for the oam type. It loads AUTHENTICATION_URL with cookies cleared and treats a
     * finished page on that URL carrying an "authorization=loggedIn" cookie as signed in.
     */
    private void doOAMWebLogin() {
        int layoutId = GetIds.getResourseIdByName(getPackageName(), "layout", "loginauth");
        setContentView(layoutId);
        mCtx = getApplicationContext();
        // Setting isStart to 0 lets the handler below call storeCookieValuesforOAM for its first
        // message.
        isStart = 0;
        expirationTime = 0;
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (isStart == 0) {
                    storeCookieValuesforOAM();
                }
                return true;
            }
        });
        int webId = GetIds.getResourseIdByName(getPackageName(), "id", "webViewLogin");
        int splashId = GetIds.getResourseIdByName(getPackageName(), "id", "splash");
        int progressId = GetIds.getResourseIdByName(getPackageName(), "id", "progressBar");
        mWebview = (WebView) findViewById(webId);
        mSplashScreen = (ImageView) findViewById(splashId);
        mProgressBar = (ProgressBar) findViewById(progressId);
        // The splash and progress views stay up and the WebView stays hidden until the first page
        // finishes.
        mSplashScreen.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.INVISIBLE);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String cookies = CookieManager.getInstance().getCookie(url);
                // Both parts are required. A cookie string with "authorization=loggedIn" on a page
                // whose URL lacks AUTHENTICATION_URL does not count as signed in.
                boolean isLoggedIn = (cookies != null && cookies.contains("authorization=loggedIn") && url
                        .contains(AuthConstants.AUTHENTICATION_URL));
                if (isLoggedIn) {
                    // A null result keeps any value captured earlier.
                    String cookie = ConnectionUtils.getCookieValueByName(cookies, "ObSSOCookie=");
                    if (cookie != null) {
                        mObSSOCookie = cookie;
                    }
                    // showNext runs before the cookie is written to the database below.
                    showNext();
                }
                mWebview.setVisibility(View.VISIBLE);
                hideProgressView();
                // Only a non-empty value other than "loggedoutcontinue" is stored. A row id above
                // 0 means the insert worked, and only then does the activity finish.
                if (mObSSOCookie.length() > 0 && !mObSSOCookie.equals("loggedoutcontinue")) {
                    DataHelper db = new DataHelper(mCtx);
                    long rowID = db.setCookie(mObSSOCookie);
                    db.close();
                    if (rowID > 0) {
                        finish();
                    }
                }
                view.clearCache(true);
            }
        });
        // Cookies are wiped before loading, so a leftover session cookie cannot satisfy the
        // logged-in check on the first page.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        mWebview.loadUrl(AuthConstants.AUTHENTICATION_URL);
    }


    /**
     * Requests tokens with the client credentials grant.
     */
    private void doClientCredentialsLogin() {
        // The guard passes only when onCreate chose this grant. No layout is set, and the outcome
        // arrives through the listener callbacks.
        if (CURRENT_REQ_CODE == 108) {
            AuthAsyncRequest request = new AuthAsyncRequest(this, mCtx, 108);
            request.startResult();
        }
    }

    /* Register For connection */
    private void registerNetWorkListener() {
        AuthConnection con = new AuthConnection();
        con.checkConnection(mCtx, this);
        // Set to true right after registering. onNoNetWork may later flip it back to false.
        isConnected = true;
    }

    /**
     * Authorization code flow. It shows the auth page, keeps navigation on the allowed SSO hosts,
     * and swaps the code from the redirect for tokens.
     */
    private void doAuthorizationCodeLogin() {
        registerNetWorkListener();
        setContentView(GetIds.getResourseIdByName(pacName, "layout", "loginauth"));
        // A stored ISLOGGEDOUT flag triggers a logout before the page is shown.
        boolean isLoggedOut = AuthPreferences.getInstance(mCtx).getBoolean("ISLOGGEDOUT", false);
        if (isLoggedOut) {
            AuthUtils.doLogOut(mCtx);
        }
        mWebview = (WebView) findViewById(GetIds.getResourseIdByName(pacName, "id", "webViewLogin"));
        mSplashScreen = (ImageView) findViewById(GetIds.getResourseIdByName(pacName, "id", "splash"));
        mProgressBar = (ProgressBar) findViewById(GetIds.getResourseIdByName(pacName, "id", "progressBar"));
        mSplashScreen.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.INVISIBLE);
        // The tag lets onPageFinished show the WebView until shouldOverrideUrlLoading retags it
        // "overrideUrl" on the redirect.
        mWebview.setTag("firstTimeLoad");
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Hosts allowed inside the WebView. Links to any other host open in an external viewer
        // instead.
        mDomainsList = new ArrayList<String>();
        mDomainsList.add("sso.corp.example");
        mDomainsList.add("sso-test.corp.example");
        // The URL is computed now but loaded only after the reachability check succeeds in
        // onSuccess.
        String authUrl = ConnectionUtils.getAuthURLbyGrantType();
        mWebview.setWebViewClient(new WebViewClient() {
            // Becomes true once a non-empty access token is obtained, so later page loads skip
            // redirect handling.
            boolean isFirstTime = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL, and false lets it load.
                boolean isValid = false;
                //inteceptWebPages.
                if (url.contains(AuthConstants.REDIRECT_URI) && url.contains("error")) {
                    isValid = true;
                    AuthUtils.doLogOut(getApplicationContext());
                    startLogin();
                } else if (url.contains(AuthConstants.REDIRECT_URI)) {
                    mWebview.setBackgroundColor(Color.TRANSPARENT);
                    mWebview.setVisibility(View.GONE);
                    mWebview.setTag("overrideUrl");
                } else if (!(doesExistInDomainsList(url))) {
                    isValid = true;
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                return isValid;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page clears the request code, so a code of 112 no longer applies
                // afterwards.
                CURRENT_REQ_CODE = -1;
                // For example, ".../Login?x=1" lowercases to contain "login", so it gets a white
                // background and the splash is hidden. Other pages turn transparent and hide the
                // splash only when SSO is enabled.
                if (url.toLowerCase(Locale.US).contains("login")) {
                    mWebview.setBackgroundColor(Color.WHITE);
                    hideProgressView();
                } else {
                    if (AuthUtils.isSingleSignOnEnabled()) {
                        hideProgressView();
                    }
                    mWebview.setBackgroundColor(Color.TRANSPARENT);
                }
                String cookies = CookieManager.getInstance().getCookie(url);
                if (cookies != null) {
                    // This is true whenever the cookie string lacks "loggedoutcontinue", even
                    // without the loggedIn marker.
                    if (cookies.contains("authorization=loggedIn") || !cookies.contains("loggedoutcontinue")) {
                        mWebview.setVisibility(View.GONE);
                        String cookie = ConnectionUtils.getCookieValueByName(cookies, "ObSSOCookie=");
                        if (!AuthUtils.isNullOrEmpty(cookie) && !cookie.equals("loggedoutcontinue")) {
                            mObSSOCookie = cookie;
                        }
                    }
                }
                if (!isFirstTime) {
                    if (mWebview.getTag().toString().equalsIgnoreCase("firstTimeLoad")) {
                        mWebview.setVisibility(View.VISIBLE);
                    }
                    // Here the redirect must be a prefix after trimming, which is stricter than
                    // the contains test in shouldOverrideUrlLoading.
                    if (url.trim().startsWith(AuthConstants.REDIRECT_URI)) {
                        int codeIndex = url.indexOf("code=");
                        if (codeIndex != -1) {
                            Uri uri = Uri.parse(url);
                            // For example, a redirect of "cb?code=xyz&state=1" gives "xyz". An
                            // empty or absent value skips the exchange.
                            String authCode = uri.getQueryParameter("code");
                            if (authCode != null && authCode.length() > 0) {
                                // This is a blocking network call on the UI thread, made possible
                                // by the policy change in getTokensUsingAuthCode.
                                EntityAuth response = getTokensUsingAuthCode(authCode);
                                // An empty token still goes to onSuccess but leaves isFirstTime
                                // false, so a later page finish may try again.
                                if (response.responseId == 200 && response.accessToken != null) {
                                    if (!"".equals(response.accessToken)) {
                                        isFirstTime = true;
                                    }

                                    onSuccess(response);
                                } else {
                                    // On failure, an "error=" in the URL closes the screen
                                    // quietly. Otherwise the server's response id and description
                                    // are reported.
                                    int errorIndex = url.indexOf("error=");
                                    if (errorIndex != -1) {
                                        view.setVisibility(View.INVISIBLE);
                                        finish();
                                    } else {
                                        sendErrorMessage(response.responseId, response.errorDescription);
                                    }

                                }
                            }
                        } else if (url.contains(AuthConstants.REDIRECT_URI) && url.contains("error")) {
                            // redirected with an error, nothing to report here
                        } else {
                            // A redirect carrying neither a code nor an error is reported as code
                            // 1001.
                            sendErrorMessage(1001, "HostNotReachable");
                        }
                    }
                }
            }
        });
        // Without a network connection, error 1000 is sent at once and nothing is loaded.
        if (!AuthUtils.isNetworkAvailable(mCtx)) {
            sendErrorMessage(1000, "NoInterentConnection");
        } else {
            url = authUrl;
            checkConnectionStatus(authUrl);
        }
    }

    private void checkConnectionStatus(String url) {
        // Code 112 makes onSuccess load the URL and makes onFailure report HostNotReachable.
        CURRENT_REQ_CODE = 112;
        AuthAsyncRequest req = new AuthAsyncRequest(this, mCtx, 112, url);
        req.startResult();
    }

    public void startLogin() {
        // Restarts with the same intent and extras. finish comes first so the old instance is torn
        // down.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /*
     * Sending error message sendErrorMsg
     */
    private void sendErrorMessage(int resultcode, String errormsg) {
        // Any error becomes 1000 "NoInterentConnection" when the listener reported no network or
        // none is available now.
        boolean isNetwork = AuthUtils.isNetworkAvailable(mCtx);
        if (!isConnected || !isNetwork) {
            resultcode = 1000;
            errormsg = "NoInterentConnection";
        }
        Bundle bundle = this.getIntent().getExtras();
        ComponentName compName = this.getCallingActivity();
        if (bundle != null) {
            if (bundle.get("errorActivity") != null) {
                errorActivity = (Class<?>) bundle.get("errorActivity");
            }
        }
        // getCallingActivity is non-null only when this screen was started for a result. With no
        // caller and no errorActivity extra, only a toast is shown and the screen stays.
        if (compName == null && errorActivity == null) {
            Toast.makeText(mCtx, "Error Activity Not Found, Refer iWE documentation for implementation", Toast.LENGTH_SHORT).show();
        } else {
            // An errorActivity extra takes priority over returning a result to the caller. The
            // message and code go to it as extras.
            if (errorActivity != null) {
                Intent intent = new Intent(this, errorActivity);
                intent.putExtra("error msg", errormsg);
                intent.putExtra("ResultCode", resultcode);
                startNextActivity(intent);
            } else {

                Intent in = new Intent();
                in.putExtra("error msg", errormsg);
                in.putExtra("ResultCode", resultcode);
                // The error code itself becomes the activity result code, so the caller sees, for
                // example, 1001 in onActivityResult.
                setResult(resultcode, in);
                finish();
            }
        }
    }

    private void startNextActivity(Intent intent) {
        PackageManager packageManager = getPackageManager();
        // The activity starts, and this one finishes, only if some activity resolves the intent.
        // Otherwise a toast appears and this screen stays open.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            // next activity launch.
            this.startActivity(intent);
            this.finish();
        } else {
            Toast.makeText(mCtx, "Activity Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * doesExistInDomainsList
     */
    private boolean doesExistInDomainsList(String url) {
        boolean isExit = false;
        // A URL with no host, such as "about:blank", returns false and is therefore opened outside
        // the WebView.
        String host = Uri.parse(url).getHost();
        if (host != null) {
            host = host.toLowerCase(Locale.US);
            for (String s : mDomainsList) {
                String domain = s.toLowerCase(Locale.US);
                // Matches the host itself or any subdomain. "a.sso.corp.example" ends with
                // ".sso.corp.example" and passes, while "xsso.corp.example" fails both tests.
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    isExit = true;
                    break;
                }
            }
        }
        return isExit;
    }

    private void hideProgressView() {
        // A 1000 ms timer whose ticks do nothing, so the splash and progress views disappear about
        // one second later. It needs the web layout's views to exist.
        new CountDownTimer(1000, 500) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                mSplashScreen.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Native form for the password grant and oam native sign-in. It uses the "loginroc" layout and
     * optionally shows a title passed in the "app_title" extra with a bundled font.
     */
    private void doNativeLogin() {
        int layoutId = GetIds.getResourseIdByName(pacName, "layout", "loginroc");
        setContentView(layoutId);
        int appTitleId = GetIds.getResourseIdByName(pacName, "id", "apptitle");
        mAppTitle = (TextView) findViewById(appTitleId);
        String title = getIntent().getStringExtra("app_title");
        if (!AuthUtils.isNullOrEmpty(title)) {
            final String CISCO_FONT_NAME = "CiscoSansExtraLight.otf";
            Typeface face = Typeface.createFromAsset(mCtx.getAssets(), "fonts/" + CISCO_FONT_NAME);
            if (face != null) {
                mAppTitle.setTypeface(face);
            }
            mAppTitle.setText(title);
        } else {
            mAppTitle.setVisibility(View.GONE);
        }
        int singInId = GetIds.getResourseIdByName(pacName, "id", "btn_sign_in");
        int forgotpwdId = GetIds.getResourseIdByName(pacName, "id", "tv_forgot_password");
        int rememberid = GetIds.getResourseIdByName(pacName, "id", "switchremember");
        int passId = GetIds.getResourseIdByName(pacName, "id", "et_password");
        int userId = GetIds.getResourseIdByName(pacName, "id", "et_username");
        mSignIn = (Button) findViewById(singInId);
        mForgotPassword = (TextView) findViewById(forgotpwdId);
        mRemberUser = (Switch) findViewById(rememberid);
        mPassword = (EditText) findViewById(passId);
        mUserName = (EditText) findViewById(userId);
        String rememberUserName = AuthPreferences.getRememberUser(mCtx);
        mUserName.setText(rememberUserName);
        // A remembered name pre-fills the field and turns the switch on, so the name keeps being
        // remembered unless the user turns it off.
        if (rememberUserName.length() > 0) {
            mRemberUser.setChecked(true);
            rememberFlag = true;
        } else {
            mRemberUser.setChecked(false);
            rememberFlag = false;
        }
        mRemberUser.setOnCheckedChangeListener(this);
        mForgotPassword.setOnClickListener(this);
        mSignIn.setOnClickListener(this);
        final Bundle bundle = getIntent().getExtras();
        // This Handler is built on the UI thread, so the background oam sign-in reports here.
        // Message 200 opens the next activity with CLEAR_TOP and NEW_TASK, and 102 shows a
        // credentials toast.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                hideProgress();
                if (msg.what == 200) {
                    // Without a nextActivity extra, a 200 message only hides the progress dialog
                    // and the screen stays.
                    if (bundle != null) {
                        if (bundle.get("nextActivity") != null) {
                            nextActivity = (Class<?>) bundle.get("nextActivity");
                            Intent intent = new Intent(LoginActivity.this, nextActivity);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else if (msg.what == 102) {
                    Toast.makeText(mCtx, "Check User name and Passsword", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    /**
     * Implicit flow. The token arrives in the redirect fragment, is cut out of the URL, and is
     * stored through the handler and tokens().
     */
    private void doImplicitLogin() {
        int layoutId = GetIds.getResourseIdByName(getPackageName(), "layout", "loginauth");
        setContentView(layoutId);
        mCtx = getApplicationContext();
        registerNetWorkListener();
        boolean isLoggedOut = AuthPreferences.getInstance(mCtx).getBoolean("ISLOGGEDOUT", false);
        if (isLoggedOut) {
            AuthUtils.doLogOut(mCtx);
        }
        // Lets the first handler message call tokens(), which increments isStart, so any repeated
        // message stores nothing.
        isStart = 0;
        expirationTime = 0;
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (isStart == 0) {
                    tokens();
                }
                return true;
            }
        });
        int webId = GetIds.getResourseIdByName(getPackageName(), "id", "webViewLogin");
        int splashId = GetIds.getResourseIdByName(getPackageName(), "id", "splash");
        int progressId = GetIds.getResourseIdByName(getPackageName(), "id", "progressBar");
        mWebview = (WebView) findViewById(webId);
        mSplashScreen = (ImageView) findViewById(splashId);
        mProgressBar = (ProgressBar) findViewById(progressId);
        mSplashScreen.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.INVISIBLE);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.setTag("firstTimeLoad");
        mDomainsList = new ArrayList<String>();
        mDomainsList.add("sso.corp.example");
        mDomainsList.add("sso-test.corp.example");
        mWebview.setWebViewClient(new WebViewClient() {
            boolean isFirstTime = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isValid = false;
                // Unlike the authorization code flow, any URL containing the redirect URI just
                // hides the WebView and lets it load, with no error test at this point.
                if (url.contains(AuthConstants.REDIRECT_URI)) {
                    // inteceptweb pages.
                    mWebview.setBackgroundColor(Color.TRANSPARENT);
                    mWebview.setVisibility(View.GONE);
                    mWebview.setTag("overrideUrl");
                } else if (!(doesExistInDomainsList(url))) {
                    isValid = true;
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                return isValid;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CURRENT_REQ_CODE = -1;
                if (url.toLowerCase(Locale.US).contains("login")) {
                    mWebview.setBackgroundColor(Color.WHITE);
                    hideProgressView();
                } else {
                    mWebview.setBackgroundColor(Color.TRANSPARENT);
                }
                String cookies = CookieManager.getInstance().getCookie(url);
                if (cookies != null) {
                    if (cookies.contains("authorization=loggedIn") || !cookies.contains("loggedoutcontinue")) {
                        String cookie = ConnectionUtils.getCookieValueByName(cookies, "ObSSOCookie=");
                        // Keeps only a non-null value other than "loggedoutcontinue". An empty
                        // string here still replaces the previous value.
                        if (cookie != null && !cookie.equals("loggedoutcontinue")) {
                            mObSSOCookie = cookie;
                        }
                    }
                }
                if (!isFirstTime) {
                    if (mWebview.getTag().toString().equalsIgnoreCase("firstTimeLoad")) {
                        mWebview.setVisibility(View.VISIBLE);
                    }
                    boolean isVal = url.trim().startsWith(AuthConstants.REDIRECT_URI);
                    if (isVal) {
                        // Only the presence of the marker is checked here.
                        // extractAccessTokenFromUrl does the actual parsing.
                        int codeIndex = url.indexOf("access_token=");
                        if (codeIndex != -1) {
                            mToken = extractAccessTokenFromUrl(url);
                            // Set before storing anything, so page loads that follow do not handle
                            // the redirect twice.
                            isFirstTime = true;
                            // Swapping "#" for "?" lets Uri parse the fragment as a query. For
                            // example, "cb#access_token=abc&expires_in=3600" becomes
                            // "cb?access_token=abc&expires_in=3600", which gives 3600. When
                            // present, expires_in must be numeric, or parseInt throws.
                            Uri uri = Uri.parse(url.replace("#", "?"));
                            String expiresIn = uri.getQueryParameter("expires_in");
                            if (expiresIn != null) {
                                expirationTime = Integer.parseInt(expiresIn);
                            }
                            // The message is handled after this callback returns and runs tokens()
                            // on the UI thread.
                            mHandler.sendEmptyMessage(0);
                        } else {
                            // No token but an "error=" parameter closes the screen quietly. A bare
                            // redirect is reported as 1001.
                            int errorIndex = url.indexOf("error=");
                            if (errorIndex != -1) {
                                view.setVisibility(View.INVISIBLE);
                                finish();
                            } else {
                                sendErrorMessage(1001, "HostNotReachable");
                            }
                        }
                    }
                    // The cache is cleared after each page only until a token has been captured.
                    view.clearCache(true);
                }
            }
        });
        if (!AuthUtils.isNetworkAvailable(mCtx)) {
            sendErrorMessage(1000, "NoInterentConnection");
        } else {
            // Cookies are cleared only when a network is present, just before the reachability
            // check whose success loads the saved url.
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            url = ConnectionUtils.getAuthURLbyGrantType();
            checkConnectionStatus(ConnectionUtils.getAuthURLbyGrantType());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // rememberFlag follows the switch and decides later, in setRememberUser, whether the typed
        // name is stored.
        if (isChecked) {
            rememberFlag = true;
            buttonView.setPressed(true);
        } else {
            rememberFlag = false;
            buttonView.setPressed(false);
        }
        if (mRemberUser.isChecked()) {
            mRemberUser.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Forgot password opens a browser. Sign in takes the oam native path on a background
        // thread or the password grant.
        if (v == mForgotPassword) {
            showForgetPwdWindow();
        } else if (v == mSignIn) {
            if (AuthConstants.AUTHENTICATION_TYPE.equalsIgnoreCase("oam")) {
                doOAMLoginInThread();
            } else {
                doROCLogin();
            }
        }
    }

    private void doOAMLoginInThread() {
        // The dialog is shown on the UI thread first. doOAMNativeLogin then runs on a plain thread
        // and reports back only through mHandler messages.
        showprogress();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                doOAMNativeLogin();
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    private void showForgetPwdWindow() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AuthConstants.AUTH_FORGOT_PASSWORD_URL));
        startActivity(browserIntent);
        // The login screen closes after handing off to the browser, so returning to it needs a new
        // launch.
        finish();
    }

    private void showLoginError(String msg) {
        hideProgress();
        // Going through message 102 makes the toast appear on the UI thread with the handler's
        // fixed text.
        mHandler.sendEmptyMessage(102);
    }

    /**
     * Runs off the UI thread. It validates the input, fetches a session cookie with the
     * credentials, and stores it. Success remembers the user and sends 200, while every other
     * outcome, including any exception, sends 102.
     */
    private void doOAMNativeLogin() {
        String userName = mUserName.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        Validate.AuthStatusCode authCode = Validate.validateAuthInfo(userName, password);
        if (authCode != Validate.AuthStatusCode.USERNAME_PWD_VALID) {
            showLoginError(" Invaild Username or Password");
        } else {
            AuthConnection con = new AuthConnection(mCtx);
            AuthResponse response = con.getCookie(userName, password);
            try {
                // A null response or cookie throws inside the try and ends up as message 102.
                if (response.responseCode == 200 && response.cookie.length() > 0) {
                    DataHelper db = new DataHelper(mCtx);
                    long rowID = db.setCookie(response.cookie);
                    db.close();
                    if (rowID > 0) {
                        setRememberUser(userName);
                        mHandler.sendEmptyMessage(200);
                    } else {
                        mHandler.sendEmptyMessage(102);
                    }
                } else {
                    mHandler.sendEmptyMessage(102);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(102);
            }
        }
    }

    private void doROCLogin() {
        // Saved to the field so onSuccess can attach the username to the stored auth data.
        userName = mUserName.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        String userError = Validate.validateUserName(userName);
        String passwordError = Validate.validatePassword(password);
        // The validators return an empty string when valid. Only the first failing field gets an
        // error marker.
        if (userError.length() > 0) {
            mUserName.setError(Html.fromHtml("<font color='red'>" + userError + "</font>"));
        } else if (passwordError.length() > 0) {
            mPassword.setError(Html.fromHtml("<font color='red'>" + passwordError + "</font>"));
        } else {
            // The name is remembered before the request runs, so it is kept even if the sign-in
            // then fails.
            setRememberUser(userName);
            EntityCredentials credentials = new EntityCredentials();
            credentials.userName = userName;
            credentials.password = password;
            if (CURRENT_REQ_CODE == 106) {
                AuthAsyncRequest request = new AuthAsyncRequest(this, mCtx, 106, credentials);
                request.startResult();
            }
        }
    }

    /**
     * Called from onPageFinished on the UI thread. The thread policy is replaced to permit network
     * access so the exchange can block there. Code 107 makes onSuccess treat the result as an
     * authorization code grant and attach the cookie.
     */
    private EntityAuth getTokensUsingAuthCode(String authCode) {
        CURRENT_REQ_CODE = 107;
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
        AuthConnection conn = new AuthConnection(mCtx);
        EntityAuth res = conn.loginAuthorization(authCode);
        return res;
    }

    private void setRememberUser(String userName) {
        // rememberFlag decides whether the name is stored or cleared.
        AuthPreferences.setRememberUser(mCtx, userName, rememberFlag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgress();
        // With single sign-on enabled, leaving the screen in any way closes it.
        if (AuthUtils.isSingleSignOnEnabled()) {
            finish();
        }
    }

    @Override
    public void onStarted() {
        // Only the password grant shows a progress dialog when a request starts.
        if (AuthConstants.GRANT_TYPE.equalsIgnoreCase("password")) {
            showprogress();
        }
    }

    @Override
    public void onNetworkError(int errorType) {
        toast(" No Network");
        hideProgress();
    }

    @Override
    public void onFailure(EntityAuth entityAuth) {
        hideProgress();
        // A failed reachability check is reported as error 1001. Any other failure is treated as a
        // credentials mismatch.
        if (CURRENT_REQ_CODE == 112) {
            sendErrorMessage(1001, "HostNotReachable");
        } else {
            toast("Username & Password does not match");
        }
    }

    @Override
    public void onServerError(EntityAuth entityAuth) {
        hideProgress();
        toast("NoInterentConnection");
    }

    @Override
    public void onSuccess(EntityAuth authResponse) {
        hideProgress();
        if (mCtx == null) {
            mCtx = getApplicationContext();
        }
        // A passed reachability check loads the URL saved by the web flow. The code resets first
        // so a later success is handled as a token result.
        if (CURRENT_REQ_CODE == 112) {
            CURRENT_REQ_CODE = -1;
            mWebview.loadUrl(url);
        } else {
            // A token result without an access token is reported as 1001.
            if (authResponse.accessToken == null) {
                sendErrorMessage(1001, "HostNotReachable");
            } else {
                DataHelper helper = new DataHelper(mCtx);
                // The cookie already in the database is the fallback when no session cookie was
                // captured in the WebView.
                String cookie = helper.getToken().cookie;
                helper.close();
                // userName is set only by doROCLogin, and granttype records which request produced
                // the tokens.
                authResponse.username = userName;
                authResponse.granttype = CURRENT_REQ_CODE;
                if (CURRENT_REQ_CODE == 107 || CURRENT_REQ_CODE == 109 || CURRENT_REQ_CODE == 110) {
                    if (mObSSOCookie == null || mObSSOCookie.length() == 0) {
                        mObSSOCookie = cookie;
                    }
                    authResponse.cookie = mObSSOCookie;
                    // The cookie expiry is the current epoch seconds plus COOKIE_EXPIRATIONTIME.
                    // For example, 1,000 s plus 3,600 gives 4,600.
                    authResponse.cookieExpiresIn = (System.currentTimeMillis() / 1000) + AuthConstants.COOKIE_EXPIRATIONTIME;
                }
                DataHelper helper1 = new DataHelper(mCtx);
                long result = helper1.persistAuthDataIntoDB(authResponse);
                helper1.close();
                // Only a row id above 0 goes on to the user-status request (code 111) and the next
                // screen. A failed write leaves the screen as it is.
                if (result > 0) {
                    checkUserSatus(authResponse.accessToken);
                    showNext();
                }
            }
        }
    }

    @Override
    public void onSessionExpired(EntityAuth entityAuth) {
        hideProgress();
    }

    private void toast(String msg) {
        Toast.makeText(mCtx, msg, Toast.LENGTH_SHORT).show();
    }

    // Next Screen
    private void showNext() {
        // Reads the nextActivity extra. With no caller and no such extra, only a toast is shown.
        Bundle bundle = this.getIntent().getExtras();
        ComponentName compName = this.getCallingActivity();
        if (bundle != null) {
            if (bundle.get("nextActivity") != null) {
                nextActivity = (Class<?>) bundle.get("nextActivity");
            }
        }
        if (compName == null && nextActivity == null) {
            Toast.makeText(mCtx, "Next Activity Not Found, Refer iWE documentation for implementation", Toast.LENGTH_SHORT).show();
        } else {
            // On fingerprint devices, a nextActivity goes through FingerPrintActivity carrying
            // that class, while a calling activity gets the in-place opt-in dialog.
            if (FingerPrintUtils.isDeviceSupportFingerPrint(mCtx)) {
                if (nextActivity != null) {
                    Intent intent = new Intent(this, FingerPrintActivity.class);
                    intent.putExtra("nextActivity", nextActivity);
                    startNextActivity(intent);
                } else {
                    showFingerPrintDialog();
                }
            } else if (PassCodeUtils.isPassCodeConfigured(mCtx)) {
                // When a passcode is configured, it is enabled before moving on.
                PassCodeUtils.enablePasscode(mCtx, true, "Login");
                showNextScreen(11);
            } else {
                showNextScreen(11);
            }
        }
    }

    private void tokens() {
        // The increment makes isStart non-zero, so later handler messages skip this method.
        isStart = isStart + 1;
        if (!(AuthUtils.isNullOrEmpty(mToken))) {
            EntityAuth entity = new EntityAuth();
            entity.accessToken = mToken;
            // Absolute expiry in epoch seconds. For example, expires_in 3600 read at 1,000 s gives
            // 4,600. With no expires_in, the expiry equals the current time.
            entity.expirationTime = (System.currentTimeMillis() / 1000) + expirationTime;
            entity.timeStamp = System.currentTimeMillis() / 1000;
            entity.expiresIn = expirationTime;
            entity.granttype = AuthConstants.REQUEST_LOGIN_IMPLICIT;
            entity.cookie = mObSSOCookie;
            entity.cookieExpiresIn = (System.currentTimeMillis() / 1000) + AuthConstants.COOKIE_EXPIRATIONTIME;
            DataHelper db = new DataHelper(getApplicationContext());
            db.persistAuthDataIntoDB(entity);
            db.close();
            showNext();
        }
    }

    private void storeCookieValuesforOAM() {
        // Stores only when mToken is non-empty, using the current request code as the grant type.
        if (!(AuthUtils.isNullOrEmpty(mToken))) {
            EntityAuth entity = new EntityAuth();
            entity.granttype = CURRENT_REQ_CODE;
            entity.cookie = mObSSOCookie;
            entity.cookieExpiresIn = (System.currentTimeMillis() / 1000) + AuthConstants.COOKIE_EXPIRATIONTIME;
            DataHelper db = new DataHelper(getApplicationContext());
            db.persistAuthDataIntoDB(entity);
            db.close();
            showNext();
        }
    }

    private void showprogress() {
        // A new dialog is made on each call. hideProgress dismisses only the most recent one.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.show();
    }

    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // showHome runs afterwards in every case, so Back always returns RESULT_CLOSE_ALL and
        // shows the home screen.
        if (AuthUtils.isSingleSignOnEnabled()) {
            finish();
        }
        showHome();
    }

    private void showHome() {
        setResult(RESULT_CLOSE_ALL);
        finish();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
    }

    private void checkUserSatus(String token) {
        // Uses the constructor that takes the context, code 111 and the token.
        new AuthAsyncRequest(mCtx, 111, token).startResult();
    }

    private String extractAccessTokenFromUrl(String url) {
        String accessToken = "";
        // For example, "cb#access_token=abc&expires_in=3600" splits into two parts and gives
        // "abc". If the marker is missing or appears twice, the result is "".
        String[] params = url.split("access_token=");
        if (params.length == 2) {
            int end = params[1].indexOf("&");
            // the token may be the last parameter of the fragment
            accessToken = end != -1 ? params[1].substring(0, end) : params[1];
        }
        return accessToken;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onNetConnected() {

    }

    @Override
    public void onNoNetWork() {
        // From now on, sendErrorMessage turns any error into 1000.
        isConnected = false;
    }

    @Override
    protected void onPause() {
        // Dismissing here stops the dialog's window from outliving the paused activity.
        if (mDialogChek != null && mDialogChek.isShowing()) {
            mDialogChek.dismiss();
        }
        super.onPause();
    }

    /**
     * Show Fig Print Dialog
     */
    @SuppressLint("InlinedApi")
    private void showFingerPrintDialog() {
        // The Material dialog theme needs API 21 or later, hence the InlinedApi suppression. The
        // dialog fills the screen and cannot be cancelled, so only the OK button leaves it.
        mDialogChek = new Dialog(this, android.R.style.Theme_Material_Light_Dialog);
        mDialogChek.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogChek.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int layoutDlg = GetIds.getResourseIdByName(getPackageName(), "layout", "fingerprintscreen");
        View v = getLayoutInflater().inflate(layoutDlg, null);
        int chekId = GetIds.getResourseIdByName(pacName, "id", "id_switch_fp");
        final CheckBox cb = (CheckBox) v.findViewById(chekId);
        int btnOkId = GetIds.getResourseIdByName(pacName, "id", "id_btn_ok");
        Button btnOk = (Button) v.findViewById(btnOkId);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isFpEnabled = cb.isChecked();
                // A checked box turns the passcode off. An unchecked one enables it, resets the
                // multi-user first-time flag, and enables it again if a passcode is configured.
                if (isFpEnabled) {
                    PassCodeUtils.enablePasscode(mCtx, false, "Login");
                } else {
                    PassCodeUtils.enablePasscode(mCtx, true, "Login1");
                    PassCodeUtils.setFirstTimeMultiUserFlag(mCtx, false);
                    boolean isPasscodeConfigured = PassCodeUtils.isPassCodeConfigured(mCtx);
                    if (isPasscodeConfigured) {
                        PassCodeUtils.enablePasscode(mCtx, true, "Login2");
                    }
                }
                // The choice is saved under "fp" before moving on.
                AuthPreferences.saveKeyInfo(mCtx, "fp", isFpEnabled);
                showNextScreen(22);
            }
        });
        mDialogChek.setContentView(v);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialogChek.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mDialogChek.getWindow().setAttributes(lp);
        mDialogChek.setCancelable(false);
        mDialogChek.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialogChek != null && mDialogChek.isShowing()) {
            mDialogChek.dismiss();
        }
    }

    private void showNextScreen(int requestCode) {
        // With a nextActivity, it starts only if resolvable, through startNextActivity. Otherwise
        // RESULT_OK goes back to the caller and this screen finishes.
        if (nextActivity != null) {
            Intent intent = new Intent(this, nextActivity);
            startNextActivity(intent);
        } else {
            Intent in = new Intent();
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            setResult(RESULT_OK, in);
            finish();
        }
    }
}
