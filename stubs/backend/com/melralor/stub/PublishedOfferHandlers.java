/*
 * Part of the backend stand-in (see BackendStandIn): the job offers entrepreneurs publish. An
 * offer is an entry of the timeline (store list "timeline", type "jobOffers"), so it shows in the
 * timeline and takes the timeline's comments and views; its timelineId is also its jobOfferId. It
 * is open while published and its end date has not passed.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PublishedOfferHandlers {

    static final String TYPE = "jobOffers";
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * An open offer ending within this many days is shown as about to end.
     */
    private static final int ENDING_DAYS = 3;

    private PublishedOfferHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("PublishOfferListClient", PublishedOfferHandlers::myOffers);
        handlers.put("myOfferPublishedClient", PublishedOfferHandlers::save);
    }

    /**
     * The caller's offers, newest first, each with its status colour and description.
     */
    private static JSONObject myOffers(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("publishOfferListResponse", "Usuario no encontrado");
        }
        JSONArray list = new JSONArray();
        for (JSONObject offer : offers(store)) {
            if (!offer.optString("userId").equals(user.optString("userId"))) {
                continue;
            }
            String[] status = status(offer);
            list.put(new JSONObject()
                    .put("jobOfferId", offer.optString("timelineId"))
                    .put("title", offer.optString("title"))
                    .put("status", offer.optString("status"))
                    .put("statusColor", status[0])
                    .put("statusDescription", status[1])
                    .put("pubDate", shown(offer.optString("pubDate")))
                    .put("dateEnd", endDate(offer).equals(LocalDate.MIN) ? "" : endDate(offer).format(SHOWN))
                    .put("cityId", offer.optString("cityId"))
                    .put("city", offer.optString("city"))
                    .put("stateId", offer.optString("stateId"))
                    .put("industryId", offer.optString("industryId"))
                    .put("industry", offer.optString("industry"))
                    .put("jobTypeId", offer.optString("jobTypeId"))
                    .put("jobType", offer.optString("jobType"))
                    .put("minAcademicExpectation", offer.optString("minAcademicExpectation"))
                    .put("exceptation", offer.optString("exceptation"))
                    .put("salary", offer.optString("salary"))
                    .put("description", offer.optString("descriptionNoHtml", offer.optString("description")))
                    .put("other", offer.optString("other")));
        }
        return Answers.ok("publishOfferListResponse", new JSONObject().put("list", list));
    }

    /**
     * Publishes a new offer, or with jobOfferId updates or closes (status "closed") one of the
     * caller's. Only registered entrepreneurs publish; the title, a known industry, city and job
     * type (by name, else by id) and an end date are required, and a published offer cannot end in the past.
     */
    private static JSONObject save(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("response", "Usuario no encontrado");
        }
        String userId = user.optString("userId");
        if (EntrepreneurHandlers.profile(store, userId) == null) {
            return Answers.nok("response", "Debes registrar tu perfil de emprendedor para publicar ofertas");
        }
        String status = EntrepreneurHandlers.param(params, "status");
        String title = EntrepreneurHandlers.param(params, "title").trim();
        // The edit form sends the chosen names with the offer's first ids: the names decide.
        JSONObject city = named(store, params, "entrepreneurCities", "city", "cityId");
        JSONObject industry = named(store, params, "entrepreneurIndustries", "industryName", "industryId");
        JSONObject jobType = named(store, params, "entrepreneurJobTypes", "jobType", "jobTypeId");
        if (!status.equals("published") && !status.equals("closed")) {
            return Answers.nok("response", "Estado no válido");
        }
        if (title.isEmpty()) {
            return Answers.nok("response", "Debe ingresar título a la oferta");
        }
        if (city == null || industry == null || jobType == null) {
            return Answers.nok("response", "Debe seleccionar industria, ciudad y modalidad de trabajo");
        }
        LocalDateTime dateEnd;
        try {
            dateEnd = LocalDateTime.parse(EntrepreneurHandlers.param(params, "dateEnd"), APP_DATE);
        } catch (DateTimeParseException e) {
            return Answers.nok("response", "Debe ingresar la fecha de término");
        }
        if (status.equals("published") && dateEnd.toLocalDate().isBefore(LocalDate.now())) {
            return Answers.nok("response", "La fecha de término ya pasó");
        }
        String jobOfferId = EntrepreneurHandlers.param(params, "jobOfferId");
        JSONObject offer;
        String message;
        if (jobOfferId.isEmpty()) {
            JSONArray timeline = store.list("timeline");
            offer = new JSONObject()
                    .put("timelineId", EntrepreneurMessageHandlers.nextId(timeline, "timelineId", "jo-"))
                    .put("type", TYPE).put("typeSpa", "Oferta laboral").put("img", "").put("url", "")
                    .put("userId", userId).put("username", user.optString("username")).put("fullname", user.optString("name"))
                    .put("pubDate", EntrepreneurHandlers.now());
            timeline.put(offer);
            message = "Oferta publicada";
        } else {
            offer = store.find("timeline", "timelineId", jobOfferId);
            if (offer == null || !TYPE.equals(offer.optString("type")) || !offer.optString("userId").equals(userId)) {
                return Answers.nok("response", "Oferta no encontrada");
            }
            if (offer.optString("status").equals("closed")) {
                return Answers.nok("response", "La oferta ya está finalizada");
            }
            message = status.equals("closed") ? "Oferta finalizada" : "Oferta actualizada";
        }
        String description = EntrepreneurHandlers.param(params, "description").trim();
        offer.put("title", title).put("status", status)
                .put("cityId", city.optString("cityId")).put("city", city.optString("city"))
                .put("stateId", city.optString("stateId"))
                .put("industryId", industry.optString("industryId")).put("industry", industry.optString("industryName"))
                .put("jobTypeId", jobType.optString("jobTypeId")).put("jobType", jobType.optString("jobType"))
                .put("dateEnd", dateEnd.format(EntrepreneurHandlers.SERVER_TIME))
                .put("description", description).put("descriptionNoHtml", description);
        for (String field : new String[]{"minAcademicExpectation", "exceptation", "salary", "other"}) {
            offer.put(field, EntrepreneurHandlers.param(params, field).trim());
        }
        return Answers.ok("response", new JSONObject().put("message", message));
    }

    /**
     * The entry of list named as the param of that name says (the industry's param is
     * "industry"), else the one with the param's id.
     */
    private static JSONObject named(Store store, JSONObject params, String list, String nameField, String idField) throws JSONException {
        String param = nameField.equals("industryName") ? "industry" : nameField;
        JSONObject named = store.find(list, nameField, EntrepreneurHandlers.param(params, param));
        return named != null ? named : store.find(list, idField, EntrepreneurHandlers.param(params, idField));
    }

    /**
     * Every job offer of the timeline, newest first.
     */
    static List<JSONObject> offers(Store store) throws JSONException {
        List<JSONObject> offers = new ArrayList<>();
        JSONArray all = store.list("timeline");
        for (int i = 0; i < all.length(); i++) {
            if (TYPE.equals(all.getJSONObject(i).optString("type"))) {
                offers.add(all.getJSONObject(i));
            }
        }
        offers.sort((a, b) -> b.optString("pubDate").compareTo(a.optString("pubDate")));
        return offers;
    }

    /**
     * The published offers not yet ended, of a state, industry and job type ("all" for any),
     * newest first.
     */
    static List<JSONObject> openOffers(Store store, String stateId, String industryId, String jobTypeId) throws JSONException {
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject offer : offers(store)) {
            if (isOpen(offer) && EntrepreneurHandlers.matches(stateId, offer.optString("stateId"))
                    && EntrepreneurHandlers.matches(industryId, offer.optString("industryId"))
                    && EntrepreneurHandlers.matches(jobTypeId, offer.optString("jobTypeId"))) {
                open.add(offer);
            }
        }
        return open;
    }

    private static boolean isOpen(JSONObject offer) {
        return offer.optString("status").equals("published") && !endDate(offer).isBefore(LocalDate.now());
    }

    /**
     * Colour and description of the offer's state today.
     */
    private static String[] status(JSONObject offer) {
        if (offer.optString("status").equals("closed")) {
            return new String[]{"Gray", "OFERTA FINALIZADA"};
        }
        LocalDate end = endDate(offer);
        if (end.isBefore(LocalDate.now())) {
            return new String[]{"Red", "OFERTA VENCIDA"};
        }
        if (end.isBefore(LocalDate.now().plusDays(ENDING_DAYS + 1))) {
            return new String[]{"Yellow", "PROXIMO A VENCER"};
        }
        return new String[]{"Green", "OFERTA VIGENTE"};
    }

    /**
     * The day the offer ends ("yyyy-MM-dd", with or without a time); LocalDate.MIN when unknown.
     */
    static LocalDate endDate(JSONObject offer) {
        String date = offer.optString("dateEnd");
        try {
            return LocalDate.parse(date.length() > 10 ? date.substring(0, 10) : date);
        } catch (DateTimeParseException e) {
            return LocalDate.MIN;
        }
    }

    private static String shown(String date) {
        try {
            return LocalDateTime.parse(date, EntrepreneurHandlers.SERVER_TIME).format(SHOWN);
        } catch (DateTimeParseException e) {
            return date;
        }
    }
}
