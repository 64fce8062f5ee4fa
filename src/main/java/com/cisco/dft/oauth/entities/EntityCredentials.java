/*
 * Holds a user name and password, both empty by default.
 */
package com.cisco.dft.oauth.entities;

public class EntityCredentials {
	public String userName = "";
	public String password = "";
	
}
