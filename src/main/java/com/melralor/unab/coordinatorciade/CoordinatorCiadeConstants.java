/*
 * Holds the request names, response keys and bundle keys shared by the coordinator list, detail
 * and appointment screens. KEY_CORDINATOR is the bundle key under which the adapter and list
 * fragment pass a coordinator to the next fragment.
 */
package com.melralor.unab.coordinatorciade;

/**
 * Takes constant definitions.
 */
public class CoordinatorCiadeConstants {

    // Coordinator
    public static final String CORDINATOR_LIST_RESPONSE = "coordinatorListResponse";
    /**
     * Passed by the list fragment as the request name when loading coordinators.
     */
    public static final String COORDINATOR_GET_LIST_CLIENT = "coordinatorGetListClient";
    public static final String CORDINATOR_LIST = "list";
    public static final int TOTAL_GROUPED = 2;

    //Appointments
    public static final String KEY_CORDINATOR = "com.melralor.unab.coordinatorciade.coordinator";
    public static final String KEY_APPOINTMENT_DATE = "com.melralor.unab.coordinatorciade.appointmentDate";
    public static final String APPOINTMENTS_BY_COORDINATOR_CLIENT = "appointmentsByCoordinatorClient";
    public static final String APPOINTMENTS_BY_COORDINATOR_RESPONSE = "appointmentsByCoordinatorResponse";
    public static final String UPDATE_APPOINTMENT_BY_USER_CLIENT = "updateAppointmentByUserClient";
    public static final String UPDATE_APPOINTMENT_BY_USER_RESPONSE = "updateAppointmentByUserResponse";

}
