package com.melralor.unab.social;

/**
 * Holds the service method name the social list request is sent with.
 */
public class SocialConstants {

    public static final String SOCIAL_SIMPLE_MINI_DASH_CLIENT = "socialSimpleMiniDashClientV2";

}
