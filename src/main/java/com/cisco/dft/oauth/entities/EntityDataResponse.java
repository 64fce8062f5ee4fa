/*
 * Holds a response code, a response id and raw response text.
 */
package com.cisco.dft.oauth.entities;

public class EntityDataResponse {
	
	public int responseCode;
	public int responseId; 
	public String responseData; 


	
}
