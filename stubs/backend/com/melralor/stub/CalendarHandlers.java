/*
 * Part of the backend stand-in (see BackendStandIn): the academic calendar, one list of events per
 * category (seed: stubs/seed/calendar.json).
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CalendarHandlers {

    private static final DateTimeFormatter DISPLAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private CalendarHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("academicCalendar", CalendarHandlers::calendar);
    }

    /**
     * The stored events (the store holds the published calendar, whatever today's date), by date,
     * grouped under their category; the categories in the order they first appear.
     */
    private static JSONObject calendar(JSONObject params, Store store) throws JSONException {
        if (store.user(params) == null) {
            return Answers.nok("academicCalendar", "Usuario no encontrado");
        }
        List<JSONObject> events = new ArrayList<>();
        JSONArray all = store.list("academicCalendarEvents");
        for (int i = 0; i < all.length(); i++) {
            events.add(all.getJSONObject(i));
        }
        events.sort(Comparator.comparing(e -> e.optString("startDate")));

        JSONArray categories = new JSONArray();
        JSONObject byCategory = new JSONObject();
        for (JSONObject event : events) {
            String category = event.optString("category");
            if (!byCategory.has(category)) {
                categories.put(category);
                byCategory.put(category, new JSONArray());
            }
            byCategory.getJSONArray(category).put(new JSONObject()
                    .put("termCode", event.optString("termCode"))
                    .put("title", event.optString("title"))
                    .put("startDate", event.optString("startDate"))
                    .put("startDateDisplay", display(event.optString("startDate")))
                    .put("endDate", event.optString("endDate"))
                    .put("endDateDisplay", display(event.optString("endDate"))));
        }
        JSONObject detail = new JSONObject().put("selectorCategories", categories).put("events", byCategory);
        return Answers.ok("academicCalendar", new JSONObject().put("detail", detail));
    }

    private static String display(String date) {
        return date.isEmpty() ? "" : LocalDate.parse(date).format(DISPLAY);
    }
}
