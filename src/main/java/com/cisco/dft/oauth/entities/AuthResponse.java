/*
 * Plain holder for a token, cookie, authentication status and response code.
 */
package com.cisco.dft.oauth.entities;

import com.cisco.dft.oauth.connections.ConnectionUtils;

public class AuthResponse {
	public String token;
	public String cookie;
	public ConnectionUtils.AuthStatus authStatus;
	public int responseCode;

}
