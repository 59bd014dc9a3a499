/*
 * Holds string keys for comment requests. POST_COMMENT and GET_COMMENTS_LIST are the client names
 * passed to EntrepreneurNewsTask; the rest are named for response fields, and both groups use
 * "status".
 */
package com.melralor.unab.entrepreneurnews;

public class EntrepreneurNewsConstants {

  public static final String POST_COMMENT = "timelineCommentClient";
  public static final String POST_COMMENT_RESPONSE = "response";
  public static final String POST_COMMENT_RESPONSE_STATUS = "status";
  public static final String POST_COMMENT_RESPONSE_MESSAGE = "message";

  public static final String GET_COMMENTS_LIST = "commentListGetClient";
  public static final String GET_COMMENTS_RESPONSE = "commentResponse";
  public static final String GET_COMMENTS_RESPONSE_LIST = "list";
  public static final String GET_COMMENTS_STATUS = "status";
  public static final String GET_COMMENTS_RESPONSE_LIST_COUNT = "count";

}
