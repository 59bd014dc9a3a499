/*
 * Holds the action names and the request and response names used by the agenda code.
 */
package com.melralor.unab.agenda;

public class AgendaConstants {

    public static final String ACTION_GET_NEWS = "ACTION_GET_NEWS";
    public static final String ACTION_SUBSCRIBE_TO_EVENT = "ACTION_SUBSCRIBE_TO_EVENT";
    public static final String ACTION_SAVE_DATA = "ACTION_SAVE_DATA";

    public static final String NEWS_GET_NEWS_CLIENT = "entrepreneurshipGetEntrepreneurshipClient";

    public static final String NEWS_SUBSCRIBE = "newsSuscribeEvent";

    /**
     * Holds the same string as NEWS_GET_NEWS_CLIENT, so the two are interchangeable wherever
     * compared by value.
     */
    public static final String EVENT_GET_EVENT_CLIENT = "entrepreneurshipGetEntrepreneurshipClient";

    public static final String RESPONSE_TIDINGS = "entrepreneurshipResponse";

    public static final String SAVE_ENTREPRENEURSHIP_DATA = "saveEnterpreneurshipDataClient";
    public static final String EVENT_LIST_RESPONSE = "eventsPortalResponse";
    public static final String EVENT_LIST = "list";


}
