/*
 * Part of the backend stand-in (see BackendStandIn): the courses a user takes or teaches, and the
 * course lookups the other course-cluster handlers share (seed: stubs/seed/courses.json).
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CourseHandlers {

    private static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private CourseHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("courseGetUniqueListClient", CourseHandlers::courseList);
    }

    /**
     * The caller's courses: the ones they teach for a professor, the ones they take otherwise.
     */
    private static JSONObject courseList(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("responseList", "Usuario no encontrado");
        }
        JSONArray list = new JSONArray();
        for (JSONObject course : coursesOf(store, user, role(params, user))) {
            JSONObject item = new JSONObject();
            for (String field : new String[]{"typeId", "course_shortname", "platform", "platformId", "courseIdMoodle",
                    "reference", "course_type", "courseId", "courseName", "sectionDisplay", "period", "section", "nrc",
                    "programId", "programName", "periodDisplay"}) {
                item.put(field, course.optString(field));
            }
            item.put("pidm", user.optString("userId"));
            JSONArray professors = new JSONArray();
            JSONArray ids = course.getJSONArray("professorIds");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject professor = store.find("users", "userId", ids.getString(i));
                if (professor != null) {
                    professors.put(new JSONObject().put("professorName", professor.optString("name"))
                            .put("professorEmail", professor.optString("email")));
                }
            }
            item.put("professorList", professors);
            list.put(item);
        }
        return Answers.ok("responseList", new JSONObject().put("list", list));
    }

    /**
     * "professor" or "student": the role the app sends (its profile), else the user's own.
     */
    static String role(JSONObject params, JSONObject user) {
        String role = params.optString("roleId");
        if (!"professor".equals(role) && !"student".equals(role)) {
            role = user.optString("profile");
        }
        return role;
    }

    /**
     * The courses the user teaches (professor) or takes (any other role).
     */
    static List<JSONObject> coursesOf(Store store, JSONObject user, String role) throws JSONException {
        List<JSONObject> courses = new ArrayList<>();
        JSONArray all = store.list("courses");
        String field = "professor".equals(role) ? "professorIds" : "studentIds";
        for (int i = 0; i < all.length(); i++) {
            JSONObject course = all.getJSONObject(i);
            if (contains(course.getJSONArray(field), user.optString("userId"))) {
                courses.add(course);
            }
        }
        return courses;
    }

    /**
     * The course a call names: by reference, by platform id ("courseData"), or by courseId, which
     * the app fills with the course id, its Moodle id or its short name depending on the source.
     */
    static JSONObject course(JSONObject params, Store store) throws JSONException {
        JSONObject course = null;
        if (params.has("reference")) {
            course = store.find("courses", "reference", params.optString("reference"));
        }
        if (course == null && params.has("courseData")) {
            course = store.find("courses", "platformId", params.optString("courseData"));
        }
        String id = params.optString("courseId");
        if (course == null && !id.isEmpty()) {
            course = store.find("courses", "courseId", id);
            if (course == null && !"0".equals(id)) {
                course = store.find("courses", "courseIdMoodle", id);
            }
            if (course == null) {
                course = store.find("courses", "course_shortname", id);
            }
        }
        return course;
    }

    static boolean isProfessor(JSONObject course, String userId) throws JSONException {
        return contains(course.getJSONArray("professorIds"), userId);
    }

    static boolean isMember(JSONObject course, String userId) throws JSONException {
        return isProfessor(course, userId) || contains(course.getJSONArray("studentIds"), userId);
    }

    /**
     * The user ids of a course: its professors, then its students.
     */
    static List<String> members(JSONObject course) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (String field : new String[]{"professorIds", "studentIds"}) {
            JSONArray list = course.getJSONArray(field);
            for (int i = 0; i < list.length(); i++) {
                ids.add(list.getString(i));
            }
        }
        return ids;
    }

    static boolean contains(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A stored ISO date-time as the app shows it, e.g. "2026-12-01T10:00:00" as "01/12/2026 10:00".
     */
    static String display(String isoDateTime) {
        return LocalDateTime.parse(isoDateTime).format(DISPLAY);
    }

    /**
     * The current date-time in the stored form, e.g. "2026-12-17T09:05:00".
     */
    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }
}
