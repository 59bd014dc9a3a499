/*
 * String keys and values for the event screens: field and response names, service client names,
 * request values, the argument key for a selected event, and two enums of screen and item kinds.
 */
package com.melralor.unab.event;

public class EventConstants {

	public static final String EVENT_ID = "id";
	public static final String DATE_START = "dateStart";
    public static final String DATE_END = "dateEnd";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String TIME_START = "timeStart";
	public static final String TIME_END = "timeEnd";
	public static final String NAME = "name";
	/**
	 * The stored text is "codeToDeploy", which differs from the constant's name, so a search by
	 * value must use that string.
	 */
	public static final String CODE_TO_DISPLAY= "codeToDeploy";
	public static final String TOPIC = "topic";
	/**
	 * DESCRIPTION and DESCRIPTION_NEW are different keys, "descriptionNoHtml" and "description".
	 */
	public static final String DESCRIPTION = "descriptionNoHtml";
    public static final String DESCRIPTION_NEW = "description";
	public static final String PLACE = "place";

	public static final String EVENT_RESPONSE = "eventResponse";
	public static final String EVENT_LIST = "eventList";
	public static final String EVENT_LIST_RESPONSE = "eventListResponse";

	public static final String EVENT_NEW_CLIENT_BB = "eventBBNewEventClientV5";
	public static final String EVENT_GET_LIST_CLIENT_MOODLE = "eventGetListClientV2";
	public static final String EVENT_GET_LIST_CLIENT= "eventBBGetCalendarByUserByDayClientV5";
	public static final String EVENT_GET_LIST_CLIENT_BB = "eventBBGetCalendarByCourseClientV5";
	public static final String EVENT_NEW_CLIENT = "eventNewClientV2";
	
	/**
	 * EventDetailFragment reads its EventVO from the arguments under this key.
	 */
	public static final String KEY_EVENT = "event";
	public static final String KEY_EVENT_NEW = "-new";
	public static final String KEY_EVENT_OLD = "-old";
	public static final String TIMESTART = "timestart";
	public static final String TIMEEND = "str_timeEnd";
	/**
	 * EVENT_LIST_BB and EVENT_LIST_RESPONSE_BB hold the same text as EVENT_LIST and
	 * EVENT_LIST_RESPONSE, so either pair yields identical keys.
	 */
	public static final String EVENT_LIST_BB = "eventList";
	public static final String EVENT_LIST_RESPONSE_BB = "eventListResponse";
	public static final String ORIENTED = "oriented";
	public static final String IMAGE= "img";

	public static final String TYPE1 = "TYPE";
	/**
	 * EventDetailFragment sends ACTUAL as the "TYPE" value and USER as the "FROM" value in its
	 * request parameters.
	 */
	public static final String ACTUAL = "ACTUAL";
	public static final String FROM = "FROM";
	public static final String USER = "USER";

	public static final String COURSE = "COURSE";
	public static final String PAST = "PAST";

	/**
	 * Used as the client name for both registration and attendance requests sent from the detail
	 * screen.
	 */
	public static final String EVENT_REGISTER_CLIENT = "eventsPortalRegistrationAttendanceClient";

	public enum TYPE {
		DASH,
		COURSE,
		NEW,
		DETAIL
	}

	public enum TYPE_NEW {
		NEWS,
		AGENDA
	}
}
