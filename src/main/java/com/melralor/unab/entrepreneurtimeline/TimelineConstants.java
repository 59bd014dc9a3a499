/*
 * Holds the integer view types that the timeline adapter returns from getItemViewType and switches
 * on when it creates and binds rows. It also holds string constants that name timeline keys and
 * values.
 */
package com.melralor.unab.entrepreneurtimeline;

public class TimelineConstants {
    public static final String GET_TIMELINE = "timelineGetNewItemsClient";

    /**
     * Content types run from 0 to 5, and in the adapter each one has its own layout and card
     * color.
     */
    public static final int TYPE_AGENDA = 0;
    public static final int TYPE_CHALLENGE = 1;
    public static final int TYPE_GUIDE = 2;
    public static final int TYPE_JOB_OFFER = 3;
    public static final int TYPE_NEWS = 4;
    public static final int TYPE_TIPS = 5;

    /**
     * Set apart from the 0 to 5 content types. The adapter maps the type string "loading" here and
     * gives this row a layout with no card color.
     */
    public static final int TYPE_LOADING = 1000;

    public static final int TOTAL_GROUPED = 6;

    public static final String TIMELINE_LIST = "list";
    public static final String TIMELINE_NEWS_LIST = "news";
    public static final String TIMELINE_COMMENTS_LIST = "comments";
    public static final String TIMELINE_ACTUAL_TIMESTAMP = "actualTimestamp";
    public static final String TIMELINE_RESPONSE = "timelineResponse";
    public static final String TIMELINE_PAGE_COUNT = "pageCount";
    public static final String TIMELINE_PAGE_LENGTH = "pageLength";
    public static final String TIMELINE_TIME_TO_RESET = "secondsToReset";

}
