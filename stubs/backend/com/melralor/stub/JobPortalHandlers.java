/*
 * Part of the backend stand-in (see BackendStandIn): the job portal's search over the open job
 * offers (see PublishedOfferHandlers), and the comments and views of timeline entries, which a
 * job offer is one of.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class JobPortalHandlers {

    private JobPortalHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("publishSearchCountClient", JobPortalHandlers::count);
        handlers.put("publishSearchListClient", JobPortalHandlers::search);
        // The timeline's other entries use the same comment and view functions; a handler for
        // them registered by another feature's file is kept.
        handlers.putIfAbsent("commentListGetClient", JobPortalHandlers::comments);
        handlers.putIfAbsent("timelineCommentClient", JobPortalHandlers::comment);
        handlers.putIfAbsent("saveEmprenderSelectedViewClient", JobPortalHandlers::view);
    }

    /**
     * The number of open offers of a state, industry and job type ("all" for any).
     */
    private static JSONObject count(JSONObject params, Store store) throws JSONException {
        int count = PublishedOfferHandlers.openOffers(store, EntrepreneurHandlers.param(params, "stateId"),
                EntrepreneurHandlers.param(params, "industryId"), EntrepreneurHandlers.param(params, "jobTypeId")).length();
        return Answers.ok("response", new JSONObject().put("count", String.valueOf(count)));
    }

    /**
     * The open offers of a state, industry and job type, newest first, with who published them.
     */
    private static JSONObject search(JSONObject params, Store store) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject offer : PublishedOfferHandlers.openOffersList(store, EntrepreneurHandlers.param(params, "stateId"),
                EntrepreneurHandlers.param(params, "industryId"), EntrepreneurHandlers.param(params, "jobTypeId"))) {
            JSONObject user = store.find("users", "userId", offer.optString("userId"));
            JSONObject profile = EntrepreneurHandlers.profile(store, offer.optString("userId"));
            JSONObject item = PublishedOfferHandlers.names(store, offer)
                    .put("timelineId", offer.optString("timelineId"))
                    .put("type", "jobOffers")
                    .put("title", offer.optString("title"))
                    .put("status", offer.optString("status"))
                    .put("pubDate", offer.optString("pubDate"))
                    .put("dateEnd", offer.optString("dateEnd"))
                    .put("minAcademicExpectation", offer.optString("minAcademicExpectation"))
                    .put("exceptation", offer.optString("exceptation"))
                    .put("salary", offer.optString("salary"))
                    .put("description", offer.optString("description"))
                    .put("other", offer.optString("other"));
            if (user != null) {
                JSONObject person = EntrepreneurHandlers.person(store, user, profile);
                item.put("userId", person.optString("userId")).put("username", person.optString("userName"))
                        .put("fullname", user.optString("name")).put("imgUrl", person.optString("imgUrl"))
                        .put("profileName", profile == null ? "" : profile.optString("startupName"))
                        .put("lastSeen", person.optString("lastSeen")).put("deltaSeconds", person.optString("deltaSeconds"))
                        .put("statusIcon", person.optString("statusIcon"));
            }
            list.put(item);
        }
        return Answers.ok("publishSearchList", new JSONObject().put("list", list));
    }

    /**
     * A timeline entry's comments, oldest first, with their count.
     */
    private static JSONObject comments(JSONObject params, Store store) throws JSONException {
        String timelineId = EntrepreneurHandlers.param(params, "timelineId");
        if (timelineId.isEmpty()) {
            return Answers.nok("commentResponse", "Publicación no encontrada");
        }
        JSONArray list = new JSONArray();
        JSONArray all = store.list("timelineComments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject comment = all.getJSONObject(i);
            if (comment.optString("timelineId").equals(timelineId)) {
                JSONObject profile = EntrepreneurHandlers.profile(store, comment.optString("userId"));
                list.put(new JSONObject()
                        .put("username", comment.optString("username"))
                        .put("comments", comment.optString("comments"))
                        .put("date", comment.optString("date"))
                        .put("imgUrl", profile == null ? "" : profile.optString("imgUrl")));
            }
        }
        return Answers.ok("commentResponse", new JSONObject().put("count", String.valueOf(list.length())).put("list", list));
    }

    private static JSONObject comment(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        String timelineId = EntrepreneurHandlers.param(params, "timelineId");
        String text = EntrepreneurHandlers.param(params, "comment").trim();
        if (user == null) {
            return Answers.nok("response", "Usuario no encontrado");
        }
        if (timelineId.isEmpty() || text.isEmpty()) {
            return Answers.nok("response", "El comentario está vacío");
        }
        String name = EntrepreneurHandlers.param(params, "username");
        store.list("timelineComments").put(new JSONObject()
                .put("timelineId", timelineId)
                .put("userId", user.optString("userId"))
                .put("username", name.isEmpty() ? user.optString("name") : name)
                .put("comments", text)
                .put("date", EntrepreneurHandlers.now()));
        return Answers.ok("response", new JSONObject().put("message", "Comentario publicado"));
    }

    /**
     * Records that a user opened a timeline entry.
     */
    private static JSONObject view(JSONObject params, Store store) throws JSONException {
        String timelineId = EntrepreneurHandlers.param(params, "timelineId");
        if (timelineId.isEmpty()) {
            return Answers.nok("response", "Publicación no encontrada");
        }
        store.list("timelineViews").put(new JSONObject()
                .put("timelineId", timelineId)
                .put("userId", EntrepreneurHandlers.param(params, "userId"))
                .put("type", EntrepreneurHandlers.param(params, "type"))
                .put("date", EntrepreneurHandlers.now()));
        return Answers.ok("response", new JSONObject().put("message", "Visita registrada"));
    }
}
