/*
 * Holds a user's access level and the time the password was last set.
 */
package com.cisco.dft.oauth.entities;

public class EntityUserStatusResponse {
	
	private String accLevel;
	
	public String getAccLevel() {
		return accLevel;
	}
	public void setAccLevel(String accLevel) {
		this.accLevel = accLevel;
	}
	public long getPwdLastSet() {
		return pwdLastSet;
	}
	public void setPwdLastSet(long pwdLastSet) {
		this.pwdLastSet = pwdLastSet;
	}
	private long pwdLastSet;

	/**
	 * Starts with an empty level and 0 rather than null, so getters never return null.
	 */
	public EntityUserStatusResponse() {
		setAccLevel("");
		setPwdLastSet(0);
	}
}
