/*
 * Part of the backend stand-in (see BackendStandIn): course announcements, the dashboard's list of
 * all the caller's courses, one course's list, and a new announcement by the course's professor
 * (seed: stubs/seed/announcements.json).
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class AnnouncementHandlers {

    private AnnouncementHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("annBBGetListByUserClient", AnnouncementHandlers::dashList);
        handlers.put("annGetListBothSourcesForCourseClientV2", (params, store) -> courseList(params, store, "annList"));
        handlers.put("annBBGetListByUserAndCourseClientV5", (params, store) -> courseList(params, store, "list"));
        handlers.put("annBBNewClientV5", AnnouncementHandlers::create);
    }

    /**
     * The announcements of every course of the caller, newest first, at most numMax.
     */
    private static JSONObject dashList(JSONObject params, Store store) throws JSONException {
        String root = "Annoucementresponse";
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        List<JSONObject> courses = CourseHandlers.coursesOf(store, user, CourseHandlers.role(params, user));
        return Answers.ok(root, new JSONObject().put("AnnList", list(store, courses, params.optInt("numMax", 20))));
    }

    /**
     * One course's announcements, for its members.
     */
    private static JSONObject courseList(JSONObject params, Store store, String listKey) throws JSONException {
        String root = "annListResponse";
        JSONObject user = store.user(params);
        JSONObject course = CourseHandlers.course(params, store);
        if (user == null || course == null || !CourseHandlers.isMember(course, user.optString("userId"))) {
            return Answers.nok(root, "No perteneces a este curso");
        }
        List<JSONObject> courses = new ArrayList<>();
        courses.add(course);
        return Answers.ok(root, new JSONObject().put(listKey, list(store, courses, params.optInt("numMax", 20))));
    }

    /**
     * Adds an announcement to the course named by its platform id; only its professor may.
     */
    private static JSONObject create(JSONObject params, Store store) throws JSONException {
        String root = "annResponse";
        JSONObject user = store.user(params);
        JSONObject course = CourseHandlers.course(params, store);
        String subject = params.optString("subject").trim();
        String description = params.optString("description").trim();
        if (user == null || course == null || !CourseHandlers.isProfessor(course, user.optString("userId"))) {
            return Answers.nok(root, "Solo el profesor del curso puede publicar anuncios");
        }
        if (subject.isEmpty() || description.isEmpty()) {
            return Answers.nok(root, "El anuncio necesita título y detalle");
        }
        JSONArray announcements = store.list("announcements");
        String id = "A" + (9001 + announcements.length());
        announcements.put(new JSONObject()
                .put("discussionId", id)
                .put("courseId", course.optString("courseId"))
                .put("authorId", user.optString("userId"))
                .put("date", CourseHandlers.now())
                .put("title", subject)
                .put("message", "<p>" + description.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>")
                .put("messageNoHtml", description));
        return Answers.ok(root, new JSONObject().put("discussion_id", id));
    }

    private static JSONArray list(Store store, List<JSONObject> courses, int max) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = store.list("announcements");
        for (int i = 0; i < all.length(); i++) {
            JSONObject announcement = all.getJSONObject(i);
            for (JSONObject course : courses) {
                if (course.optString("courseId").equals(announcement.optString("courseId"))) {
                    items.add(announcement);
                }
            }
        }
        items.sort(Comparator.comparing((JSONObject a) -> a.optString("date")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject announcement : items.subList(0, Math.min(max, items.size()))) {
            JSONObject course = store.find("courses", "courseId", announcement.optString("courseId"));
            list.put(new JSONObject()
                    .put("discussion_id", announcement.optString("discussionId"))
                    .put("discussion_title", announcement.optString("title"))
                    .put("discussion_message", announcement.optString("message"))
                    .put("descriptionNoHtml", announcement.optString("messageNoHtml"))
                    .put("discussion_str_date", CourseHandlers.display(announcement.optString("date")))
                    .put("codeToDeploy", course.optString("course_shortname"))
                    .put("course_name", course.optString("courseName")));
        }
        return list;
    }
}
