/*
 * Holds string keys and the mashup names that LoginFragment passes to LoginTask.executeTask for
 * the login and login-help calls.
 */
package com.melralor.unab.publicinfo;

/**
 * LoginConstants
 * Constants for login tasks and fragments
 */
public class LoginConstants
{

    /********** Strings *************/

    public static final String LOGIN_RESPONSE = "loginResponse";
    public static final String INFORMATION    = "information";
    public static final String HELP_RESPONSE  = "helpResponse";
    /********** Mashups *************/

    public final static String AUTH_LOGIN_CLIENT        = "authLoginClientV7";
    /**
     * Used with Action.HOW_TO_LOGIN; AUTH_LOGIN_CLIENT is used with Action.LOGIN.
     */
    public final static String AUTH_LOGIN_HELP          = "authLoginHelpV2";

}
