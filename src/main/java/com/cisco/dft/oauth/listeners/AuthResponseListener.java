/*
 * Callback interface for an authentication request: a start notice, then one callback each for
 * success, server error, failure, network error (with an int code) and expired session.
 */
package com.cisco.dft.oauth.listeners;

import com.cisco.dft.oauth.entities.EntityAuth;

public interface AuthResponseListener {

	public void onStarted();

	public void onSuccess(EntityAuth entityAuth);

	public void onServerError(EntityAuth entityAuth);

	public void onFailure(EntityAuth entityAuth);

	public void onNetworkError(int webInt);

	public void onSessionExpired(EntityAuth entityResponse);
	
}
