/*
 * Part of the backend stand-in (see BackendStandIn): the assignments of a course (courseAssignments,
 * linked to the course by its courseIdMoodle), for the course's members (courses).
 * Dates are stored as "dd-MM-yyyy HH:mm".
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

final class AssignmentHandlers {

    private AssignmentHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("assignmentsGetListByCourseClientV2", AssignmentHandlers::assignments);
    }

    /**
     * The assignments of the course courseIdLMS, by due date, each with its dates for the
     * calendar ("...Schedule", dd-MM-yyyy and HH:mm) and for display. Answers
     * {"assignments": {"status": "OK", "list": [...]}}.
     */
    private static JSONObject assignments(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("assignments", "Usuario no encontrado");
        }
        JSONObject course = store.find("courses", "courseIdMoodle", params.optString("courseIdLMS"));
        if (course == null) {
            return Answers.nok("assignments", "Curso no encontrado");
        }
        if (!CourseHandlers.isMember(course, user.optString("userId"))) {
            return Answers.nok("assignments", "No perteneces a este curso");
        }
        List<JSONObject> selected = new ArrayList<>();
        JSONArray all = store.list("courseAssignments");
        for (int i = 0; i < all.length(); i++) {
            if (course.getString("courseIdMoodle").equals(all.getJSONObject(i).optString("courseIdMoodle"))) {
                selected.add(all.getJSONObject(i));
            }
        }
        selected.sort((a, b) -> parse(a.optString("end")).compareTo(parse(b.optString("end"))));
        JSONArray list = new JSONArray();
        for (JSONObject assignment : selected) {
            Date start = parse(assignment.getString("start"));
            Date end = parse(assignment.getString("end"));
            list.put(new JSONObject()
                    .put("assignmentId", assignment.getString("assignmentId"))
                    .put("assignmentCourseId", course.getString("courseIdMoodle"))
                    .put("assignmentName", assignment.getString("assignmentName"))
                    .put("assignmentDescription", assignment.optString("assignmentDescription"))
                    .put("assignmentType", assignment.optString("assignmentType"))
                    .put("startDateSchedule", format(start, "dd-MM-yyyy"))
                    .put("startTimeSchedule", format(start, "HH:mm"))
                    .put("endDateSchedule", format(end, "dd-MM-yyyy"))
                    .put("endTimeSchedule", format(end, "HH:mm"))
                    .put("startDateDisplay", format(start, "d MMM yyyy"))
                    .put("startTimeDisplay", format(start, "HH:mm"))
                    .put("endDateDisplay", format(end, "d MMM yyyy"))
                    .put("endTimeDisplay", format(end, "HH:mm"))
                    .put("addToCalendarDateFormat", "dd-MM-yyyy")
                    .put("addToCalendarTimeFormat", "HH:mm"));
        }
        return Answers.ok("assignments", new JSONObject().put("list", list));
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in store: " + date, e);
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, new Locale("es")).format(date);
    }
}
