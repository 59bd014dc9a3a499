/*
 * Holds the string keys and request names shared by the appointment list, its task and its detail
 * screen: a bundle key, a preference key and the client names that pick the per-user or
 * per-coordinator list request.
 */
package com.melralor.unab.appointmentciade;

/**
 *
 * Appointment Ciade Constants
 */
public class AppointmentCiadeConstants
{

	public static final String APPOINTMENT_LIST = "list";
	/**
	 * Bundle key under which the list passes the selected appointment to the detail fragment.
	 */
	public static final String KEY_APPOINTMENT = "com.melralor.unab.appointmentciade.appointment";
	public static final String APPOINTMENT_GET_APPOINTMENT_LIST_BY_USER_CLIENT = "appointmentGetAppointmentsListByUserClient";
	public static final String APPOINTMENT_GET_APPOINTMENT_LIST_BY_USER_RESPONSE = "appointmentGetAppointmentsListByUserResponse";
	public static final String APPOINTMENT_GET_APPOINTMENT_LIST_BY_COORDINATOR_CLIENT = "appointmentGetAppointmentsListByCoordinatorClient";
	public static final String APPOINTMENT_GET_APPOINTMENT_LIST_BY_COORDINATOR_RESPONSE = "appointmentGetAppointmentsListByCoordinatorResponse";
	/**
	 * Shared-preference key for a boolean that makes the list force a refresh when it is created.
	 */
	public static final String KEY_APPOINTMENT_FORCE_REFRESH = "com.melralor.unab.appointmentciade.appointmentForceRefresh";
}
