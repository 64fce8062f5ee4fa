/*
 * Names the properties that AuthConstants.configureInstance looks up, plus the asset file they are
 * read from; being package-private, these names are visible only inside the utils package. Each
 * key fills the AuthConstants field of similar name, except KEY_WITH_PROTECTED_WEB_VIEWS, whose
 * "enable.cookie" property fills ENABLE_COOKIE.
 */
package com.cisco.dft.oauth.utils;

class AuthKeys {

	/**
	 * Opened through AssetManager.open, so it must ship among the app's assets.
	 */
	static final String KEY_CONFG_FILE_NAME = "config.nprd";

	static final String KEY_AUTHORIZATION_URL = "oauth.authorization.server.url";
	static final String KEY_GRANT_TYPE = "oauth.grant.type";
	static final String KEY_REDIRECT_URI = "oauth.redirect.uri";
	static final String KEY_TOKEN_URL = "oauth.token.endpoint.url";
	static final String KEY_CLIENT_ID_LOGIN = "oauth.client.id";
	static final String KEY_CLIENT_SECRET_LOGIN = "oauth.client.secret";

	static final String KEY_TOKEN_TO_COOKIE_URL = "tokenToCookieAPIUrl";
	static final String KEY_WITH_PROTECTED_WEB_VIEWS = "enable.cookie";

	static final String KEY_AUTHENTICATION_TYPE = "login.authentication.type";
	static final String KEY_LOGIN_VIEW_TYPE = "oam.loginview.type";
	static final String KEY_AUTHENTICATION_URL = "oam.authentication.url";
	
	static final String KEY_ENABLE_SINGLE_SIGN_ON = "enable.single.sign.on";

	static final String KEY_OAM_USERPROFILE = "oam.userprofile.baseurl";
	static final String KEY_OAUTH_USERPROFILE = "oauth.userprofile.baseurl";

	/**
	 * A zero or missing value makes configureInstance substitute its default lifetime.
	 */
	static final String KEY_ACCESSTOKEN_EXPIRATION_TIME = "accesstoken.expiration.time.seconds";
	static final String KEY_COOKIE_EXPIRATION_TIME = "cookie.expiration.time.seconds";

	static final String KEY_IMPLICIT_INACTIVE_TIME = "implicit.inactive.time.seconds";
	
	static final String KEY_SCOPE = "oauth.scope";
	
	static final String KEY_USER_STATUS_CHECK_URL="user.status.check.url";
	static final String KEY_USER_STATUS_CHECK_TIME="user.status.check.time";

	static final String KEY_ENABLE_PASSCODE="enable.passcode";
	static final String KEY_ENABLE_FINGER_PRINT="enable.fingerprint";
	
	static final String KEY_PASSCODE_INACTIVE_TIME = "passcode.inactive.time.seconds";
	static final String KEY_FINGER_PRINT_INACTIVE_TIME = "fingerprint.inactive.time.seconds";
	
	/**
	 * Only the text "true" in any case turns on
	 * AuthUtils.isUserStatusCheckFailureWillLogoutEnabled.
	 */
	static final String KEY_USER_STATUS_CHECK_FAILURE = "user.status.check.failure.will.logout";
	
	
	
}
