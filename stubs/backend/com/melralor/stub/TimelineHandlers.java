/*
 * Part of the backend stand-in (see BackendStandIn): the entrepreneurship timeline (agenda,
 * challenges, guides, job offers, news and tips), the comments of its items and the record of who
 * opened which item. Seed: stubs/seed/timeline.json.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TimelineHandlers {

    /**
     * Items a page holds; the app shows this many at a time and asks for the next page at the end.
     */
    static final int PAGE_LENGTH = 5;
    /**
     * After this many seconds the app loads the timeline again from the start.
     */
    static final int SECONDS_TO_RESET = 300;

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TimelineHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("timelineGetNewItemsClient", TimelineHandlers::timeline);
        handlers.put("commentListGetClient", TimelineHandlers::comments);
        handlers.put("timelineCommentClient", TimelineHandlers::comment);
        handlers.put("saveEmprenderSelectedViewClient", TimelineHandlers::view);
    }

    /**
     * One page of the timeline, newest first, by refreshType:
     * reset: the first page;
     * next: the page after the items the app holds (ids), published at or before timestampOlder;
     * refresh: the items published since timestampOlder (the ones the app shows, with their
     * current comment counts, and any newer ones), or the first page when the app shows none.
     * Each item carries its comment count, also listed in "comments" by timelineId.
     */
    private static JSONObject timeline(JSONObject params, Store store) throws JSONException {
        String refreshType = params.optString("refreshType");
        if (!Arrays.asList("reset", "next", "refresh").contains(refreshType)) {
            return Answers.nok("timelineResponse", "Tipo de actualización no válido");
        }
        Date older = parse(params.optString("timestampOlder"));
        Set<String> known = new HashSet<>();
        for (String id : params.optString("ids").split(",")) {
            if (!id.trim().isEmpty()) {
                known.add(id.trim());
            }
        }

        List<JSONObject> items = new ArrayList<>();
        JSONArray all = store.list("timeline");
        for (int i = 0; i < all.length(); i++) {
            items.add(all.getJSONObject(i));
        }
        items.sort((a, b) -> b.optString("pubDate").compareTo(a.optString("pubDate")));

        JSONArray list = new JSONArray();
        JSONObject comments = new JSONObject();
        for (JSONObject item : items) {
            Date pubDate = parse(item.optString("pubDate"));
            boolean wanted;
            switch (refreshType) {
                case "next":
                    wanted = list.length() < PAGE_LENGTH && !known.contains(item.optString("timelineId"))
                            && (older == null || (pubDate != null && !pubDate.after(older)));
                    break;
                case "refresh":
                    wanted = older == null ? list.length() < PAGE_LENGTH : pubDate != null && !pubDate.before(older);
                    break;
                default:
                    wanted = list.length() < PAGE_LENGTH;
                    break;
            }
            if (wanted) {
                String count = String.valueOf(commentsOf(store, item.optString("timelineId")).size());
                list.put(new JSONObject(item.toString()).put("count", count));
                comments.put(item.optString("timelineId"), count);
            }
        }
        return Answers.ok("timelineResponse", new JSONObject()
                .put("list", list)
                .put("comments", comments)
                .put("pageLength", PAGE_LENGTH)
                .put("secondsToReset", SECONDS_TO_RESET)
                .put("actualTimestamp", new SimpleDateFormat(DATE_FORMAT).format(new Date())));
    }

    /**
     * The comments of one timeline item, oldest first, with their authors' names and pictures.
     */
    private static JSONObject comments(JSONObject params, Store store) throws JSONException {
        String timelineId = params.optString("timelineId");
        if (store.find("timeline", "timelineId", timelineId) == null) {
            return Answers.nok("commentResponse", "Publicación no encontrada");
        }
        List<JSONObject> found = commentsOf(store, timelineId);
        found.sort((a, b) -> a.optString("date").compareTo(b.optString("date")));
        JSONArray list = new JSONArray();
        for (JSONObject comment : found) {
            JSONObject author = store.find("users", "userId", comment.optString("userId"));
            list.put(new JSONObject()
                    .put("username", comment.optString("username"))
                    .put("comments", comment.optString("comments"))
                    .put("date", display(comment.optString("date")))
                    .put("imgUrl", author == null ? "" : author.optString("image")));
        }
        return Answers.ok("commentResponse", new JSONObject()
                .put("count", String.valueOf(list.length()))
                .put("list", list));
    }

    /**
     * Adds the user's comment to a timeline item; a later comment list shows it. The name shown is
     * the one the app sends, else the user's name in the store.
     */
    private static JSONObject comment(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        String timelineId = params.optString("timelineId");
        String text = params.optString("comment").trim();
        if (user == null) {
            return Answers.nok("response", "Usuario no encontrado");
        }
        if (store.find("timeline", "timelineId", timelineId) == null) {
            return Answers.nok("response", "Publicación no encontrada");
        }
        if (text.isEmpty()) {
            return Answers.nok("response", "El comentario está vacío");
        }
        String username = params.optString("username");
        if (username.isEmpty() || username.equals("null")) {
            username = user.optString("name");
        }
        store.list("timelineComments").put(new JSONObject()
                .put("timelineId", timelineId)
                .put("userId", user.optString("userId"))
                .put("username", username)
                .put("comments", text)
                .put("date", new SimpleDateFormat(DATE_FORMAT).format(new Date())));
        return Answers.ok("response", new JSONObject().put("message", "Comentario publicado"));
    }

    /**
     * Records that a user opened a timeline item, with the program and campus the app sends.
     */
    private static JSONObject view(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        JSONObject item = store.find("timeline", "timelineId", params.optString("timelineId"));
        if (user == null) {
            return Answers.nok("response", "Usuario no encontrado");
        }
        if (item == null) {
            return Answers.nok("response", "Publicación no encontrada");
        }
        store.list("timelineViews").put(new JSONObject()
                .put("timelineId", item.optString("timelineId"))
                .put("type", item.optString("type"))
                .put("userId", user.optString("userId"))
                .put("programName", params.optString("programName"))
                .put("campusName", params.optString("campusName"))
                .put("programStartYear", params.optString("programStartYear"))
                .put("date", new SimpleDateFormat(DATE_FORMAT).format(new Date())));
        return Answers.ok("response", new JSONObject().put("message", "Visita registrada"));
    }

    private static List<JSONObject> commentsOf(Store store, String timelineId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = store.list("timelineComments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("timelineId").equals(timelineId)) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" text as a date; null for anything else.
     */
    private static Date parse(String text) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A stored date as the app shows it, "dd/MM/yyyy HH:mm".
     */
    private static String display(String date) {
        Date parsed = parse(date);
        return parsed == null ? date : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(parsed);
    }
}
