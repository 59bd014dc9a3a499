/*
 * Part of the backend stand-in (see BackendStandIn): the job portal's search over the open job
 * offers (see PublishedOfferHandlers). An offer's comments and views are the timeline's
 * (commentListGetClient, timelineCommentClient, saveEmprenderSelectedViewClient in
 * TimelineHandlers).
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
    }

    /**
     * The number of open offers of a state, industry and job type ("all" for any).
     */
    private static JSONObject count(JSONObject params, Store store) throws JSONException {
        int count = PublishedOfferHandlers.openOffers(store, EntrepreneurHandlers.param(params, "stateId"),
                EntrepreneurHandlers.param(params, "industryId"), EntrepreneurHandlers.param(params, "jobTypeId")).size();
        return Answers.ok("response", new JSONObject().put("count", String.valueOf(count)));
    }

    /**
     * The open offers of a state, industry and job type, newest first, with who published them.
     */
    private static JSONObject search(JSONObject params, Store store) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject offer : PublishedOfferHandlers.openOffers(store, EntrepreneurHandlers.param(params, "stateId"),
                EntrepreneurHandlers.param(params, "industryId"), EntrepreneurHandlers.param(params, "jobTypeId"))) {
            JSONObject item = new JSONObject(offer.toString());
            JSONObject user = store.find("users", "userId", offer.optString("userId"));
            if (user != null) {
                JSONObject profile = EntrepreneurHandlers.profile(store, offer.optString("userId"));
                JSONObject person = EntrepreneurHandlers.person(store, user, profile);
                item.put("username", person.optString("userName")).put("fullname", user.optString("name"))
                        .put("imgUrl", person.optString("imgUrl"))
                        .put("profileName", profile == null ? "" : profile.optString("startupName"))
                        .put("lastSeen", person.optString("lastSeen")).put("deltaSeconds", person.optString("deltaSeconds"))
                        .put("statusIcon", person.optString("statusIcon"));
            }
            list.put(item);
        }
        return Answers.ok("publishSearchList", new JSONObject().put("list", list));
    }
}
