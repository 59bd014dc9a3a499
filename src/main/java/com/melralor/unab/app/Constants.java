/*
 * Gathers the app's shared keys, status words, addresses and default numbers as static fields,
 * with no methods. Most fields are compile-time String constants, so javac copies their values
 * into each class that reads them, and a changed value reaches those callers only after they are
 * recompiled. API and CONTEXT are instead computed once, when the class is first initialized. The
 * DEFAULT_ Long fields and UPDATE_NOTIFICATION_FROM_PUSH are not final, so any code can reassign
 * them and every later reader sees the new value. Several names share one string value, which
 * makes them interchangeable wherever they serve as keys.
 */
package com.melralor.unab.app;

import android.content.Context;
import android.os.Build;

public class Constants {
    public static final String SERVER = "https://api.server.example";

    /**
     * Despite the URL_ prefix, these fields hold short key words, not addresses.
     */
    public static final String URL_EMAIL_STUDENT = "url";
    /**
     * CITY_TYPE_ID equals CITY_ID and INDUSTRY_TYPE_ID equals INDUSTRY_ID, so keys built from
     * either name match.
     */
    public static final String CITY_TYPE_ID = "cityId";
    public static final String INDUSTRY_TYPE_ID = "industryId";
    public static final String JOB_TYPE_ID = "jobTypeId";
    public static final String PROGRAM_ID = "programId";
    public static final String EMPRENDER_ID = "emprenderId";
    public static final String HEADQUARTER_ID = "hedquarterId";
    public static final String URL_PORTAL = "portal";
    public static final String URL_PRIVACY = "privacy";
    public final static String APP_BADGE_COUNT = "APP_BADGE_COUNT";

    /**
     * Kept as a string, so numeric use needs parsing; for example, Integer.parseInt gives 20.
     */
    public final static String SETTINGS_NUM_MAX = "20";
    public final static String SETTINGS_LANG = "es";

    public static final String SENDER_ID = "YOUR_SENDER_ID";

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String  SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String PROJECT_NAME = "YOUR_PROJECT_NAME";
    public static final String PROJECT = "project";

    /**
     * All five share one prefix and differ only in the suffix, so each must stay unique for
     * receivers to tell them apart.
     */
    public static final String APP_UPDATED_LOAD_NOTIF   = "com.melralor.app-updated-load_notif";
    public static final String APP_UPDATED_SYNC_DEVICE    = "com.melralor.app-updated-sync-device";
    public static final String APP_UPDATED_SYNC_LOGIN   = "com.melralor.app-updated-sync-login";
    public static final String APP_UPDATED_SYNC_USER    = "com.melralor.app-updated-sync-user";
    public static final String APP_UPDATED_SYNC_CATEGORIES    = "com.melralor.app-updated-sync-categories";

    public static final String KEY_NOTIFICATION = "com.melralor.unab.notification";
    public static final String KEY_CONTENT = "com.melralor.unab.content";
    public static final String KEY_FLOW = "com.melralor.unab.flow";
    public static final String KEY_SHOW_ALERT = "com.melralor.unab.showAlert";
    public static final String KEY_SETTINGS = "com.melralor.unab.settings";
    /**
     * Unlike its neighbours, this key has no package-style prefix.
     */
    public static final String KEY_TABS = "tabs";
    public static final String KEY_NUDGES = "com.melralor.unab.nudges";

    public static final String KEY_NO_KEY = "noKey";
    public static final String KEY_KEY = "key";

    public final static String KEY_DASH_COORDINATOR = "dashCoordinator";
    public final static String KEY_DASH_PROFESSOR = "dashProfessor";
    public final static String KEY_DASH_STUDENT = "dashStudent";
    public final static String KEY_LOAD_DASHBOARD = "loadDashboard";

    public final static String FORCE_UPDATE_APP = "forceUpdateApp";

    public static final String URL_CONTACT = "contactUs";
    public static final String TIMELINE_ID = "timelineId";
    public static final String PROPERTY_REG_ID = "registerId";
    public static final String USER_ID = "userId";
    public static final String USER_TOKEN = "userTokens";
    /**
     * USERNAME and USER_NAME hold the same string.
     */
    public static final String USERNAME = "username";
    public static final String USER_NAME = "username";
    public static final String USER_TYPE = "userType";
    public static final String PASSWORD = "password";
    public static final String ALL = "all";
    public static final String KEY_TYPE = "type";
    public static final String LANG = "lang";
    public static final String PLATFORM = "platform";
    public static final String ANDROID = "android";

    public static final String OFFER_STATUS = "status";
    public static final String OFFER_DESCRIPTION = "description";
    public static final String URL_CLIENT = "http://www.client.example/";

    /**
     * Both names hold "public", so comparing against either gives the same result.
     */
    public static final String PUBLIC_ROLE = "public";
    public static final String PROFILE_PUBLIC = "public";

    /**
     * Read from the running device at class initialization, so it is not a compile-time constant
     * and is not copied into callers.
     */
    public static final int API = Build.VERSION.SDK_INT;
    /**
     * Captured once, when Constants is first initialized; being final, it keeps whatever
     * MelralorApp.getAppContext() returned at that moment. AnnouncementModel uses it for its file
     * I/O.
     */
    public static final Context CONTEXT = MelralorApp.getAppContext();

    /**
     * FAILED and SUCCESS are lowercase while OK and NOK are uppercase; String.equals is
     * case-sensitive, so each must be matched exactly.
     */
    public static final String FAILED ="failed";
    public static final String SUCCESS = "success";
    public static final String OK = "OK";
    public static final String NOK = "NOK";
    /**
     * Same value as OFFER_STATUS.
     */
    public static final String STATUS = "status";
    public static final String STATUS_ERR = "ERR";
    public static final String MESSAGE = "message";
    public static final String TITLE = "title";
    public static final String MODEL = "model";
    public static final String EMAIL = "email";

