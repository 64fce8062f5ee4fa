/*
 * Session helpers over the DataHelper token store, the preference stores and the configuration
 * fields of AuthConstants. Expiry checks compare stored absolute epoch-second times with the
 * clock; the logout methods wipe the store and default preferences, set the logged-out flag, and
 * may hand AuthConnection the logout marker that isValidCookies rejects. The flag checks read
 * AuthConstants fields, so until initializelogintype has loaded them they all return false.
 */
package com.cisco.dft.oauth.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cisco.dft.oauth.connections.AuthConnection;
import com.cisco.dft.oauth.database.DataHelper;
import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.passcode.PassCodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AuthUtils {

    /**
     * True as soon as any network reports CONNECTED; a null array counts as offline.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * cookieExpiresIn is an absolute epoch-second time: with 5000 the cookie is still valid while
     * the clock reads 5000 seconds and expired from 5001.
     */
    public static boolean isUserCookieExpired(EntityAuth entity) {
        return (entity.cookieExpiresIn < (System.currentTimeMillis() / 1000));
    }

    /**
     * An empty but non-null token is not rejected here and falls through to the expiry check.
     */
    public static boolean isInValidToken(EntityAuth entity) {
        if (entity == null || entity.accessToken == null) {
            return true;
        }
        else {
            return istokenExpired(entity);
        }
    }

    /**
     * expirationTime is the absolute expiry in epoch seconds (the stored update time, timestamp
     * plus lifetime): 4300 expires once the clock passes 4300.
     */
    private static boolean istokenExpired(EntityAuth entity) {
        return (entity.expirationTime < (System
                .currentTimeMillis() / 1000));
    }

    public static void doLogOut(Context ctx) {
        DataHelper db = new DataHelper(ctx);
        db.cleanup();
        db.close();
        SharedPreferences pref = AuthPreferences.getInstance(ctx);
        SharedPreferences.Editor edit = pref.edit();
        // At commit, clear() is applied before the puts of the same editor, so the logged-out flag
        // survives the wipe.
        edit.clear();
        edit.putBoolean(AuthConstants.KEY_IS_LOGGED_OUT, true);
        edit.commit();
        (new AuthConnection(ctx))
                .saveCookieIntoCookieManager(AuthConstants.KEY_LOGOUT_CONTINUE);
        PassCodeUtils.clearPassCodeValues(ctx);
        if (AuthConstants.GRANT_TYPE
                .equalsIgnoreCase(AuthConstants.KEY_GRANT_TYPE_IMPLICIT)) {
				PassCodeUtils.clearBackgroundTime(ctx);
        }
    }

    public static void doPartialLogout(Context ctx) {
        DataHelper db = new DataHelper(ctx);
        db.cleanup();
        db.close();
        SharedPreferences pref = AuthPreferences.getInstance(ctx);
        // Read before clear() below erases it; it tells whether an earlier logout set the flag.
        boolean isLoggedOut = pref.getBoolean(AuthConstants.KEY_IS_LOGGED_OUT,
                false);
        SharedPreferences.Editor edit = pref.edit();
        edit.clear();
        edit.putBoolean(AuthConstants.KEY_IS_LOGGED_OUT, true);
        edit.commit();
        // Under single sign-on with no earlier logout the saved cookie is left untouched; passcode
        // values are never cleared here, unlike doLogOut.
        if ((!isSingleSignOnEnabled()) || isLoggedOut) {
            (new AuthConnection(ctx))
                    .saveCookieIntoCookieManager(AuthConstants.KEY_LOGOUT_CONTINUE);
        }
    }

    public static void initializelogintype(Context ctx) {
        AuthConstants.initializeEnvironmentVariables(ctx);
    }

    /**
     * Restores the single sign-on cookie as a side effect, then reports only whether a token is
     * stored; its expiry is not checked.
     */
    public static boolean isSignedIn(Context ctx) {
        isCookieAvailable(ctx);
        return (isTokenAvailable(ctx));
    }

    // With single sign-on enabled, puts the stored cookie back into the cookie manager
    private static void isCookieAvailable(Context ctx) {
        if (isSingleSignOnEnabled()) {
            DataHelper helper = new DataHelper(ctx);
            AuthConnection connection = new AuthConnection(ctx);
            EntityAuth auth = helper.getToken();
            helper.close();
            String cookie = auth.cookie;
            if (null != cookie && cookie.length() > 0) {
                connection.saveCookieIntoCookieManager(cookie);
            }
        }
    }

    // True when a stored access token exists, whatever the grant type
    private static boolean isTokenAvailable(Context ctx) {
        DataHelper helper = new DataHelper(ctx);
        EntityAuth auth = helper.getToken();
        helper.close();
        String accesstoken = auth.accessToken;
        return (null != accesstoken && accesstoken.length() > 0);
    }

    /**
     * Reads in 1024-byte chunks until -1 and decodes with the platform default charset; any
     * exception discards partial data and yields "". The stream is not closed here.
     */
    public static String convertInputStreamtoString(InputStream inputStream) {
        StringBuffer ipStreamBuff = new StringBuffer();
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] dataByte = new byte[1024 ];
            int n;
            while ((n = inputStream.read(dataByte)) != -1) {
                byteStream.write(dataByte, 0, n);
            }
            ipStreamBuff.append(new String(byteStream.toByteArray()));
        }
        catch (Exception e) {
            ipStreamBuff = new StringBuffer();
            ipStreamBuff.append("");
        }
        return (ipStreamBuff.toString());
    }

    public static EntityAuth getAuth(Context ctx) {
        DataHelper db = new DataHelper(ctx);
        EntityAuth data = db.getToken();
        db.close();
        return data;
    }

    public static void setAuth(Context ctx, EntityAuth data) {
        DataHelper db = new DataHelper(ctx);
        db.persistAuthDataIntoDB(data);
        db.close();
    }

    public static boolean isCookieEnabled() {
        return AuthConstants.ENABLE_COOKIE.equalsIgnoreCase("true");
    }

    /**
     * Needs both the flag and the authorization_code grant; an OAM configuration, which skips
     * loading GRANT_TYPE, gives false on a first load.
     */
    public static boolean isSingleSignOnEnabled() {
        return (AuthConstants.ENABLE_SINGLE_SIGN_ON
                .equalsIgnoreCase("true") && AuthConstants.GRANT_TYPE
                .equalsIgnoreCase(AuthConstants.KEY_GRANT_TYPE_AUTHORIZATION_CODE));
    }

    public static boolean isUserStatusCheckFailureWillLogoutEnabled() {
        return (AuthConstants.USER_STATUS_CHECK_FAILURE
                .equalsIgnoreCase("true"));
    }

    /**
     * Traces: "sid=1" is valid, "sid=1; loggedoutcontinue" is invalid, "authorization=loggedIn;
     * loggedoutcontinue" is valid, anything containing "newUser" is invalid, and null is invalid.
     */
    public static boolean isValidCookies(String cookies) {
        boolean isValid = false;
        if (cookies != null) {
            if (cookies.contains("authorization=loggedIn")
                    || (!cookies.contains(AuthConstants.KEY_LOGOUT_CONTINUE))) {
                isValid = true;
                if (cookies.contains("newUser")) {
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    public static Boolean isNullOrEmpty(String val) {

        return (val == null || val.trim().length() == 0);
    }

}
