/*
 * Holds the string keys shared by the activity-attendance screens: service client names passed to
 * tasks, the matching response names, field names of activity records, and request parameter
 * names. The campus list passes ATTENDANCE_GET_HEADQUARTERS_CLIENT to its task. The detail and
 * tutor screens exchange the selected activity in a Bundle under KEY_ACTIVITY.
 */
package com.melralor.unab.activityciade;

public class ActivityCiadeConstants {

    //ACTIVITY CIADE
    public static final String KEY_ACTIVITY = "activity";

    // client elements

    public static final String ATTENDANCE_GET_HEADQUARTERS_CLIENT = "attendanceGetHeadquartersClient";
    /**
     * Client names are passed as the second argument of a task's executeTask call, together with
     * an Action value and a parameter map.
     */
    public static final String COORDINATOR_GET_CAMPUS_LIST_CLIENT = "coordinatorGetListClient";
    public static final String ACTIVITY_GET_LIST_BY_USER_CLIENT = "activityGetListByUserClient";
    public static final String ATTENDANCE_BY_ACTIVITY_DETAIL_CLIENT = "attendanceByActivityDetailClient";
    public static final String ATTENDANCE_BY_ACTIVITY_LIST_CLIENT = "attendanceByActivityListClient";
    public static final String ATTENDANCE_BY_ACTIVITY_LIST_TUTOR_CLIENT = "attendanceByActivityListTutorClient";
    public static final String SAVE_ATTENDANCE_BY_ACTIVITY_CLIENT = "saveAttendanceByActivityClient";

    // responses
    public static final String ATTENDANCE_GET_HEADQUARTERS_RESPONSE = "attendanceGetHeadquartersResponse";
    /**
     * Each response name is the matching client name with "Client" replaced by "Response", except
     * ACTIVITY_LIST_RESPONSE, which has no matching client name here.
     */
    public static final String ACTIVITY_LIST_RESPONSE = "activityListResponse";
    public static final String ATTENDANCE_BY_ACTIVITY_DETAIL_RESPONSE = "attendanceByActivityDetailResponse";
    public static final String ATTENDANCE_BY_ACTIVITY_LIST_RESPONSE = "attendanceByActivityListResponse";
    public static final String ATTENDANCE_BY_ACTIVITY_LIST_TUTOR_RESPONSE = "attendanceByActivityListTutorResponse";
    public static final String SAVE_ATTENDANCE_BY_ACTIVITY_RESPONSE = "saveAttendanceByActivityResponse";

    // Elements Activity
    public static final String NAME = "name";
    public static final String USERS = "users";
    public static final String ID = "id";
    public static final String CAMPUS = "campus";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    /**
     * Combined date-time keys sit alongside the separate date and time keys, so a record can carry
     * both forms.
     */
    public static final String START_DATE_TIME = "startDateTime";
    public static final String END_DATE_TIME = "endDateTime";
    public static final String TITLE = "title";
    public static final String DETAIL = "detail";
    public static final String TYPE_NAME = "typeName";
    public static final String TUTOR = "tutor";
    public static final String DETAIL_NO_HTML = "detailNoHTML";
    public static final String LOCATION = "location";
    public static final String TUTOR_URL = "tutorUrl";
    public static final String IMAGE = "image";
    public static final String ATTENDANCE_STATUS = "attendanceStatus";
    public static final String ACTIVITY_LIST = "list";

    // Elements Service
    public static final String ACTIVITY_ID = "activityId";
    /**
     * The values "userNC" and "userId" match the literal keys the campus list fragment puts into
     * its request map.
     */
    public static final String USER_NC = "userNC";

    /**
     * The parameter names in this group are plain strings; a typo would not fail to compile and
     * would only show up as a missing value.
     */
    public static final String USER_NC_ID = "userNCId";
    public static final String USER_ID = "userId";
    public static final String ATTENDED = "attended";
    public static final String ATTENDANCE = "attendance";
    public static final String TOTAL_ATTENDANCE = "totalAttendance";
}
