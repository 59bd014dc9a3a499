/*
 * String constants for the comment requests. ChallengeDetailsFragment passes GET_COMMENTS_LIST and
 * POST_COMMENT to ChallengeTask as request names; the other constants share those prefixes and
 * name response keys.
 */
package com.melralor.unab.challenge;

public class ChallengeConstants {
    public static final String GET_COMMENTS_LIST            = "commentListGetClient";
    public static final String GET_COMMENTS_STATUS          = "status";
    public static final String GET_COMMENTS_RESPONSE        = "commentResponse";
    public static final String GET_COMMENTS_RESPONSE_LIST   = "list";
    public static final String GET_COMMENTS_RESPONSE_LIST_COUNT   = "count";

    public static final String POST_COMMENT          = "timelineCommentClient";
    public static final String POST_COMMENT_RESPONSE = "response";
    public static final String POST_COMMENT_RESPONSE_STATUS  = "status";
    public static final String POST_COMMENT_RESPONSE_MESSAGE = "message";
}
