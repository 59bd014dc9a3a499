package com.melralor.unab.schedule;

/**
 * Contains constants values for schedule process.
 *
 */
public class ScheduleConstants {
    /**
     * DASH requests use the week client, and COURSE requests use the course-schedule client.
     */
    public static final String SCHEDULE_GET_WEEK_CLIENT = "scheduleGetWeekClientV2";
    public static final String SCHEDULE_GET_COURSE_CLIENT = "scheduleGetCourseScheduleClientV2";
	/**
	 * Values for add items to grouped list.
	 */
	public static int TOTAL_GROUPED = 2;

	/**
	 * Values for obtain label for each group.
	 */
	public static String METHOD_TO_GROUP[] = {"getDay"};


	/**
	 * Types for list.
	 */
	public enum TYPE {
		/**
		 * Chooses which request executeTask sends; a null type is treated like COURSE.
		 */
		DASH, COURSE
	}
}
