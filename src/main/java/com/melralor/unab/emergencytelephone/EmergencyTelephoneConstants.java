/*
 * Holds string constants for the emergency-phone code, among them the client name the task
 * requests and the reply's JSON field.
 */
package com.melralor.unab.emergencytelephone;

public class EmergencyTelephoneConstants {

	// mashup
	public static final String EMERGENCY_GET_TELE_CLIENT = "headquarterGetListClient";
	public static final String RESPONSE_TIDINGS = "response";
	public static final String KEY_ADMIN = "KEY_ADMIN";
	public static final String KEY_COLAB = "KEY_COLAB";

}
