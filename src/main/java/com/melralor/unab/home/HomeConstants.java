package com.melralor.unab.home;

public class HomeConstants {
	
	/**
	 * Endpoint name for the multiprofile login.
	 */
	public static final String AUTH_LOGIN_MULTIPROFILE_CLIENT = "authLoginMultiprofileClientV2";

	/**
	 * Endpoint name for the light client login.
	 */
	public static final String AUTH_LOGIN_LIGHT_CLIENT = "authLoginLightClientV7";

	public static final String LOGIN_MULTIPROFILE_RESPONSE = "loginMultiprofileResponse";
	public static final String CHANGE_PROFILE = "changeProfile";
	
}
