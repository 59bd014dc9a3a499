/*
 * String constants for the entrepreneur profile flow; ENREPRENEUR_GET_DETAILS is the client name
 * that both profile fragments pass to EntrepreneurTask.executeTask.
 */
package com.melralor.unab.entrepreneurprofile;

public class EntrepreneurConstant {

	public static final String ENREPRENEUR_REGISTER = "registerEntrepreneurProfileClient";
	public static final String ENREPRENEUR_GET_DETAILS = "getProfileDetailsClient";
	public static final String DETAILS_RESPONSE = "profileDetailsResponse";
	public static final String REGISTER_RESPONSE = "response";
	
	public final static String USER_IMAGE = "USER_IMAGE";
}
