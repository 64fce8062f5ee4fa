/*
 * Callbacks reporting whether a network connection is present or absent.
 */
package com.cisco.dft.oauth.listeners;

public interface NetWorkListener {

	public void onNetConnected();

	public void onNoNetWork();
}
