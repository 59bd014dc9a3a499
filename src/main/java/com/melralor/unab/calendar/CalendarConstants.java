/*
 * Collects the string keys shared by the calendar code. These are the Bundle keys that
 * CalendarActivity writes into each list fragment's arguments, and the JSON field names that
 * CalendarTask reads from the mashup response.
 */
package com.melralor.unab.calendar;

public interface CalendarConstants {
    public static final String KEY_BUNDLE_CALENDAR_EVENT_TYPE = "calendarEventType";
    public static final String KEY_BUNDLE_LAUNCH_MODE_TABS = "launchModeTabs";

    public static final String PAYMENT_MODE = "payment_mode";
    public static final String PAYMENT_MODE_INSTALLMENT = "payment_mode_installment";
    public static final String PAYMENT_MODE_SERVICES = "payment_mode_services";

    public static final String KEY_MASHUP_POSTGRADO = "POSTGRADO";
    public static final String KEY_MASHUP_PREGRADO = "PREGRADO";
    public static final String KEY_MASHUP_ADVANCE = "ADVANCE";
    public static final String MASHUP_FINANCE_ACADEMIC_CALENDAR = "academicCalendar";
    /**
     * Holds the same value as MASHUP_FINANCE_ACADEMIC_CALENDAR; CalendarTask reads the response's
     * top-level calendar object under this key.
     */
    public static final String KEY_MASHUP_ACADEMIC_CALENDAR = "academicCalendar";
    public static final String KEY_MASHUP_STATUS = "status";
    public static final String KEY_MASHUP_DETAIL = "detail";
    public static final String KEY_MASHUP_SELECTOR_CATEGORIES = "selectorCategories";
    public static final String KEY_MASHUP_EVENTS = "events";

}