    public static final String ROLE = "role";
    public static final String ROLE_ID = "roleId";

    public static final String NUM_MAX = "numMax";
    public static final String NUM_MAX_LIST = "numMaxList";

    public static final String USER_GA = "userGA";
    public static final String USER_NC = "userNC";

    public static final String NO_IMAGE = "http://www.maker.example/noimage";

    public static final String DATE_END = "dateEnd";

    /**
     * SOURCE equals SOURCE_EVENT_NEW, while SOURCE_EVENT differs from them only in letter case, so
     * it is a distinct key.
     */
    public static final String SOURCE = "source";
    public static final String SOURCE_EVENT = "SOURCE";
    public static final String SOURCE_EVENT_NEW = "source";
    public static final String SOURCE_BOTH = "BOTH";
    public static final String SOURCE_MOOCOM = "MOOCOM";
    public static final String SOURCE_MOODLE = "MOODLE";

    public static final String OFFICE365_CLIENT_ID = "office365ClientId";
    public static final String OFFICE365_URL = "office365Url";

    /**
     * The two request codes differ, so a result can be matched to the request that produced it.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 1221;
    public static final int REQUEST_PERMISSION_SETTING = 4041;

    /**
     * Each non-final DEFAULT_ value is paired with the string key declared next to it, whose name
     * is the same minus DEFAULT_.
     */
    public static Long DEFAULT_SECONDS_TO_REFRESH_LIST = 1800000L;
    public static final String SECONDS_TO_REFRESH_LIST = "secondsToRefreshList";

    public static Long DEFAULT_SECONDS_TO_SYNC_NOTIFICATIONS = 1800000L;
    public static final String SECONDS_TO_SYNC_NOTIFICATIONS = "secondsToSyncNotifications";

    public static final String BACKGROUND_POSITION = "backgroundPosition";

    public static Long DEFAULT_SECONDS_TO_CHANGE_BACKGROUND = 28800000L;
    public static final String SECONDS_TO_CHANGE_BACKGROUND = "secondsToChangeBackground";

    public static Long DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN = 86400000L;
    public static final String SECONDS_TO_CHECK_DAILY_LOGIN = "secondsToCheckDailyLogin";

    public static Long DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG = 800000L;
    public static final String SECONDS_TO_SYNC_DEVICE_CONFIG = "secondsToSyncDeviceConfig";

    /**
     * A separate key from SECONDS_TO_SYNC_DEVICE_CONFIG above.
     */
    public static final String TIME_TO_SYNC_DEVICE_CONFIG = "timeToSyncDeviceConfig";

    public static final String DATE_BACKGROUND = "dateBackground";

    public static final String DAILY_LOGIN = "dailyLogin";

    public static final String IS_MULTIPROFILE = "isMultiprofile";

    public static final String OPEN_DAYS_GET_LIST = "openDaysClient";

    public static final String DEVICE_CONFIG_CLIENT = "deviceConfigClient";

    /**
     * DEVICEID below holds the same string.
     */
    public static final String DEVICE_ID = "deviceId";

    public static final String POLICY_FULL_URL = "policyFullUrl";

    public static final String POLICY_URL = "policyUrl";

    public static final String PRIVACY_POLICY_ERROR = "PRIVACY_POLICY_ERROR";

    public static final String POLICY_STATUS = "policyStatus";

    public static final String POLICY_HTML = "policyHtml";

    public static final String DATE_SYNC_NOTIFICATIONS = "dateSyncNotifications";

    public static final String KEY_URL_WEBVIEW = "urlWebview";

    public static final String NO_MOODLE = "NOMOODLE";

    public static final String FIRST_TIME = "firstTime";

    public static final String PROFILE = "profile";

    /**
     * Not final, so it can be reassigned at runtime, unlike the other string keys.
     */
    public static String UPDATE_NOTIFICATION_FROM_PUSH = "UPDATE_NOTIFICATION_FROM_PUSH";

    public static final String JOB_TYPE = "jobType";

    /**
     * Same value as JOB_TYPE_ID, so both read and write the same key.
     */
    public static final String JOB_ID = "jobTypeId";

    public static final String JOB_OFFER_ID = "jobOfferId";

    /**
     * The key actually used is the string value, which differs from the constant's name here and
     * in AREA_OF_OCCUPATION.
     */
    public static final String EDUCATION = "minAcademicExpectation";

    public static final String AREA_OF_OCCUPATION = "exceptation";

    public static final String SALARY = "salary";

    public static final String COMMENT = "comment";

    public static final String OTHERS = "other";

    public static final String INDUSTRY = "industry";

    /**
     * INDUSTRY_ID and CITY_ID repeat the values of INDUSTRY_TYPE_ID and CITY_TYPE_ID.
     */
    public static final String INDUSTRY_ID = "industryId";

    public static final String CITY = "city";

    public static final String CITY_ID = "cityId";

    public static final String STATE_ID = "stateId";

    public static final String CAMPUS_NAME = "campusName";

    public static final String USER_FULL_NAME = "userFullName";

    public static final String NAME = "name";

    public static final String DEVICEID = "deviceId";

    public static final String VERSION = "version";

    /**
     * Uses an underscore, whereas most keys here are camelCase.
     */
    public static final String OS_VERSION = "os_version";

    /**
     * The two user-type keys differ only in their first word.
     */
    public static final String STUDENT_USER_TYPE = "studentUserType";

    public static final String PROFESSOR_USER_TYPE = "professorUserType";

    /**
     * Plain lowercase words, with no prefix.
     */
    public static final String LOGIN = "login";

    public static final String REGISTER = "register";

}
