/*
 * Part of the backend stand-in (see BackendStandIn): the entrepreneurship hub's profiles, search
 * and filter lists (cities, states, industries, job types). Registers the hub's other handler
 * files too: messages, job portal and published offers.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

final class EntrepreneurHandlers {

    static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private EntrepreneurHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("getProfileDetailsClient", EntrepreneurHandlers::profileDetails);
        handlers.put("registerEntrepreneurProfileClient", EntrepreneurHandlers::register);
        handlers.put("jobIndCityStateListClient", EntrepreneurHandlers::filterLists);
        handlers.put("entreprenuerSearchGetListClient", EntrepreneurHandlers::search);
        EntrepreneurMessageHandlers.register(handlers);
        JobPortalHandlers.register(handlers);
        PublishedOfferHandlers.register(handlers);
    }

    /**
     * A call's param as text: "" when absent or null (the app sends unset values as null).
     */
    static String param(JSONObject params, String key) {
        if (!params.has(key) || params.isNull(key)) {
            return "";
        }
        return params.optString(key, "");
    }

    /**
     * True when a filter param leaves the field free ("all" or nothing) or equals the value.
     */
    static boolean matches(String filter, String value) {
        return filter.isEmpty() || filter.equals("all") || filter.equals(value);
    }

    static String now() {
        return LocalDateTime.now().format(SERVER_TIME);
    }

    /**
     * The registered profile (regStatus "1") of a user, or null.
     */
    static JSONObject profile(Store store, String userId) throws JSONException {
        JSONObject profile = store.find("entrepreneurProfiles", "userId", userId);
        return profile != null && "1".equals(profile.optString("regStatus")) ? profile : null;
    }

    static String cityName(Store store, String cityId) throws JSONException {
        JSONObject city = store.find("entrepreneurCities", "cityId", cityId);
        return city == null ? "" : city.optString("city");
    }

    static String industryName(Store store, String industryId) throws JSONException {
        JSONObject industry = store.find("entrepreneurIndustries", "industryId", industryId);
        return industry == null ? "" : industry.optString("industryName");
    }

    /**
     * The user's profile; a user with none gets regStatus "0" and empty fields.
     */
    private static JSONObject profileDetails(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return new JSONObject().put("profileDetailsResponse", new JSONObject().put("status", "NOK")
                    .put("message", "Usuario no encontrado")
                    .put("detail", new JSONObject().put("message", "Usuario no encontrado")));
        }
        JSONObject profile = store.find("entrepreneurProfiles", "userId", user.optString("userId"));
        JSONObject detail = new JSONObject().put("name", user.optString("name")).put("lastName", "")
                .put("regStatus", "0");
        if (profile != null) {
            for (String field : new String[]{"phone", "mobilePhone", "email", "startupName", "description", "webPage",
                    "facebook", "twitter", "cityId", "industryId", "jobType", "jobTypeId", "imgUrl", "regStatus", "time"}) {
                detail.put(field, profile.optString(field));
            }
            detail.put("city", cityName(store, profile.optString("cityId")));
            detail.put("industry", industryName(store, profile.optString("industryId")));
        }
        return Answers.ok("profileDetailsResponse", new JSONObject().put("detail", detail));
    }

    /**
     * Creates or replaces the caller's profile. Startup name, description, a known city and a
     * known industry are required; an image that is not an uploaded link keeps the one saved.
     */
    private static JSONObject register(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("response", "Usuario no encontrado");
        }
        String userId = user.optString("userId");
        JSONObject profile = store.find("entrepreneurProfiles", "userId", userId);
        String startupName = param(params, "startupName").trim();
        String description = param(params, "description").trim();
        // A city or industry not sent (the photo's re-save before any save) keeps the saved one.
        String cityId = !params.isNull("cityId") || profile == null ? param(params, "cityId") : profile.optString("cityId");
        String industryId = !params.isNull("industryId") || profile == null ? param(params, "industryId") : profile.optString("industryId");
        if (startupName.isEmpty() || description.isEmpty()) {
            return Answers.nok("response", "Debe ingresar el nombre y la descripción del emprendimiento");
        }
        if (description.length() > 140) {
            return Answers.nok("response", "La descripción admite hasta 140 caracteres");
        }
        if (store.find("entrepreneurCities", "cityId", cityId) == null
                || store.find("entrepreneurIndustries", "industryId", industryId) == null) {
            return Answers.nok("response", "Debe seleccionar industria y ciudad");
        }
        if (profile == null) {
            profile = new JSONObject().put("userId", userId).put("imgUrl", "").put("time", now());
            store.list("entrepreneurProfiles").put(profile);
        }
        for (String field : new String[]{"email", "phone", "mobilePhone", "webPage", "facebook", "twitter", "programName"}) {
            if (params.has(field)) {
                profile.put(field, param(params, field).trim());
            }
        }
        String imgUrl = param(params, "imgUrl");
        if (imgUrl.startsWith("http")) {
            profile.put("imgUrl", imgUrl);
        }
        profile.put("startupName", startupName).put("description", description).put("cityId", cityId)
                .put("industryId", industryId).put("regStatus", "1");
        return Answers.ok("response", new JSONObject().put("message", "Tu perfil de emprendedor fue guardado"));
    }

    /**
     * Every filter list at once, with the number of offers open today.
     */
    private static JSONObject filterLists(JSONObject params, Store store) throws JSONException {
        return Answers.ok("industrylistResponse", new JSONObject()
                .put("cityList", copy(store.list("entrepreneurCities")))
                .put("stateList", copy(store.list("entrepreneurStates")))
                .put("industryList", copy(store.list("entrepreneurIndustries")))
                .put("jobList", copy(store.list("entrepreneurJobTypes")))
                .put("count", String.valueOf(PublishedOfferHandlers.openOffers(store, "all", "all", "all").size())));
    }

    /**
     * The registered entrepreneurs of an industry and a city ("all" for any).
     */
    private static JSONObject search(JSONObject params, Store store) throws JSONException {
        String industryId = param(params, "industryId");
        String cityId = param(params, "cityId");
        JSONArray list = new JSONArray();
        JSONArray profiles = store.list("entrepreneurProfiles");
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject profile = profiles.getJSONObject(i);
            JSONObject user = store.find("users", "userId", profile.optString("userId"));
            if (user == null || !"1".equals(profile.optString("regStatus"))
                    || !matches(industryId, profile.optString("industryId")) || !matches(cityId, profile.optString("cityId"))) {
                continue;
            }
            list.put(person(store, user, profile)
                    .put("startupName", profile.optString("startupName"))
                    .put("mobilePhone", profile.optString("mobilePhone"))
                    .put("email", profile.optString("email"))
                    .put("facebook", profile.optString("facebook"))
                    .put("twitter", profile.optString("twitter"))
                    .put("webPage", profile.optString("webPage"))
                    .put("industry", industryName(store, profile.optString("industryId")))
                    .put("city", cityName(store, profile.optString("cityId")))
                    .put("description", profile.optString("description"))
                    .put("programName", profile.optString("programName")));
        }
        return Answers.ok("entreprenuerSearchresponse", new JSONObject().put("list", list));
    }

    /**
     * A person as the search shows one: names, picture and last-seen status.
     */
    static JSONObject person(Store store, JSONObject user, JSONObject profile) throws JSONException {
        String name = user.optString("name");
        int space = name.indexOf(' ');
        return new JSONObject()
                .put("userId", user.optString("userId"))
                .put("userName", user.optString("username"))
                .put("firstName", name)
                .put("lastName", space > 0 ? name.substring(space + 1) : "")
                .put("imgUrl", profile == null ? "" : profile.optString("imgUrl"))
                .put("profileName", profileName(user))
                .put("lastSeen", user.optString("lastSeen", "-"))
                .put("deltaSeconds", user.optString("deltaSeconds", "-1"))
                .put("statusIcon", user.optString("statusIcon", "userInactive.png"));
    }

    static String profileName(JSONObject user) {
        switch (user.optString("roleId")) {
            case "1":
                return "Estudiante";
            case "2":
                return "Profesor";
            case "4":
                return "Coordinador";
            default:
                return "-";
        }
    }

    static JSONArray copy(JSONArray list) throws JSONException {
        return new JSONArray(list.toString());
    }
}
