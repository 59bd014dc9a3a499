/*
 * Holds string keys for announcement arguments, web-service parameters and discussion fields, plus
 * the TYPE enum that AnnouncementActivity uses to pick a fragment.
 */
package com.melralor.unab.announcement;

public class AnnouncementConstants {

    /**
     * Announcement argument key.
     */
    public static final String KEY_ANNOUNCEMENT = "announcement";

    public static final String SUBJECT = "subject";
    /**
     * The key string is "codeToDeploy", not the constant's name, and lookups match on that value.
     */
    public static final String CODE_TO_DISPLAY = "codeToDeploy";
    public static final String DESCRIPTION = "description";
    public static final String DESCRIPTION_NO_HTML = "descriptionNoHtml";

    /**
     * Web service key parameters.
     */
    public static final String ANN_LIST_RESPONSE = "annListResponse";
    public static final String ANN_LIST = "annList";
    public static final String ANN_SOURCE = "annSource";
    public static final String ANN_RESPONSE = "annResponse";

    public static final String ANN_GET_LIST_BY_USER_CLIENT = "annBBGetListByUserClient";

    /**
     * The plain and BB variants are separate string values; nothing in these constants chooses
     * between them.
     */
    public static final String ANN_GET_LIST_BOTH_SOURCES_FOR_CLIENT = "annGetListBothSourcesForCourseClientV2";
    public static final String ANN_GET_LIST_BOTH_SOURCES_FOR_CLIENT_BB = "annBBGetListByUserAndCourseClientV5";
    public static final String ANN_NEW_CLIENT = "annNewClientV2";
    public static final String ANN_NEW_CLIENT_BB = "annBBNewClientV5";

    /**
     * AnnouncementActivity shows the list fragment for DASH and COURSE and the new-announcement
     * fragment for NEW. DETAIL has no case there and shows nothing.
     */
    public enum TYPE {
        DASH, COURSE, NEW, DETAIL;
    }

    /**
     * Web service key parameters Dash.
     */
    public static final String ANN_LIST_RESPONSE_DASH = "Annoucementresponse";
    /**
     * Dashboard responses use these differently cased keys, so their spelling must stay exactly as
     * written for lookups to match.
     */
    public static final String ANN_LIST_DASH = "AnnList";

    /**
     * Course name.
     */
    public static final String COURSE_NAME = "course_name";
    /**
     * Discussion date.
     */
    public static final String DISCUSSION_DATE = "discussion_str_date";
    /**
     * Discussion message.
     */
    public static final String DISCUSSION_MESSAGE = "discussion_message";
    /**
     * Discussion title.
     */
    public static final String DISCUSSION_TITLE = "discussion_title";
    /**
     * Discussion ID.
     */
    public static final String DISCUSSION_ID = "discussion_id";

}
