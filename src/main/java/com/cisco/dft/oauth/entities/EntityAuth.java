/*
 * Mutable holder for a token result, error text, user, cookie and password status; numbers default
 * to -1 or 0 and strings to empty.
 */
package com.cisco.dft.oauth.entities;

public class EntityAuth {
	
	public int responseId = -1;
	public long expiresIn = 0;
	public long timeStamp = 0;
	public long expirationTime = 0;
	public String accessToken = "";
	public String refreshToken  = "";	
	public String error = "";
	public String errorDescription = "";
	
	public String username = "";
	public long granttype = -1;
	
	public String cookie = "";
	public long cookieExpiresIn = -1;
	
	public String accesslevel = "";
	public long passwordLastReset = 0;
	public long lastUserStatusValidationTime;
}
