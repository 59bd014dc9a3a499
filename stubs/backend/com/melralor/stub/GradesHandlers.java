/*
 * Part of the backend stand-in (see BackendStandIn): grades. A student's grades in a course, a
 * course's students for its professor, and every student's grade in one graded activity (seed:
 * stubs/seed/grades.json).
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class GradesHandlers {

    private GradesHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("gradesGetListClientV2", GradesHandlers::studentGrades);
        handlers.put("gradesGetStudentListClientV2", GradesHandlers::students);
        handlers.put("gradesGetGradeByActivityClientV2", GradesHandlers::activityGrades);
    }

    /**
     * The activities of the course with the student's grade ("-" while ungraded). A student sees
     * only their own grades; a professor, those of a student of a course they teach.
     */
    private static JSONObject studentGrades(JSONObject params, Store store) throws JSONException {
        String root = "gradesResponse";
        JSONObject user = store.user(params);
        JSONObject course = store.find("courses", "courseId", params.optString("courseId"));
        if (user == null || course == null) {
            return Answers.nok(root, "Curso no encontrado");
        }
        String userId = user.optString("userId");
        String studentId = params.optString("studentId", userId);
        boolean allowed = CourseHandlers.isProfessor(course, userId) ? CourseHandlers.isMember(course, studentId)
                : studentId.equals(userId) && CourseHandlers.isMember(course, userId);
        if (!allowed) {
            return Answers.nok(root, "No puedes ver estas notas");
        }
        JSONArray list = new JSONArray();
        for (JSONObject activity : activities(store, course)) {
            list.put(new JSONObject()
                    .put("activityId", activity.optString("activityId"))
                    .put("name", activity.optString("name"))
                    .put("weight", activity.optString("weight"))
                    .put("grade", grade(store, activity.optString("activityId"), studentId)));
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    /**
     * The students of a course the caller teaches, by name.
     */
    private static JSONObject students(JSONObject params, Store store) throws JSONException {
        String root = "studentsResponse";
        JSONObject course = taughtCourse(params, store);
        if (course == null) {
            return Answers.nok(root, "Solo el profesor del curso puede ver sus estudiantes");
        }
        JSONArray list = new JSONArray();
        for (JSONObject student : students(store, course)) {
            list.put(new JSONObject().put("studentId", student.optString("userId")).put("studentName", student.optString("name")));
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    /**
     * Every student of the course with their grade in the activity.
     */
    private static JSONObject activityGrades(JSONObject params, Store store) throws JSONException {
        String root = "gradesActivityResponse";
        JSONObject course = taughtCourse(params, store);
        JSONObject activity = store.find("gradeActivities", "activityId", params.optString("activityId"));
        if (course == null || activity == null || !activity.optString("courseId").equals(course.optString("courseId"))) {
            return Answers.nok(root, "Evaluación no encontrada");
        }
        JSONArray list = new JSONArray();
        for (JSONObject student : students(store, course)) {
            list.put(new JSONObject()
                    .put("studentId", student.optString("userId"))
                    .put("studentName", student.optString("name"))
                    .put("grade", grade(store, activity.optString("activityId"), student.optString("userId"))));
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    private static JSONObject taughtCourse(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        JSONObject course = store.find("courses", "courseId", params.optString("courseId"));
        if (user == null || course == null || !CourseHandlers.isProfessor(course, user.optString("userId"))) {
            return null;
        }
        return course;
    }

    private static List<JSONObject> activities(Store store, JSONObject course) throws JSONException {
        List<JSONObject> activities = new ArrayList<>();
        JSONArray all = store.list("gradeActivities");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("courseId").equals(course.optString("courseId"))) {
                activities.add(all.getJSONObject(i));
            }
        }
        return activities;
    }

    private static List<JSONObject> students(Store store, JSONObject course) throws JSONException {
        List<JSONObject> students = new ArrayList<>();
        JSONArray ids = course.getJSONArray("studentIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject student = store.find("users", "userId", ids.getString(i));
            if (student != null) {
                students.add(student);
            }
        }
        students.sort(Comparator.comparing(s -> s.optString("name")));
        return students;
    }

    private static String grade(Store store, String activityId, String studentId) throws JSONException {
        JSONArray scores = store.list("gradeScores");
        for (int i = 0; i < scores.length(); i++) {
            JSONObject score = scores.getJSONObject(i);
            if (score.optString("activityId").equals(activityId) && score.optString("studentId").equals(studentId)) {
                return score.optString("grade");
            }
        }
        return "-";
    }
}
