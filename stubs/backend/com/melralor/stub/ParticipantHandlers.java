/*
 * Part of the backend stand-in (see BackendStandIn): the participants of a course, professors
 * first, with when each was last seen (seed: stubs/seed/courses.json, "userPresence").
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ParticipantHandlers {

    /**
     * Seen within this many seconds counts as active.
     */
    private static final long ACTIVE_SECONDS = 15 * 60;

    private ParticipantHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("msgRecipentListClientV2", ParticipantHandlers::participants);
        handlers.put("participantsBBGetListClient", ParticipantHandlers::participants);
    }

    /**
     * The members of the course, for a member; the call marks the caller as seen now.
     */
    private static JSONObject participants(JSONObject params, Store store) throws JSONException {
        String root = "recipentResponse";
        JSONObject user = store.user(params);
        JSONObject course = store.find("courses", "courseId", params.optString("courseId"));
        if (user == null || course == null || !CourseHandlers.isMember(course, user.optString("userId"))) {
            return Answers.nok(root, "No perteneces a este curso");
        }
        seen(store, user.optString("userId"));

        List<JSONObject> professors = new ArrayList<>();
        List<JSONObject> students = new ArrayList<>();
        for (String id : CourseHandlers.members(course)) {
            JSONObject member = store.find("users", "userId", id);
            if (member != null) {
                (CourseHandlers.isProfessor(course, id) ? professors : students).add(member);
            }
        }
        professors.sort(Comparator.comparing(m -> m.optString("name")));
        students.sort(Comparator.comparing(m -> m.optString("name")));
        JSONArray list = new JSONArray();
        for (List<JSONObject> group : List.of(professors, students)) {
            for (JSONObject member : group) {
                list.put(item(store, member, group == professors ? "Profesor" : "Estudiante"));
            }
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    private static JSONObject item(Store store, JSONObject member, String profileName) throws JSONException {
        JSONObject presence = store.find("userPresence", "userId", member.optString("userId"));
        long delta = -1;
        String lastSeen = "Sin conexiones";
        if (presence != null) {
            delta = Math.max(0, Duration.between(LocalDateTime.parse(presence.optString("lastSeen")), LocalDateTime.now()).getSeconds());
            lastSeen = ago(delta);
        }
        return new JSONObject()
                .put("userId", member.optString("userId"))
                .put("fullName", member.optString("name"))
                .put("userName", member.optString("username"))
                .put("email", member.optString("email", "-"))
                .put("imageIconURL", member.optString("image"))
                .put("lastSeen", lastSeen)
                .put("profileName", profileName)
                .put("deltaSeconds", String.valueOf(delta))
                .put("statusIcon", delta >= 0 && delta < ACTIVE_SECONDS ? "userActive.png" : "userInactive.png");
    }

    private static void seen(Store store, String userId) throws JSONException {
        JSONObject presence = store.find("userPresence", "userId", userId);
        if (presence == null) {
            presence = new JSONObject().put("userId", userId);
            store.list("userPresence").put(presence);
        }
        presence.put("lastSeen", CourseHandlers.now());
    }

    private static String ago(long seconds) {
        if (seconds < 60) {
            return "En línea";
        } else if (seconds < 3600) {
            return "Hace " + seconds / 60 + " min";
        } else if (seconds < 86400) {
            return "Hace " + seconds / 3600 + " h";
        }
        return "Hace " + seconds / 86400 + " días";
    }
}
