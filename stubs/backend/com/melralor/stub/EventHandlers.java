/*
 * Part of the backend stand-in (see BackendStandIn): the events calendar (calendarEvents). Events
 * belong to a course (its platformId, members in courses) or to the institution
 * (platformId "", seen by the profiles in audience); registrations and attendance are kept per
 * user in eventRegistrations. Dates are stored as "dd-MM-yyyy HH:mm" in UTC, as the app reads them.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class EventHandlers {

    private EventHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("eventBBGetCalendarByUserByDayClientV5", EventHandlers::calendarByUser);
        handlers.put("eventBBGetCalendarByCourseClientV5", EventHandlers::calendarByCourse);
        handlers.put("eventsPortalRegistrationAttendanceClient", EventHandlers::registrationAttendance);
        handlers.put("eventBBNewEventClientV5", EventHandlers::newEvent);
    }

    /**
     * The caller's calendar: the institution's events for their profile and the events of their
     * courses, current (TYPE=ACTUAL, not ended) or past (TYPE=PAST), at most numMax. Answers
     * {"output": {"status": "success", "calendarList": [...]}}.
     */
    private static JSONObject calendarByUser(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("output", "Usuario no encontrado");
        }
        JSONArray list = new JSONArray();
        for (JSONObject event : select(store, params, user, null)) {
            list.put(item(event, user, store));
        }
        return new JSONObject().put("output", new JSONObject().put("status", "success").put("calendarList", list));
    }

    /**
     * The events of one course (courseData = its platformId) for a member of it, current or past
     * as in the user's calendar. Answers {"eventListResponse": {"status": "OK", "eventList": [...]}}.
     */
    private static JSONObject calendarByCourse(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("eventListResponse", "Usuario no encontrado");
        }
        JSONObject course = store.find("courses", "platformId", params.optString("courseData"));
        if (course == null) {
            return Answers.nok("eventListResponse", "Curso no encontrado");
        }
        if (!CourseHandlers.isMember(course, user.optString("userId"))) {
            return Answers.nok("eventListResponse", "No perteneces a este curso");
        }
        JSONArray list = new JSONArray();
        for (JSONObject event : select(store, params, user, course.getString("platformId"))) {
            list.put(item(event, user, store));
        }
        return Answers.ok("eventListResponse", new JSONObject().put("eventList", list));
    }

    /**
     * A scanned or tapped code: an event's inscription code registers the caller, its attendance
     * code marks them present (registering them too when they were not). Answers
     * {"eventsPortalRegistrationResponse": {"status": "OK"|"NOK", "message": ...}}.
     */
    private static JSONObject registrationAttendance(JSONObject params, Store store) throws JSONException {
        String root = "eventsPortalRegistrationResponse";
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        String code = params.optString("qrCode");
        JSONObject event = code.isEmpty() ? null : store.find("calendarEvents", "qrCodeInscription", code);
        boolean attendance = false;
        if (event == null && !code.isEmpty()) {
            event = store.find("calendarEvents", "qrCodeAttendance", code);
            attendance = event != null;
        }
        if (event == null) {
            return Answers.nok(root, "Código QR no válido");
        }
        if (!sees(store, user, event)) {
            return Answers.nok(root, "No participas en este evento");
        }
        Date now = new Date();
        JSONObject registration = registration(store, event.getString("id"), user.getString("userId"));
        if (attendance) {
            if (now.before(parse(event.getString("start")))) {
                return Answers.nok(root, "El evento aún no ha comenzado");
            }
            if (now.after(parse(event.getString("end")))) {
                return Answers.nok(root, "El evento ya terminó");
            }
            if (registration != null && "1".equals(registration.optString("assist"))) {
                return Answers.nok(root, "Tu asistencia ya estaba registrada");
            }
        } else if (registration != null) {
            return Answers.nok(root, "Ya estás inscrito en este evento");
        }
        if (registration == null) {
            int capacity = Integer.parseInt(event.optString("capacity", "0"));
            if (capacity != 0 && usedCapacity(store, event.getString("id")) >= capacity) {
                return Answers.nok(root, "Capacidad completa");
            }
            registration = new JSONObject()
                    .put("eventId", event.getString("id"))
                    .put("userId", user.getString("userId"))
                    .put("registrationDate", format(now, "dd-MM-yyyy HH:mm:ss"))
                    .put("assist", "0");
            store.list("eventRegistrations").put(registration);
        }
        if (attendance) {
            registration.put("assist", "1");
            return Answers.ok(root, new JSONObject().put("message", "Asistencia registrada: " + event.getString("name")));
        }
        return Answers.ok(root, new JSONObject().put("message", "Inscripción registrada: " + event.getString("name")));
    }

    /**
     * A professor's new event for one of their courses (courseData = its platformId), from
     * startDate/endDate in dateFormat. Answers {"eventResponse": {"status": "OK"|"NOK", ...}}.
     */
    private static JSONObject newEvent(JSONObject params, Store store) throws JSONException {
        String root = "eventResponse";
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        if ("student".equals(user.optString("profile"))) {
            return Answers.nok(root, "Solo los profesores pueden crear eventos");
        }
        JSONObject course = store.find("courses", "platformId", params.optString("courseData"));
        if (course == null || !CourseHandlers.isMember(course, user.optString("userId"))) {
            return Answers.nok(root, "Curso no encontrado");
        }
        String name = params.optString("name").trim();
        String description = params.optString("description").trim();
        if (name.isEmpty() || description.isEmpty()) {
            return Answers.nok(root, "El título y el detalle son obligatorios");
        }
        Date start;
        Date end;
        try {
            SimpleDateFormat in = new SimpleDateFormat(params.optString("dateFormat", "dd/MM/yyyy HH:mm"), Locale.ENGLISH);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            in.setLenient(false);
            start = in.parse(params.optString("startDate"));
            end = in.parse(params.optString("endDate"));
        } catch (ParseException | IllegalArgumentException e) {
            return Answers.nok(root, "Fecha no válida");
        }
        if (end.before(start)) {
            return Answers.nok(root, "La fecha de término es anterior a la de inicio");
        }
        JSONObject event = new JSONObject()
                .put("id", nextId(store))
                .put("platformId", course.getString("platformId"))
                .put("name", name)
                .put("description", description)
                .put("codeToDeploy", params.optString("courseIdMelralor", course.optString("course_shortname")))
                .put("start", format(start, "dd-MM-yyyy HH:mm"))
                .put("end", format(end, "dd-MM-yyyy HH:mm"))
                .put("hasRegistration", "0")
                .put("capacity", "0")
                .put("qrCodeInscription", "")
                .put("qrCodeAttendance", "")
                .put("img", "")
                .put("createdBy", user.getString("userId"));
        store.list("calendarEvents").put(event);
        return Answers.ok(root, new JSONObject().put("id", event.getString("id")));
    }

    /**
     * The events the user sees (of one course when platformId is given), current or past by TYPE,
     * current ones soonest first and past ones latest first, at most numMax.
     */
    private static List<JSONObject> select(Store store, JSONObject params, JSONObject user, String platformId) throws JSONException {
        boolean past = "PAST".equals(params.optString("TYPE"));
        Date now = new Date();
        List<JSONObject> selected = new ArrayList<>();
        JSONArray events = store.list("calendarEvents");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (platformId != null ? !platformId.equals(event.optString("platformId")) : !sees(store, user, event)) {
                continue;
            }
            boolean ended = parse(event.getString("end")).before(now);
            if (ended == past) {
                selected.add(event);
            }
        }
        selected.sort((a, b) -> {
            int order = parse(a.optString("start")).compareTo(parse(b.optString("start")));
            return past ? -order : order;
        });
        int max = parseInt(params.optString("numMax"), selected.size());
        return selected.subList(0, Math.min(max, selected.size()));
    }

    /**
     * One event as EventTask reads it, with the caller's registration.
     */
    private static JSONObject item(JSONObject event, JSONObject user, Store store) throws JSONException {
        Date start = parse(event.getString("start"));
        Date end = parse(event.getString("end"));
        JSONObject registration = registration(store, event.getString("id"), user.getString("userId"));
        return new JSONObject()
                .put("id", event.getString("id"))
                .put("name", event.getString("name"))
                .put("description", event.optString("description"))
                .put("codeToDeploy", event.optString("codeToDeploy"))
                .put("dateStart", format(start, "dd-MM-yyyy"))
                .put("dateEnd", format(end, "dd-MM-yyyy"))
                .put("timeStart", format(start, "HH:mm"))
                .put("timeEnd", format(end, "HH:mm"))
                .put("timestart", format(start, "dd-MM-yyyy HH:mm:ss"))
                .put("str_timeEnd", format(end, "dd-MM-yyyy HH:mm:ss"))
                .put("hasRegistration", event.optString("hasRegistration", "0"))
                .put("capacity", event.optString("capacity", "0"))
                .put("usedCapacity", String.valueOf(usedCapacity(store, event.getString("id"))))
                .put("qrCodeInscription", event.optString("qrCodeInscription"))
                .put("qrCodeAttendance", event.optString("qrCodeAttendance"))
                .put("registrationDate", registration == null ? "null" : registration.getString("registrationDate"))
                .put("assist", registration == null ? "null" : registration.optString("assist", "0"))
                .put("img", event.optString("img"));
    }

    /**
     * A course event is seen by the course's members; an institution event by its audience's
     * profiles.
     */
    private static boolean sees(Store store, JSONObject user, JSONObject event) throws JSONException {
        String platformId = event.optString("platformId");
        if (platformId.isEmpty()) {
            JSONArray audience = event.optJSONArray("audience");
            return audience != null && audience.toString().contains("\"" + user.optString("profile") + "\"");
        }
        JSONObject course = store.find("courses", "platformId", platformId);
        return course != null && CourseHandlers.isMember(course, user.optString("userId"));
    }

    private static JSONObject registration(Store store, String eventId, String userId) throws JSONException {
        JSONArray registrations = store.list("eventRegistrations");
        for (int i = 0; i < registrations.length(); i++) {
            JSONObject registration = registrations.getJSONObject(i);
            if (eventId.equals(registration.optString("eventId")) && userId.equals(registration.optString("userId"))) {
                return registration;
            }
        }
        return null;
    }

    private static int usedCapacity(Store store, String eventId) throws JSONException {
        int used = 0;
        JSONArray registrations = store.list("eventRegistrations");
        for (int i = 0; i < registrations.length(); i++) {
            if (eventId.equals(registrations.getJSONObject(i).optString("eventId"))) {
                used++;
            }
        }
        return used;
    }

    /**
     * "EV" and one more than the highest number in use.
     */
    private static String nextId(Store store) throws JSONException {
        int max = 0;
        JSONArray events = store.list("calendarEvents");
        for (int i = 0; i < events.length(); i++) {
            max = Math.max(max, parseInt(events.getJSONObject(i).optString("id").replaceAll("\\D", ""), 0));
        }
        return "EV" + (max + 1);
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Date parse(String date) {
        try {
            return utc("dd-MM-yyyy HH:mm").parse(date);
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in store: " + date, e);
        }
    }

    private static String format(Date date, String pattern) {
        return utc(pattern).format(date);
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
