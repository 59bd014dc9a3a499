/*
 * Bundle key for a passed task and the remote list service name.
 */
package com.melralor.unab.assignment;

public class AssignmentConstants {
	public static final String KEY_TASK = "com.melralor.task";
    public static final String ASSIGNMENTS_GET_LIST = "assignmentsGetListByCourseClientV2";
}
