/*
 * Part of the backend stand-in (see BackendStandIn): the class schedule, the week of all the
 * caller's courses or one course's (seed: stubs/seed/schedule.json).
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ScheduleHandlers {

    private static final String[] DAYS = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};
    /**
     * Seconds the app waits before asking again.
     */
    private static final String TIME_FOR_NEXT_REQUEST = "3600";

    private ScheduleHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("scheduleGetWeekClientV2", ScheduleHandlers::week);
        handlers.put("scheduleGetCourseScheduleClientV2", ScheduleHandlers::course);
    }

    private static JSONObject week(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("scheduleResponse", "Usuario no encontrado");
        }
        return answer(store, CourseHandlers.coursesOf(store, user, CourseHandlers.role(params, user)));
    }

    private static JSONObject course(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("scheduleResponse", "Usuario no encontrado");
        }
        JSONObject course = store.find("courses", "courseId", params.optString("courseId"));
        if (course == null || !CourseHandlers.isMember(course, user.optString("userId"))) {
            return Answers.nok("scheduleResponse", "No perteneces a este curso");
        }
        List<JSONObject> courses = new ArrayList<>();
        courses.add(course);
        return answer(store, courses);
    }

    /**
     * The sessions of the courses, by weekday and start time.
     */
    private static JSONObject answer(Store store, List<JSONObject> courses) throws JSONException {
        List<JSONObject> sessions = new ArrayList<>();
        JSONArray all = store.list("scheduleSessions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject session = all.getJSONObject(i);
            for (JSONObject course : courses) {
                if (course.optString("courseId").equals(session.optString("courseId"))) {
                    sessions.add(item(session, course));
                }
            }
        }
        sessions.sort(Comparator.comparing(s -> s.optString("sortKey")));
        JSONArray list = new JSONArray();
        sessions.forEach(list::put);
        return Answers.ok("scheduleResponse", new JSONObject().put("list", list)
                .put("timeForNextRequest", TIME_FOR_NEXT_REQUEST));
    }

    private static JSONObject item(JSONObject session, JSONObject course) throws JSONException {
        int weekday = session.getInt("weekday");
        return new JSONObject()
                .put("day", DAYS[weekday - 1])
                .put("startTime", session.optString("startTime"))
                .put("endTime", session.optString("endTime"))
                .put("time", session.optString("startTime") + " - " + session.optString("endTime"))
                .put("classroom", session.optString("classroom"))
                .put("classroomType", session.optString("classroomType"))
                .put("subject", course.optString("courseName"))
                .put("subjectId", course.optString("courseId"))
                .put("courseCode", course.optString("course_shortname"))
                .put("courseName", course.optString("courseName"))
                .put("sortKey", weekday + "-" + session.optString("startTime"));
    }
}
