package com.melralor.unab.grades;

/**
 * Constants of the grades screens.
 */
public class GradesConstants {

    /**
     * Server function of one student's grades in a course. The professor's lists use
     * "gradesGetStudentListClientV2" and "gradesGetGradeByActivityClientV2".
     */
    public static final String GRADES_GET_LIST_CLIENT = "gradesGetListClientV2";

    /**
     * STUDENT_COURSE shows one student's grades in a course; PROFESSOR_COURSE shows the students
     * of a course, and from them a student's grades.
     */
    public enum TYPE {
        PROFESSOR_COURSE, STUDENT_COURSE
    }
}
