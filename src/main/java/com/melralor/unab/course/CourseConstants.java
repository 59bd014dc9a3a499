package com.melralor.unab.course;

/**
 * Constants of the course list.
 */
public class CourseConstants {

    /**
     * Number of levels of the grouped list: level 0 are the headers, level TOTAL_GROUPED - 1 the
     * courses.
     */
    public static int TOTAL_GROUPED = 2;

    /**
     * Public String getters of CourseVO whose values group the student's list, one per header
     * level.
     */
    public static String METHOD_TO_GROUP[] = {"getProgramName"};

    /**
     * DASH opens the course detail on a tap; NO_DASH starts the "class" of the content map for the
     * tapped course (grades, a new announcement, event or message).
     */
    public enum TYPE {
        DASH, NO_DASH
    }
}
