/*
 * Part of the backend stand-in (see BackendStandIn): the files of a course (courseFiles, linked
 * to the course by its courseIdMoodle), for the course's members (courses).
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class FileHandlers {

    private FileHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        // {"files": {"status": "OK", "list": [{fileTitle, fileDescription, fileName, fileURL}]}}
        // for the course courseIdLMS.
        handlers.put("fileGetFilesByCourseClientV2", (params, store) -> {
            JSONObject user = store.user(params);
            if (user == null) {
                return Answers.nok("files", "Usuario no encontrado");
            }
            JSONObject course = store.find("courses", "courseIdMoodle", params.optString("courseIdLMS"));
            if (course == null) {
                return Answers.nok("files", "Curso no encontrado");
            }
            if (!CourseHandlers.isMember(course, user.optString("userId"))) {
                return Answers.nok("files", "No perteneces a este curso");
            }
            JSONArray list = new JSONArray();
            JSONArray all = store.list("courseFiles");
            for (int i = 0; i < all.length(); i++) {
                JSONObject file = all.getJSONObject(i);
                if (course.getString("courseIdMoodle").equals(file.optString("courseIdMoodle"))) {
                    list.put(new JSONObject()
                            .put("fileTitle", file.getString("fileTitle"))
                            .put("fileDescription", file.optString("fileDescription"))
                            .put("fileName", file.optString("fileName"))
                            .put("fileURL", file.getString("fileURL")));
                }
            }
            return Answers.ok("files", new JSONObject().put("list", list));
        });
    }
}
