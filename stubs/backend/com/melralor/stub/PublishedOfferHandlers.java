/*
 * Part of the backend stand-in (see BackendStandIn): the job offers entrepreneurs publish. An
 * offer is open while published and its end date has not passed; each has a timelineId, under
 * which its comments and views are kept.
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
        List<JSONObject> offers = new ArrayList<>();
        JSONArray all = store.list("entrepreneurJobOffers");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("userId").equals(user.optString("userId"))) {
                offers.add(all.getJSONObject(i));
            }
        }
        offers.sort((a, b) -> b.optString("pubDate").compareTo(a.optString("pubDate")));
        JSONArray list = new JSONArray();
        for (JSONObject offer : offers) {
            String[] status = status(offer);
            list.put(names(store, offer)
                    .put("jobOfferId", offer.optString("jobOfferId"))
                    .put("title", offer.optString("title"))
                    .put("status", offer.optString("status"))
                    .put("statusColor", status[0])
                    .put("statusDescription", status[1])
                    .put("pubDate", shown(offer.optString("pubDate")))
                    .put("dateEnd", shown(offer.optString("dateEnd")))
                    .put("minAcademicExpectation", offer.optString("minAcademicExpectation"))
                    .put("exceptation", offer.optString("exceptation"))
                    .put("salary", offer.optString("salary"))
                    .put("description", offer.optString("description"))
                    .put("other", offer.optString("other")));
        }
        return Answers.ok("publishOfferListResponse", new JSONObject().put("list", list));
    }

    /**
     * Publishes a new offer, or with jobOfferId updates or closes (status "closed") one of the
     * caller's. Only registered entrepreneurs publish; the title, a known industry, city and job
     * type and an end date are required, and a published offer cannot end in the past.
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
        JSONObject city = store.find("entrepreneurCities", "cityId", EntrepreneurHandlers.param(params, "cityId"));
        String industryId = EntrepreneurHandlers.param(params, "industryId");
        String jobTypeId = EntrepreneurHandlers.param(params, "jobTypeId");
        if (!status.equals("published") && !status.equals("closed")) {
            return Answers.nok("response", "Estado no válido");
        }
        if (title.isEmpty()) {
            return Answers.nok("response", "Debe ingresar título a la oferta");
        }
        if (city == null || store.find("entrepreneurIndustries", "industryId", industryId) == null
                || store.find("entrepreneurJobTypes", "jobTypeId", jobTypeId) == null) {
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
            JSONArray offers = store.list("entrepreneurJobOffers");
            jobOfferId = EntrepreneurMessageHandlers.nextId(offers, "jobOfferId", "jo-");
            offer = new JSONObject().put("jobOfferId", jobOfferId).put("timelineId", "tl-" + jobOfferId)
                    .put("userId", userId).put("pubDate", EntrepreneurHandlers.now());
            offers.put(offer);
            message = "Oferta publicada";
        } else {
            offer = store.find("entrepreneurJobOffers", "jobOfferId", jobOfferId);
            if (offer == null || !offer.optString("userId").equals(userId)) {
                return Answers.nok("response", "Oferta no encontrada");
            }
            if (offer.optString("status").equals("closed")) {
                return Answers.nok("response", "La oferta ya está finalizada");
            }
            message = status.equals("closed") ? "Oferta finalizada" : "Oferta actualizada";
        }
        offer.put("title", title).put("status", status)
                .put("cityId", city.optString("cityId")).put("stateId", city.optString("stateId"))
                .put("industryId", industryId).put("jobTypeId", jobTypeId)
                .put("dateEnd", dateEnd.format(EntrepreneurHandlers.SERVER_TIME));
        for (String field : new String[]{"minAcademicExpectation", "exceptation", "salary", "description", "other"}) {
            offer.put(field, EntrepreneurHandlers.param(params, field).trim());
        }
        return Answers.ok("response", new JSONObject().put("message", message));
    }

    /**
     * The published offers not yet ended, of a state, industry and job type ("all" for any),
     * newest first.
     */
    static List<JSONObject> openOffersList(Store store, String stateId, String industryId, String jobTypeId) throws JSONException {
        List<JSONObject> offers = new ArrayList<>();
        JSONArray all = store.list("entrepreneurJobOffers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject offer = all.getJSONObject(i);
            if (isOpen(offer) && EntrepreneurHandlers.matches(stateId, offer.optString("stateId"))
                    && EntrepreneurHandlers.matches(industryId, offer.optString("industryId"))
                    && EntrepreneurHandlers.matches(jobTypeId, offer.optString("jobTypeId"))) {
                offers.add(offer);
            }
        }
        offers.sort((a, b) -> b.optString("pubDate").compareTo(a.optString("pubDate")));
        return offers;
    }

    static JSONArray openOffers(Store store, String stateId, String industryId, String jobTypeId) throws JSONException {
        return new JSONArray(openOffersList(store, stateId, industryId, jobTypeId));
    }

    /**
     * The offer's city, industry and job type, as ids and names.
     */
    static JSONObject names(Store store, JSONObject offer) throws JSONException {
        JSONObject jobType = store.find("entrepreneurJobTypes", "jobTypeId", offer.optString("jobTypeId"));
        return new JSONObject()
                .put("cityId", offer.optString("cityId"))
                .put("city", EntrepreneurHandlers.cityName(store, offer.optString("cityId")))
                .put("stateId", offer.optString("stateId"))
                .put("industryId", offer.optString("industryId"))
                .put("industry", EntrepreneurHandlers.industryName(store, offer.optString("industryId")))
                .put("jobTypeId", offer.optString("jobTypeId"))
                .put("jobType", jobType == null ? "" : jobType.optString("jobType"));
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

    private static LocalDate endDate(JSONObject offer) {
        try {
            return LocalDateTime.parse(offer.optString("dateEnd"), EntrepreneurHandlers.SERVER_TIME).toLocalDate();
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
