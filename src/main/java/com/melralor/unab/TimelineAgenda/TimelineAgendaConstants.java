/*
 * String keys for the timeline agenda requests: service names for fetching comments, posting a
 * comment and posting a view event, and the field names read from their responses.
 */
package com.melralor.unab.TimelineAgenda;

public class TimelineAgendaConstants {
    public static final String GET_COMMENTS_LIST = "commentListGetClient";
    public static final String GET_COMMENTS_RESPONSE = "commentResponse";
    public static final String GET_COMMENTS_RESPONSE_LIST = "list";
    public static final String GET_COMMENTS_RESPONSE_LIST_COUNT = "count";
    public static final String GET_COMMENTS_STATUS = "status";
    public static final String POST_COMMENT = "timelineCommentClient";
    public static final String POST_COMMENT_RESPONSE = "response";
    public static final String POST_COMMENT_RESPONSE_MESSAGE = "message";
    public static final String POST_COMMENT_RESPONSE_STATUS = "status";
    public static final String POST_ANALYTICS = "saveEmprenderSelectedViewClient";
}
